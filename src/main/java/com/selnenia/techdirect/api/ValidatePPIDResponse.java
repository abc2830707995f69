/*
 * Wraps a PPID validation reply and reports it valid only when its message is exactly "Success",
 * including case.
 */
package com.selnenia.techdirect.api;

public class ValidatePPIDResponse extends APIResponse {
	class ValidateResponseField extends ResponseField {
		private String resultField;
	}

	private ValidateResponseField responseField;

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    public final boolean isValid() {
        return responseField.responseFieldField.equals("Success");
    }

    public String response() {
        return responseField.responseFieldField;
    }

}
