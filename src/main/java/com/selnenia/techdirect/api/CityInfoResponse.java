/*
 * Decodes the server's city lookup reply. Its responseField carries the status string inherited
 * from APIResponse.ResponseField plus the list of cities, and the methods read both from it.
 */
package com.selnenia.techdirect.api;

import java.util.List;

public class CityInfoResponse extends APIResponse {

    class CityInfoResponseField extends APIResponse.ResponseField {
        private List<City> cityInfoField;
    }

    class ValidateResponseField extends APIResponse.ResponseField {
        private String resultField;
    }

    private CityInfoResponseField responseField;

    @Override
    APIResponse.ResponseField getResponseField() {
        return this.responseField;
    }

    /**
     * Valid only when the status string equals Success exactly, case included.
     */
    public final boolean isValid() {
        return responseField.responseFieldField.equals("Success");
    }

    public  String response() {
        return responseField.responseFieldField;
    }

    /**
     * The responseField named "cityInfoField"
     * List<City>
     */
    public  List<City> getCities() {
        return responseField.cityInfoField;
    }

}
