/*
 * A city name and its zip code, filled by Gson from the cityNameField and zipCodeField keys.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

public class City {
    @SerializedName("cityNameField")
    private String name;
    @SerializedName("zipCodeField")
    private String zipCode;

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }
}
