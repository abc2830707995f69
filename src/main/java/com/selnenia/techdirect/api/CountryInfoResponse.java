package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * {@link APIResponse} extended for methods related to {@link Country} info.
 *
 */
public class CountryInfoResponse extends APIResponse {

    /**
     * Gson maps "countriesInfoField" onto countries; renaming the field without the annotation
     * would break parsing.
     */
    class CountryInfoResponseField extends APIResponse.ResponseField {
        /**
         * The responseField named "countriesInfoField"
         * {@link List} of {@link Country}'s
         */
        @SerializedName("countriesInfoField")
        private List<Country> countries;
    }

    public CountryInfoResponseField responseField;

    @Override
    APIResponse.ResponseField getResponseField() {
        return this.responseField;
    }

    public String response() {
        return responseField.responseFieldField;
    }

    /**
     *
     * @return {@link List} of {@link Country}'s from the server response
     */
    public List<Country> getCountries() {
        // Null if the response had no countries list; throws if responseField itself is missing.
        return responseField.countries;
    }

}
