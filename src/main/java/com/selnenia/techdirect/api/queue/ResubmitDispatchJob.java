/*
 * Sends an edited dispatch again. The row is typed RESUBMIT_DISPATCH, and the request reuses
 * CreateDispatchRequest with a different API call and response type.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.api.CreateDispatchRequest;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.ResubmitDispatchResponse;
import com.selnenia.techdirect.provider.Contract;

public final class ResubmitDispatchJob extends BaseDispatchJob {

    public ResubmitDispatchJob(DispatchData dispatchData) {
        super(dispatchData);
    }

    @Override
    public void onAdded() {
        contentResolver.insert(Contract.OutgoingTask.CONTENT_URI, jobToContentValues(JobType.RESUBMIT_DISPATCH));
    }

    @Override
    public void onRun() throws Throwable {
        updateStatus(JobStatus.RUNNING);
        // The token comes from peekToken with no account, unlike the create jobs.
        ResubmitDispatchResponse response = apiService.resubmitDispatch(new CreateDispatchRequest(tokenProvider.peekToken(), dispatchData, contentResolver));
        if (!response.successful(accountManager)) {
            updateStatus(JobStatus.FAILED, response.getMessage());
            throw new Throwable(response.getMessage());
        }
        // On success the stored data is marked neither editable nor resubmittable, so the row
        // records the final state.
        updateStatus(JobStatus.SENT, response.toString(), response.toString());
    }

}
