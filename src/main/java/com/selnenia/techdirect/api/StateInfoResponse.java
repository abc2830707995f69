/*
 * Wraps the reply to a state list request and exposes its status message and the State list that
 * Gson fills into the private response field.
 */
package com.selnenia.techdirect.api;

import java.util.List;

public class StateInfoResponse extends APIResponse {
	class ValidateResponseField extends ResponseField {
		private String resultField;
	}
	class StateInfoResponseField extends ResponseField {
		private List<State> statesInfoField;
	}
	
	private StateInfoResponseField responseField;

	@Override
	ResponseField getResponseField() {
		return responseField;
	}

    /**
     * Compares the message case-sensitively, so "success" or any other text counts as not valid.
     */
    public final boolean isValid() {
        return responseField.responseFieldField.equals("Success");
    }

    public String response() {
        return responseField.responseFieldField;
    }

	public List<State> getStates() {
		return responseField.statesInfoField;
	}
}
