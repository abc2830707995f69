/*
 * Request body that Gson serializes to mark messages read or unread. sToken keeps its field name
 * as its key, while the ids and the flag use sMessagesID and sMarkAsRead.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class UpdateMessageRequest {
    @SerializedName("sMessagesID")
    private List<String> messageIds;
    @SerializedName("sMarkAsRead")
    private boolean read;
    private String sToken;

    public UpdateMessageRequest(String Token, List<String> messageIDs, boolean read) {
        this.sToken = Token;
        this.messageIds = messageIDs;
        this.read = read;
    }
}
