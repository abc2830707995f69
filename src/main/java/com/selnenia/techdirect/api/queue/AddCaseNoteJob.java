/*
 * Sends one note for a tech support case to the server as a persisted job that needs the network.
 * The token and API service come from CommonJob's injected fields, and an unsuccessful response
 * becomes a throwable so the queue records a failure.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.api.AddCaseNoteRequest;
import com.selnenia.techdirect.api.AddCaseNoteResponse;
import com.selnenia.techdirect.api.UpdateTechSupportCase;
import com.path.android.jobqueue.Params;

public final class AddCaseNoteJob extends CommonJob {

    private UpdateTechSupportCase updateCase;

    public AddCaseNoteJob(UpdateTechSupportCase updateCase) {
        super(new Params(1).requireNetwork().persist());
        this.updateCase = updateCase;
        this.retries = 0;
    }

    @Override
    public void onRun() throws Throwable {
        // peekToken is used with no account argument, unlike the dispatch jobs that call
        // getToken(account).
        AddCaseNoteResponse response = apiService.addCaseNote(new AddCaseNoteRequest(tokenProvider.peekToken(), updateCase));
        if (!response.successful()) throw new Throwable(response.getMessage());
    }

}
