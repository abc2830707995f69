/*
 * Creates a tech support case from a DispatchData through the same row-tracking flow as a new
 * dispatch, with the row typed TECH_SUPPORT. A run moves the row to RUNNING, then to SENT with the
 * response text, or to FAILED with the server message before throwing.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.api.CreateTechSupportCaseRequest;
import com.selnenia.techdirect.api.CreateTechSupportCaseResponse;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.provider.Contract;

public final class CreateTechSupportCaseJob extends BaseDispatchJob {

    public CreateTechSupportCaseJob(DispatchData dispatchData) {
        super(dispatchData);
    }

    @Override
    public void onAdded() {
        contentResolver.insert(Contract.OutgoingTask.CONTENT_URI, jobToContentValues(JobType.TECH_SUPPORT));
    }

    @Override
    public void onRun() throws Throwable {
        updateStatus(JobStatus.RUNNING);
        // The token is fetched for the injected account on each run, so a persisted job uses
        // whatever token is current then.
        String token = tokenProvider.getToken(account);
        CreateTechSupportCaseResponse response = apiService.createTechSupportCase(new CreateTechSupportCaseRequest(token, dispatchData, contentResolver));
        if (!response.successful(accountManager)) {
            updateStatus(JobStatus.FAILED, response.getMessage());
            throw new Throwable(response.getMessage());
        }
        // The response text is saved as the message and also as the code copied into DispatchCode
        // and ServiceRequestNumber.
        updateStatus(JobStatus.SENT, response.toString(), response.toString());
    }

}
