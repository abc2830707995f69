/*
 * Sends a new dispatch. When queued, it adds an outgoing-task row of type CREATE_DISPATCH; when
 * run, it marks the row RUNNING, gets a token for the injected account, posts the request, and
 * records FAILED or SENT.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.api.CreateDispatchRequest;
import com.selnenia.techdirect.api.CreateDispatchResponse;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.provider.Contract;

public final class CreateDispatchJob extends BaseDispatchJob {

    public CreateDispatchJob(DispatchData dispatchData) {
        super(dispatchData);
    }

    @Override
    public void onAdded() {
        contentResolver.insert(Contract.OutgoingTask.CONTENT_URI, jobToContentValues(JobType.CREATE_DISPATCH));
    }

    @Override
    public void onRun() throws Throwable {
        updateStatus(JobStatus.RUNNING);

        String token = tokenProvider.getToken(account);

        CreateDispatchResponse response = apiService.createDispatch(new CreateDispatchRequest(token, dispatchData, contentResolver));
        // The server message is stored before the throw; the later onCancel sets FAILED again but
        // keeps this message, since it passes none.
        if (!response.successful(accountManager)) {
            updateStatus(JobStatus.FAILED, response.getMessage());
            throw new Throwable(response.getMessage());
        }

        // The response text serves as both the row message and the dispatch code written into the
        // stored data.
        updateStatus(JobStatus.SENT,  response.toString(), response.toString());
    }

}
