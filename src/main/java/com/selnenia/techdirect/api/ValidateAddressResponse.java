/*
 * Wraps an address validation reply, holding the status message and an array of suggested
 * addresses, and decides whether the validation counts as successful.
 */
package com.selnenia.techdirect.api;

public class ValidateAddressResponse extends APIResponse {
	public ValidateAddressResponseField responseField;

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    public final boolean isValid() {
        return responseField.responseFieldField.equals("Success");
    }

    public final AddressSuggestion[] suggestions() {
        return responseField.suggestionAddressesField;
    }

    /**
     * Computes the result once and caches it in the inherited flags, so later calls return the
     * first answer. A status other than "success" still counts as successful when the message is
     * none of the three token errors and at least one suggestion is present. For example, a failed
     * status with message "M" and two suggestions returns true, while "sToken Expired" sets
     * tokenExpired and returns false.
     */
    public boolean successful() {
        if (!successHasBeenChecked) {
            successHasBeenChecked = true;
            success = responseStatusField.equals("success");
            if (!success) {
                ValidateAddressResponseField responseField = (ValidateAddressResponseField) getResponseField();
                tokenExpired = responseField.responseFieldField.equals("sToken Expired");
                tokenInvalid = responseField.responseFieldField.equals("Invalid sToken");
                tokenEmpty = responseField.responseFieldField.equals("Empty Token");

                if (!tokenEmpty && !tokenExpired && !tokenInvalid) {
                    if ((responseField.suggestionAddressesField != null) && (responseField.suggestionAddressesField.length > 0)) {
                        success = true;
                    }
                }
            }
        }

        return success;
    }

    public String response() {
        return responseField.responseFieldField;
    }

    public static class AddressSuggestion {
		public String addressLine1Field;
        public String addressLine2Field;
        public String cityField;
        public String stateField;
        public String zipCodeField;
        public String countryCodeField;
	}

    public class ValidateAddressResponseField extends ResponseField {
        public AddressSuggestion[] suggestionAddressesField;
    }
}
