/*
 * Kinds of dispatch job, stored by name in the row's job_type column.
 */
package com.selnenia.techdirect.api.queue;

public enum JobType {
    CREATE_DISPATCH,
    RESUBMIT_DISPATCH,
    TECH_SUPPORT;
}
