/*
 * Base for queue jobs that send a DispatchData and mirror their progress in an outgoing-task row
 * of a content provider. A subclass inserts the row in onAdded using jobToContentValues, then
 * calls updateStatus as it runs. Every update finds the row by the random id chosen in the
 * constructor. The account, account manager, resolver and Gson are injected after construction and
 * are transient, so they are left out when the job is serialized.
 */
package com.selnenia.techdirect.api.queue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.provider.Contract;
import com.google.gson.Gson;
import com.path.android.jobqueue.Params;

import java.util.UUID;

import javax.inject.Inject;

public abstract class BaseDispatchJob extends CommonJob {

    protected DispatchData dispatchData;

    private static final String WHERE = "job_id = ?";

    /**
     * Random UUID text that ties this job to its row; it is not transient, so a persisted job
     * still matches the same row.
     */
    private String id;

    @Inject
    transient Account account;
    @Inject
    transient AccountManager accountManager;
    @Inject
    transient ContentResolver contentResolver;
    @Inject
    transient Gson gson;

    public BaseDispatchJob(DispatchData dispatchData) {
        super(new Params(1).requireNetwork().persist());
        // The data is prepared before it is kept, since the job is persisted together with it.
        dispatchData.prepareForSerialize();
        this.dispatchData = dispatchData;
        this.retries = 0;

        this.id = UUID.randomUUID().toString();
    }

    /**
     * The queue calls this when it gives up on the job; with CommonJob's retry limit of zero, that
     * happens after the first throwable from onRun.
     */
    @Override
    protected void onCancel() {
        updateStatus(JobStatus.FAILED);
    }

    protected ContentValues jobToContentValues(JobType type) {
        ContentValues values = new ContentValues();
        // Every new row starts as QUEUED whatever the job type, and status_date holds the insert
        // time in epoch milliseconds.
        values.put("status", JobStatus.QUEUED.name());
        values.put("job_type", type.name());
        dispatchData.prepareForSerialize();
        values.put("data", gson.toJson(dispatchData));
        values.put("status_date", System.currentTimeMillis());
        values.put("job_id", id);
        return values;
    }

    protected void updateStatus(JobStatus status) {
        updateStatus(status, null);
    }

    protected void updateStatus(JobStatus status, String message) {
        final Uri uri = Contract.OutgoingTask.CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put("status", status.name());
        values.put("status_date", System.currentTimeMillis());
        // A null message leaves any earlier message in the row as it was.
        if (message != null) values.put("message", message);
        contentResolver.update(uri, values, WHERE, new String[]{String.valueOf(id)});
    }

    /**
     * Used on success. The same code becomes both DispatchCode and ServiceRequestNumber, the data
     * is locked against edit and resubmit, and the changed data is rewritten into the row so the
     * stored copy matches.
     */
    protected void updateStatus(JobStatus status, String message, String dispatchCode) {
        dispatchData.DispatchCode = dispatchCode;
        dispatchData.ServiceRequestNumber = dispatchCode;

        // mark the dispatch as not editable or resubmitable
        dispatchData.isEditable = false;
        dispatchData.isResubmit = false;

        final Uri uri = Contract.OutgoingTask.CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put("status", status.name());
        values.put("status_date", System.currentTimeMillis());
        dispatchData.prepareForSerialize();
        values.put("data", gson.toJson(dispatchData));
        if (message != null) values.put("message", message);
        contentResolver.update(uri, values, WHERE, new String[]{String.valueOf(id)});
    }

}
