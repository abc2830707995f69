/*
 * Marks the reply to a message preference update; it exposes no response field.
 */
package com.selnenia.techdirect.api;

public class UpdateMessagePreferencesResponse extends APIResponse {

    @Override
    ResponseField getResponseField() {
        return null;
    }
}
