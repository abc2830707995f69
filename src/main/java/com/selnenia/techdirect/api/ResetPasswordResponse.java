/*
 * Password reset response whose result field carries nothing beyond the base ResponseField
 * contents.
 */
package com.selnenia.techdirect.api;

public class ResetPasswordResponse extends APIResponse {

    private ResetPasswordResponseField responseField;

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    class ResetPasswordResponseField extends ResponseField {
    }
}
