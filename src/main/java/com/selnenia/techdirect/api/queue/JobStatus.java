package com.selnenia.techdirect.api.queue;

/**
 * Stored by name in the status column, so renaming a constant breaks existing rows.
 */
public enum JobStatus {
    QUEUED, // this would be a job that should/will run
    RUNNING, // this would be a job that is currently running
    SENT, // this would be a job that has been sent to the server
    FAILED; // this would be a job that failed
}
