/*
 * Wraps the reply to a support case list request and returns the deserialized list of cases as it
 * is.
 */
package com.selnenia.techdirect.api;

import java.util.List;

public class TechSupportCaseListResponse extends APIResponse {
	
	public TechSupportCaseField responseField;

	@Override
	ResponseField getResponseField() {
		return responseField;
	}
	
	public List<TechSupportCase> getTechSupportCaseList() {
		return responseField.casesField;
	}

	class TechSupportCaseField extends ResponseField {
		private List<TechSupportCase> casesField;
	}
}
