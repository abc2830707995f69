/*
 * Wraps the reply to a message update and returns the status text from its response field, which
 * adds no fields of its own.
 */
package com.selnenia.techdirect.api;

public final class UpdateMessageResponse extends APIResponse {
    private UpdateMessagesResponseField responseField;

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    public String getMessage() {
        return responseField.responseFieldField;
    }

    class UpdateMessagesResponseField extends ResponseField {

    }

}
