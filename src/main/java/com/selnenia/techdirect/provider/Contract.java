/*
 * Holds the shared names that the app's content provider layer and DatabaseOpenHelper both use, so
 * that every reader and writer of the local store works with the same strings. One top-level
 * authority and base URI feed ten nested classes, and each class describes one table. Each class
 * gives the content URI, built by appending its path segment to the base URI, plus directory and
 * item MIME types, the SQLite table name and the column names. Implementing BaseColumns supplies
 * the _ID column, which the helper declares as the integer primary key. DatabaseOpenHelper builds
 * every CREATE TABLE statement from these constants, so changing a value here changes the schema
 * of the next database it creates.
 */
package com.selnenia.techdirect.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Contract {

    /**
     * BASE_CONTENT_URI and every nested CONTENT_URI are derived from this string, so changing it
     * moves all of them at once.
     */
    public static final String AUTHORITY = "com.selnenia.techdirect";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String PATH_MESSAGES = "messages";
    public static final String PATH_DISPATCHES = "dispatches";
    public static final String PATH_ALERTS = "alerts";
    public static final String PATH_TECH_SUPPORT_CASES = "tech_support_cases";
    public static final String PATH_OUTGOING_TASKS = "outgoing_tasks";
    public static final String PATH_PARTS = "parts";
    public static final String PATH_COUNTRIES = "countries";
    public static final String PATH_STATES = "states";
    public static final String PATH_TIMEZONES = "timezones";
    public static final String PATH_CITIES = "cities";

    /**
     * Inherits _ID from BaseColumns, which the helper creates as INTEGER PRIMARY KEY, so rows
     * inserted without an _ID get one assigned by SQLite.
     */
    public static final class Message implements BaseColumns {
        /**
         * Built once during class initialisation through buildUpon and appendPath, which encodes
         * the segment rather than concatenating raw text.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES).build();

        /**
         * The vnd.android.cursor.dir prefix is the platform's convention for a result of many
         * rows, and vnd.android.cursor.item marks a single row; every nested class follows this
         * same pair pattern.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.messages";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.message";

        /**
         * The SQL table name is separate from the URI path, so code that maps a URI to a table has
         * to translate between the two strings.
         */
        public static final String TABLE_NAME = "message";

        public static final String MESSAGE_ID = "message_id";
        public static final String BODY = "body";
        public static final String DATETIME = "datetime";
        public static final String WORKORDER = "workorder";
        public static final String SENDER = "sender";
        public static final String SUBJECT = "subject";
        public static final String TYPE = "type";
        public static final String PRIORITY = "priority";
        public static final String STATUS = "status";
        /**
         * Declared INTEGER by the helper; Dispatch and TechSupportCase reuse the same literal
         * "_ordinal" in their own tables.
         */
        public static final String _ORDINAL = "_ordinal";
    }

    public static final class Dispatch implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DISPATCHES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.dispatches";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.dispatch";

        public static final String TABLE_NAME = "dispatch";

        public static final String AIRBILL = "airbill";
        /**
         * Unlike the snake_case names elsewhere, these Dispatch columns use camelCase literals, so
         * refer to them only through the constants.
         */
        public static final String CREATE_TIMESTAMP = "createTimestamp";
        public static final String DPS = "dps";

        public static final String CUSTOMER = "customer";
        public static final String PRIMARY_CONTACT = "primaryContact";
        public static final String ASSIGNED_TECH = "assignedTech";
        public static final String SERVICE_TAG = "serviceTag";
        public static final String REFERENCE = "reference";
        public static final String WORKORDER = "workorder";
        public static final String STATUS_CODE = "statusCode";
        public static final String STATUS_DESCRIPTION = "statusDescription";
        /**
         * The helper stores this flag as TEXT rather than INTEGER, so any value written to it is
         * read back as a string.
         */
        public static final String ISEDITABLE = "isEditable";

        public static final String _ORDINAL = "_ordinal";
        /**
         * Stored as INTEGER; its value is set and read by callers, not by the helper.
         */
        public static final String _DELETED = "_deleted";
    }

    public static final class Alert implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALERTS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.alerts";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.alert";

        public static final String TABLE_NAME = "alert";

        /**
         * The only column besides _ID, declared TEXT.
         */
        public static final String ALARM = "alarm";
    }

    public static final class TechSupportCase implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TECH_SUPPORT_CASES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.tech_support_cases";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.tech_support_case";

        public static final String TABLE_NAME = "tech_support_case";

        /**
         * Every TechSupportCase column is created as TEXT except _ORDINAL, which is INTEGER.
         */
        public static final String CASE_NUMBER = "case_number";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";

        public static final String ACTIVITY = "activity";
        public static final String PHONE = "phone";
        public static final String ALTERNATE_PHONE = "alternate_phone";
        public static final String EMAIL = "email";

        public static final String _ORDINAL = "_ordinal";
        public static final String STATUS = "status";

        public static final String CREATOR = "creator";
        public static final String SERVICE_TAG = "service_tag";
        public static final String SEVERITY = "severity";
        public static final String MODEL = "model";
        public static final String OPERATING_SYSTEM = "operating_system";

        public static final String INCIDENT_TYPE = "incident_type";
        public static final String REFERENCE_PO = "reference_po";
        public static final String DESCRIPTION = "description";

        public static final String ADDRESS1 = "address1";
        public static final String ADDRESS2 = "address2";
        public static final String ADDRESS3 = "address3";
        public static final String CITY = "city";
        public static final String STATE = "state";
        public static final String COUNTRY = "country";
        public static final String ZIP = "zip";
        public static final String DATA_CENTER_LOCATION = "data_center_location";
        /**
         * These two dates are TEXT with no default, unlike the INTEGER CURRENT_TIMESTAMP dates of
         * OutgoingTask, Part, Country, State, TimeZone and City, so the caller must supply them.
         */
        public static final String CREATE_DATE = "create_date";
        public static final String UPDATE_DATE = "update_date";
    }

    public static final class OutgoingTask implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_OUTGOING_TASKS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.outgoing_tasks";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.outgoing_task";

        public static final String TABLE_NAME = "outgoing_task";

        /**
         * Declared UNIQUE by the helper, so SQLite rejects a second row that carries the same
         * job_id.
         */
        public static final String JOB_ID = "job_id";
        public static final String JOB_TYPE = "job_type";
        public static final String STATUS = "status";
        /**
         * Both STATUS_DATE and CREATE_DATE default to CURRENT_TIMESTAMP when an insert omits them;
         * STATUS_DATE keeps that value until an update writes a new one.
         */
        public static final String STATUS_DATE = "status_date";
        public static final String CREATE_DATE = "create_date";
        public static final String DATA = "data";
        public static final String MESSAGE = "message";
    }

    public static final class Part implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PARTS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.parts";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.part";

        public static final String TABLE_NAME = "part";

        public  static final String PART_TYPE = "part_type";
        public  static final String PART_NUMBER = "part_number";
        public  static final String DESCRIPTION = "description";
        /**
         * Created as an INTEGER column.
         */
        public  static final String SERIALIZABLE = "serializable";
        public  static final String UPDATE_DATE = "update_date";
        public  static final String CREATE_DATE = "create_date";
    }

    public static final class Country implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COUNTRIES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.countries";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.country";

        public static final String TABLE_NAME = "country";

        /**
         * Declared UNIQUE, and it is the column that State, TimeZone and City name in their
         * _COUNTRY_CODE REFERENCES clauses.
         */
        public static final String COUNTRY_CODE = "country_code";
        public static final String DESCRIPTION = "description";
        public static final String ADDRESS_LINES = "address_lines";
        public static final String LINES_REQUIRED = "lines_required";
        public static final String ADDRESS_VALIDATION = "address_validation";
        public static final String HAS_STATES = "has_states";
        public static final String DEFAULT_TIME_ZONE = "default_time_zone";
        /**
         * Created as an INTEGER column with no default.
         */
        public static final String PINNED = "pinned";
        public static final String CREATE_DATE = "create_date";
    }

    public static final class State implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.states";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.state";

        public static final String TABLE_NAME = "state";

        /**
         * The constant is CODE but its column literal is "state_code"; City._STATE_CODE references
         * it, and a state is unique only as the pair (_country_code, state_code), so the same code
         * may appear under two countries.
         */
        public static final String CODE = "state_code";
        public static final String DESCRIPTION = "description";
        /**
         * When an insert omits this column it defaults to 1.
         */
        public static final String HAS_CITIES = "has_cities";
        public static final String DEFAULT_TIME_ZONE = "default_time_zone";
        public static final String CREATE_DATE = "create_date";

        /**
         * References Country.COUNTRY_CODE.
         */
        public static final String _COUNTRY_CODE = "_country_code";
    }

    public static final class TimeZone implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TIMEZONES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.timezones";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.timezone";

        public static final String TABLE_NAME = "timezone";

        /**
         * Unique together with _COUNTRY_CODE, so one country cannot hold the same description
         * twice, while two countries can.
         */
        public static final String DESCRIPTION = "description";
        public static final String CREATE_DATE = "create_date";

        public static final String _COUNTRY_CODE = "_country_code";
    }

    public static final class City implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CITIES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dell.techdirect.cities";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dell.techdirect.city";

        public static final String TABLE_NAME = "city";

        /**
         * A city is unique on (_country_code, _state_code, name), and ZIP_CODE is not part of that
         * key, so a second zip code for the same city name in the same state is rejected as a new
         * row.
         */
        public static final String NAME = "name";
        public static final String ZIP_CODE = "zip_code";
        public static final String CREATE_DATE = "create_date";

        public static final String _COUNTRY_CODE = "_country_code";
        /**
         * References State's state_code column only, without the country, while the uniqueness
         * rule for cities includes both codes.
         */
        public static final String _STATE_CODE = "_state_code";
    }
}
