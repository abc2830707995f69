/*
 * Passes the token to the APIRequest base and keeps the caller's list of message ids as given.
 */
package com.selnenia.techdirect.api;

import java.util.List;

public class DeleteMessagesRequest extends APIRequest {

    private List<String> MessageIDs;

    public DeleteMessagesRequest(String Token, List<String> MessageIDs) {
        super(Token);
        this.MessageIDs = MessageIDs;
    }

}
