/*
 * Decodes the reply to an address creation call and reports success from the status string in its
 * responseField.
 */
package com.selnenia.techdirect.api;

public class CreateAddressResponse extends APIResponse {

    class CreateAddressResponseField extends APIResponse.ResponseField {
        private String resultField;
    }

    public CreateAddressResponseField responseField;

    @Override
    APIResponse.ResponseField getResponseField() {
        return responseField;
    }

   // @return bool is valid?
    public final boolean isValid() {
        // True only for the exact string Success; any other status gives false.
        return responseField.responseFieldField.equals("Success");
    }

    public String response() {
        return responseField.responseFieldField;
    }

}
