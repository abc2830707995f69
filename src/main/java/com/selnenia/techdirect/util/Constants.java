/*
 * String keys, numeric limits and country codes shared across the app as compile-time constants.
 * Because they are static final literals, users of these fields compile them in, so changing a
 * value needs those users rebuilt.
 */
package com.selnenia.techdirect.util;

public class Constants {
    public static final String PREF_IS_ADMIN = "pref_is_admin";
    public static final String MESSAGE_SORT_PREFERENCE = "message_sort_preference";
    public static final String DISPATCH_SORT_PREFERENCE = "dispatch_sort_preference";
    public static final String DISPATCH_SEARCH_TYPE = "dispatch_search_preference";
    public static final String DISPATCH_SEARCH_STRING = "dispatch_search_string_preference";
    public static final String SUPPORT_CASE_SEARCH_TYPE = "support_case_search_preference";
    public static final String SUPPORT_CASE_STRING = "support_search_string_preference";
    public static final String MOBILE_API_ENDPOINT = "mobile_api_endpoint";

    public static final String DEFAULT_ADDRESS = "default_address";
    public static final String TECHNICIAN = "technician";
    public static final String CERTIFICATES = "certificates";
    public static final String RELATIONSHIPS = "relationships";
    public static final String PARTS_TIMESTAMP = "parts_timestamp";
    /**
     * Kept separate from MAX_ATTACHMENT_COUNT even though both are 4, so each limit can change on
     * its own.
     */
    public static final int PARTS_MAX_QTY = 4;
    public static final int MAX_ATTACHMENT_COUNT = 4;

    /**
     * Two-letter codes in ISO 3166-1 alpha-2 form.
     */
    public static final String COUNTRY_CODE_US = "US";
    public static final String COUNTRY_CODE_CANADA = "CA";
}
