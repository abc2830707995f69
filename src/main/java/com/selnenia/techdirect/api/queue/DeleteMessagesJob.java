/*
 * Asks the server to delete the listed messages as a persisted, network-bound job, and throws with
 * the server's message when the response reports failure.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.api.DeleteMessagesRequest;
import com.selnenia.techdirect.api.DeleteMessagesResponse;
import com.path.android.jobqueue.Params;

import java.util.List;

public final class DeleteMessagesJob extends CommonJob {

    private List<String> messageIds;

    public DeleteMessagesJob(List<String> messageIds) {
        super(new Params(1).requireNetwork().persist());
        this.messageIds = messageIds;
        this.retries = 0;
    }

    @Override
    public void onRun() throws Throwable {
        // The id list is sent as given, with no check for an empty or null list.
        DeleteMessagesResponse response = apiService.deleteMessages(new DeleteMessagesRequest(tokenProvider.peekToken(), messageIds));
        if (!response.successful()) throw new Throwable(response.getMessage());
    }

}
