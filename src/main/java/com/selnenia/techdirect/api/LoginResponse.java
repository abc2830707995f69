/*
 * Login reply that exposes the user token and a parts timestamp. The timestamp travels as a
 * fourteen-digit year-to-second string. Static helpers convert between that string and a Date with
 * a fixed US locale, and the instance versions read the string from the payload.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginResponse extends APIResponse {
	private LoginResponseField responseField;
	private static final String PARTSTIMESTAMP_DATETIME_FORMAT = "yyyyMMddHHmmss";

	class LoginResponseField extends APIResponse.ResponseField {
		private String usertokenField;
		@SerializedName("partstimestampField")
		private String partsTimestamp;
	}

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    /**
     * Fixed at false, so no login reply is reported as having an expired, invalid or empty token.
     */
    @Override
    public boolean tokenExpired() {
        return false;
	}

    @Override
	public boolean tokenInvalid() {
        return false;
	}

    @Override
	public boolean tokenEmpty() {
        return false;
	}

	public String getToken() {
		return responseField.usertokenField;
	}

    /**
     * Returns null instead of throwing when the string does not match the format.
     */
    public static Date getPartsTimestampDate(String partsTimestampString){
        SimpleDateFormat inputFormatter = new SimpleDateFormat(PARTSTIMESTAMP_DATETIME_FORMAT, Locale.US);
        Date date = null;
        try {
            date = inputFormatter.parse(partsTimestampString);
        } catch (ParseException e){}
        return date;
    }

    public Date getPartsTimestampDate(){
        return getPartsTimestampDate(getPartsTimestampString());
    }

    /**
     * Produces the same fourteen-digit form the parser accepts, dropping any milliseconds of the
     * Date.
     */
    public static String getPartsTimestampString(Date partsTimestamp){
        SimpleDateFormat inputFormatter = new SimpleDateFormat(PARTSTIMESTAMP_DATETIME_FORMAT, Locale.US);
        return inputFormatter.format(partsTimestamp);
    }

    public String getPartsTimestampString(){
        return responseField.partsTimestamp;
    }
}
