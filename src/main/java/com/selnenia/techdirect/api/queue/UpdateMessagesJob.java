/*
 * Marks the listed messages as read or unread on the server in one persisted, network-bound job,
 * and throws with the server's message on failure.
 */
package com.selnenia.techdirect.api.queue;

import com.selnenia.techdirect.api.UpdateMessageRequest;
import com.selnenia.techdirect.api.UpdateMessageResponse;
import com.path.android.jobqueue.Params;

import java.util.List;

public final class UpdateMessagesJob extends CommonJob {

    private List<String> messageIds;
    /**
     * Kept with the job so a persisted job resends the same read or unread choice.
     */
    private boolean markAsRead;

    public UpdateMessagesJob(List<String> messageIds, boolean markAsRead) {
        super(new Params(1).requireNetwork().persist());
        this.messageIds = messageIds;
        this.markAsRead = markAsRead;
        this.retries = 0;
    }

    @Override
    public void onRun() throws Throwable {
        // The same flag applies to every id in the list.
        UpdateMessageResponse response = apiService.updateMessage(new UpdateMessageRequest(tokenProvider.peekToken(), messageIds, markAsRead));
        if (!response.successful()) throw new Throwable(response.getMessage());
    }

}
