/*
 * Wraps a validation reply and returns the duration string that Gson fills into its private
 * response field.
 */
package com.selnenia.techdirect.api;

public class ValidateResponse extends APIResponse {

	class ValidateResponseField extends ResponseField {
		private String durationField;
	}
	
	private ValidateResponseField responseField;

	@Override
	ResponseField getResponseField() {
		return responseField;
	}

	public String getDuration() {
		return responseField.durationField;
	}
}
