/*
 * Describes one country as the server sends it, together with its address rules: how many address
 * lines, whether states apply, whether addresses are checked and which lines are required. Gson
 * fills the fields by their annotated keys. As a KeyedItem a country is identified by its country
 * code, and it prints as its description.
 */
package com.selnenia.techdirect.api;

import android.content.Context;
import android.text.TextUtils;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.util.KeyedItem;
import com.google.gson.annotations.SerializedName;

public class Country implements KeyedItem {

    /**
     * Gives the description, which stays null when the server sent none.
     */
    public String toString() {
        return getDescription();
    }

    @SerializedName("addressLinesField")
    private int addressLines;

    public int getAddressLines() {
        return addressLines;
    }

    public void setAddressLines(int addressLines) {
        this.addressLines = addressLines;
    }

    @SerializedName("hasStatesField")
    private boolean hasStates;

    public boolean hasStates() {
        return hasStates;
    }

    public void setHasStates(boolean hasStates) {
        this.hasStates = hasStates;
    }

    @SerializedName("addressValidationField")
    private boolean addressValidation;

    public boolean addressValidation() {
        return addressValidation;
    }

    public void setAddressValidation(boolean addressValidation) {
        this.addressValidation = addressValidation;
    }

    @SerializedName("countryCodeField")
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @SerializedName("descriptionField")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Kept as the raw string the server sends; nothing here parses it.
     */
    @SerializedName("linesRequiredField")
    private String linesRequired;

    public String getLinesRequired() {
        return linesRequired;
    }

    public void setLinesRequired(String linesRequired) {
        this.linesRequired = linesRequired;
    }

    @SerializedName("defaultTimeZoneField")
    private String defaultTimeZone;

    /**
     * TextUtils.isEmpty treats null and an empty string alike, and in both cases the
     * default_timezone string resource is returned instead of the server value.
     */
    public String getDefaultTimeZone(Context context) {
        return TextUtils.isEmpty(defaultTimeZone) ? context.getString(R.string.default_timezone) : defaultTimeZone;
    }

    public void setDefaultTimeZone(String defaultTimeZone) {
        this.defaultTimeZone = defaultTimeZone;
    }

    /**
     * Keys the item by country code rather than by description.
     */
    @Override
    public String getKey() {
        return getCountryCode();
    }

}
