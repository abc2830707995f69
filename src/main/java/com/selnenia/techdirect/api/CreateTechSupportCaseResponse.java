/*
 * Decodes the reply to a tech support case request. Besides the status string, its response field
 * carries the new service request number, and the response prints as that number.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

/**
 * {@link APIResponse} extended for creating a tech support case.
 *
 */
public class CreateTechSupportCaseResponse extends APIResponse {

    public class CreateTechSupportCaseResponseField extends APIResponse.ResponseField {
        /**
         * The (SR) SRNumberField.
         */
        @SerializedName("sRNumberField")
        public String SRNumber;

        @Override
        public String toString() {
            return SRNumber;
        }
    }

    public CreateTechSupportCaseResponseField responseField;

    @Override
    APIResponse.ResponseField getResponseField() {
        return responseField;
    }

    public String getMessage() {
        return responseField.responseFieldField;
    }

    /**
     * The call goes through the base type but reaches CreateTechSupportCaseResponseField.toString,
     * so the result is the SR number.
     */
    @Override
    public String toString() {
        return getResponseField().toString();
    }

}
