/*
 * Decodes the reply to a create-dispatch call into a status string and a nested Dispatch record
 * holding the new dispatch's id, code, status and notes.
 */
package com.selnenia.techdirect.api;

public class CreateDispatchResponse extends APIResponse {
    public CreateDispatchResponseField responseField;

    @Override
    APIResponse.ResponseField getResponseField() {
        return responseField;
    }

    public String getMessage() {
        return responseField.responseFieldField;
    }

    /**
     * Prints only the dispatch code, through Dispatch.toString.
     */
    @Override
    public String toString() {
        return responseField.dispatchField.toString();
    }

    public class CreateDispatchResponseField extends APIResponse.ResponseField {
        public Dispatch dispatchField;
    }
    /**
     * Field names match the JSON keys directly, with no SerializedName mapping.
     */
    public static class Dispatch {
        public int resultField;
        public String dispatchIDField;
        public boolean raField;
        public String dispatchCodeField;
        public String statusField;
        public String[] notesField;
        public String sanBaoField;

        @Override
        public String toString() {
            return dispatchCodeField;
        }
    }

}
