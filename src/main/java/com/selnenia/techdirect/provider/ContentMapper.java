/*
 * Turns lists of countries, states and cities from the API into ContentValues arrays, one row per
 * item, with columns from Contract. Country, state and city rows have time zone counterparts built
 * by the shared timeZone helper. States and cities carry no parent codes of their own, so the
 * caller passes the country code, and the state code for cities, and every row in the array gets
 * the same value. An empty list gives an empty array.
 */
package com.selnenia.techdirect.provider;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.selnenia.techdirect.api.City;
import com.selnenia.techdirect.api.Country;
import com.selnenia.techdirect.api.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the API's reference data to the content provider's rows (the Contract columns).
 */
public class ContentMapper {

    public static ContentValues[] getCountriesContentValues(Context context, List<Country> countries) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Country country : countries) {
            ContentValues values = new ContentValues();
            values.put(Contract.Country.COUNTRY_CODE, country.getCountryCode());
            values.put(Contract.Country.DESCRIPTION, country.getDescription());
            values.put(Contract.Country.ADDRESS_LINES, country.getAddressLines());
            values.put(Contract.Country.LINES_REQUIRED, country.getLinesRequired());
            // Booleans are stored as 1 or 0.
            values.put(Contract.Country.ADDRESS_VALIDATION, country.addressValidation() ? 1 : 0);
            values.put(Contract.Country.HAS_STATES, country.hasStates() ? 1 : 0);
            // The country's time zone needs a Context to be resolved, unlike a state's.
            values.put(Contract.Country.DEFAULT_TIME_ZONE, country.getDefaultTimeZone(context));
            rows.add(values);
        }
        return rows.toArray(new ContentValues[rows.size()]);
    }

    public static ContentValues[] getCountryTimeZonesContentValues(Context context, List<Country> countries) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Country country : countries) {
            // One time zone row for every country, with no empty check, unlike the state version
            // below.
            rows.add(timeZone(country.getCountryCode(), country.getDefaultTimeZone(context)));
        }
        return rows.toArray(new ContentValues[rows.size()]);
    }

    public static ContentValues[] getStatesContentValues(List<State> states, String countryCode) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (State state : states) {
            ContentValues values = new ContentValues();
            // Every row gets the passed country code, so a call maps the states of one country.
            values.put(Contract.State._COUNTRY_CODE, countryCode);
            values.put(Contract.State.CODE, state.getCode());
            values.put(Contract.State.DESCRIPTION, state.getDescription());
            values.put(Contract.State.HAS_CITIES, state.hasCities() ? 1 : 0);
            values.put(Contract.State.DEFAULT_TIME_ZONE, state.getDefaultTimeZone());
            rows.add(values);
        }
        return rows.toArray(new ContentValues[rows.size()]);
    }

    /**
     * States without a time zone of their own add no row.
     */
    public static ContentValues[] getStateTimeZonesContentValues(List<State> states, String countryCode) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (State state : states) {
            // For example, three states, one with a null or empty time zone, give two rows. Two
            // states with the same zone give two equal rows.
            if (!TextUtils.isEmpty(state.getDefaultTimeZone())) {
                rows.add(timeZone(countryCode, state.getDefaultTimeZone()));
            }
        }
        return rows.toArray(new ContentValues[rows.size()]);
    }

    public static ContentValues[] getCitiesContentValues(List<City> cities, String countryCode, String stateCode) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (City city : cities) {
            ContentValues values = new ContentValues();
            values.put(Contract.City._COUNTRY_CODE, countryCode);
            // Both parent codes come from the arguments, so a call maps the cities of one state.
            values.put(Contract.City._STATE_CODE, stateCode);
            values.put(Contract.City.NAME, city.getName());
            values.put(Contract.City.ZIP_CODE, city.getZipCode());
            rows.add(values);
        }
        return rows.toArray(new ContentValues[rows.size()]);
    }

    /**
     * A time zone row has only the country and the zone text.
     */
    private static ContentValues timeZone(String countryCode, String description) {
        ContentValues values = new ContentValues();
        values.put(Contract.TimeZone._COUNTRY_CODE, countryCode);
        values.put(Contract.TimeZone.DESCRIPTION, description);
        return values;
    }
}
