/*
 * Decodes the reply to a message deletion. Its response field adds nothing to the base, so
 * getMessage reads back only the status string.
 */
package com.selnenia.techdirect.api;

public class DeleteMessagesResponse extends APIResponse {

    class DeleteMessagesResponseField extends APIResponse.ResponseField { }

    private DeleteMessagesResponseField responseField;

    @Override
    APIResponse.ResponseField getResponseField() {
        return this.responseField;
    }

    public String getMessage() {
        return responseField.responseFieldField;
    }

}
