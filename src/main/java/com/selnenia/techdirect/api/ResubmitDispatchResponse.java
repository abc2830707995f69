/*
 * Resubmit-dispatch response that exposes the result message and the returned dispatch, whose code
 * is what toString shows. Both accessors dereference responseField directly, so calling either
 * before it is set throws NullPointerException.
 */
package com.selnenia.techdirect.api;

public class ResubmitDispatchResponse extends APIResponse {

    public CreateDispatchResponseField responseField;

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    public String getMessage(){
        // The message is read from a field inherited from ResponseField.
        return responseField.responseFieldField;
    }

    @Override
    public String toString(){
        // Delegates to Dispatch.toString, so the dispatch code is returned.
        return responseField.dispatchField.toString();
    }

    public static class Dispatch {

        public String dispatchCodeField;
        public String dispatchIDField;
        public boolean raField;
        public String sanBaoField;
        public String statusField;
        public int resultField;
        public String[] notesField;

        @Override
        public String toString(){
            return dispatchCodeField;
        }
    }

    public class CreateDispatchResponseField extends ResponseField  {
        public Dispatch dispatchField;
    }
}
