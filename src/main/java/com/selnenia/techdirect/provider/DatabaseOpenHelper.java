/*
 * Creates and versions the app's SQLite file from the names in Contract. Each table has a CREATE
 * statement assembled from those constants, with column types, UNIQUE keys, defaults and
 * REFERENCES clauses, plus a matching DROP statement. SQLiteOpenHelper calls onCreate the first
 * time the file is opened, which creates all ten tables. When the stored version is lower than
 * DATABASE_VERSION, it calls onUpgrade, which drops every table and rebuilds it through onCreate.
 * Because of that, any version bump discards all stored rows.
 */
package com.selnenia.techdirect.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, and runs onCreate or onUpgrade at that point.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * The leading space lets a column name be followed directly by the type: "message_id" +
     * TYPE_TEXT becomes "message_id TEXT".
     */
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INTEGER = " INTEGER";

    /**
     * Every column in a statement except the last ends with this separator, because a comma right
     * before the closing parenthesis is a SQL syntax error; leave it off whenever a column is
     * added at the end.
     */
    private static final String COMMA_SEP = ",";

    // MESSAGE
    private static final String SQL_CREATE_MESSAGES =
            "CREATE TABLE " + Contract.Message.TABLE_NAME +" ("
                    + Contract.Message._ID + " INTEGER PRIMARY KEY,"
                    + Contract.Message.MESSAGE_ID + TYPE_TEXT + COMMA_SEP
                    + Contract.Message.BODY + TYPE_TEXT + COMMA_SEP
                    + Contract.Message.DATETIME + TYPE_TEXT + COMMA_SEP
                    + Contract.Message.WORKORDER + TYPE_TEXT + COMMA_SEP
                    + Contract.Message.SENDER + TYPE_TEXT + COMMA_SEP
                    + Contract.Message.SUBJECT + TYPE_TEXT + COMMA_SEP
                    + Contract.Message.TYPE + TYPE_TEXT + COMMA_SEP
                    + Contract.Message.PRIORITY + TYPE_INTEGER + COMMA_SEP
                    + Contract.Message.STATUS + TYPE_INTEGER + COMMA_SEP
                    + Contract.Message._ORDINAL + TYPE_INTEGER
                    + ")";

    /**
     * IF EXISTS keeps onUpgrade from failing when an older database never had this table.
     */
    private static final String SQL_DELETE_MESSAGES =
            "DROP TABLE IF EXISTS " + Contract.Message.TABLE_NAME;

    // DISPATCH
    private static final String SQL_CREATE_DISPATCHES =
            "CREATE TABLE " + Contract.Dispatch.TABLE_NAME + " ("
                    + Contract.Dispatch._ID + " INTEGER PRIMARY KEY,"
                    + Contract.Dispatch.AIRBILL + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.ASSIGNED_TECH + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.CREATE_TIMESTAMP + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.CUSTOMER + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.DPS + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.PRIMARY_CONTACT + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.REFERENCE + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.SERVICE_TAG + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.STATUS_CODE + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.STATUS_DESCRIPTION + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.WORKORDER + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch.ISEDITABLE + TYPE_TEXT + COMMA_SEP
                    + Contract.Dispatch._ORDINAL + TYPE_INTEGER + COMMA_SEP
                    + Contract.Dispatch._DELETED + TYPE_INTEGER
                    + ")";

    /**
     * This statement follows the same pattern as the other DROP statements, so onUpgrade runs it
     * whether or not the table exists.
     */
    private static final String SQL_DELETE_DISPATCHES =
            "DROP TABLE IF EXISTS " + Contract.Dispatch.TABLE_NAME;

    // ALERT
    private static final String SQL_CREATE_ALERTS =
            "CREATE TABLE " + Contract.Alert.TABLE_NAME + " ("
                    + Contract.Alert._ID + " INTEGER PRIMARY KEY,"
                    + Contract.Alert.ALARM + TYPE_TEXT
                    + ")";

    /**
     * The alert table's only column besides _ID is ALARM, which is TEXT.
     */
    private static final String SQL_DELETE_ALERTS =
            "DROP TABLE IF EXISTS " + Contract.Alert.TABLE_NAME;


    // TECH_SUPPORT_CASE
    private static final String SQL_CREATE_TECH_SUPPORT_CASES =
            "CREATE TABLE " + Contract.TechSupportCase.TABLE_NAME + " ("
                    + Contract.TechSupportCase._ID + " INTEGER PRIMARY KEY,"
                    + Contract.TechSupportCase.ACTIVITY + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.FIRST_NAME + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.LAST_NAME + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.PHONE + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.ALTERNATE_PHONE + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.EMAIL + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.CASE_NUMBER + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.STATUS + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.CREATOR + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.SERVICE_TAG + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.SEVERITY + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.MODEL + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.OPERATING_SYSTEM + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.INCIDENT_TYPE + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.REFERENCE_PO + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.DESCRIPTION + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.ADDRESS1 + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.ADDRESS2 + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.ADDRESS3 + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.CITY + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.STATE + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.COUNTRY + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.ZIP + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.DATA_CENTER_LOCATION + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.UPDATE_DATE + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase.CREATE_DATE + TYPE_TEXT + COMMA_SEP
                    + Contract.TechSupportCase._ORDINAL + TYPE_INTEGER
                    + ")";

    /**
     * The tech support case table is dropped along with the rest, so its TEXT dates and every
     * other column are rebuilt from the current CREATE string.
     */
    private static final String SQL_DELETE_TECH_SUPPORT_CASES =
            "DROP TABLE IF EXISTS " + Contract.TechSupportCase.TABLE_NAME;

    // OUTGOING_TASK
    private static final String SQL_CREATE_OUTGOING_TASKS =
            "CREATE TABLE " + Contract.OutgoingTask.TABLE_NAME + " ("
                    + Contract.OutgoingTask._ID + " INTEGER PRIMARY KEY, "
                    + Contract.OutgoingTask.JOB_ID + TYPE_TEXT + " UNIQUE" + COMMA_SEP
                    + Contract.OutgoingTask.JOB_TYPE + TYPE_TEXT + COMMA_SEP
                    + Contract.OutgoingTask.STATUS + TYPE_TEXT + COMMA_SEP
                    + Contract.OutgoingTask.DATA + TYPE_TEXT + COMMA_SEP
                    + Contract.OutgoingTask.MESSAGE + TYPE_TEXT + COMMA_SEP
                    + Contract.OutgoingTask.STATUS_DATE + TYPE_INTEGER + " default CURRENT_TIMESTAMP" + COMMA_SEP
                    + Contract.OutgoingTask.CREATE_DATE + TYPE_INTEGER + " default CURRENT_TIMESTAMP"
                    + ")";

    /**
     * Outgoing task rows, including their UNIQUE job_id values, are discarded on upgrade like
     * every other table.
     */
    private static final String SQL_DELETE_OUTGOING_TASKS =
            "DROP TABLE IF EXISTS " + Contract.OutgoingTask.TABLE_NAME;

    // PART
    private static final String SQL_CREATE_PARTS =
            "CREATE TABLE " + Contract.Part.TABLE_NAME + " ("
                    + Contract.Part._ID + " INTEGER PRIMARY KEY, "
                    + Contract.Part.PART_TYPE + TYPE_TEXT + COMMA_SEP
                    + Contract.Part.PART_NUMBER + TYPE_TEXT + COMMA_SEP
                    + Contract.Part.DESCRIPTION + TYPE_TEXT + COMMA_SEP
                    + Contract.Part.SERIALIZABLE + TYPE_INTEGER + COMMA_SEP
                    + Contract.Part.UPDATE_DATE + TYPE_INTEGER + COMMA_SEP
                    + Contract.Part.CREATE_DATE + TYPE_INTEGER
                    + " default CURRENT_TIMESTAMP" + ")";

    /**
     * In the part table, only CREATE_DATE carries the CURRENT_TIMESTAMP default, because the
     * clause is appended after the last column; UPDATE_DATE has none.
     */
    private static final String SQL_DELETE_PARTS =
            "DROP TABLE IF EXISTS " + Contract.Part.TABLE_NAME;

    // COUNTRY
    private static final String SQL_CREATE_COUNTRIES =
            "CREATE TABLE " + Contract.Country.TABLE_NAME +"("
                    + Contract.Country._ID + " INTEGER PRIMARY KEY, "
                    + Contract.Country.COUNTRY_CODE + TYPE_TEXT + " UNIQUE" + COMMA_SEP
                    + Contract.Country.DESCRIPTION + TYPE_TEXT + COMMA_SEP
                    + Contract.Country.ADDRESS_LINES + TYPE_INTEGER + COMMA_SEP
                    + Contract.Country.LINES_REQUIRED + TYPE_INTEGER + COMMA_SEP
                    + Contract.Country.ADDRESS_VALIDATION + TYPE_INTEGER + COMMA_SEP
                    + Contract.Country.HAS_STATES + TYPE_INTEGER + COMMA_SEP
                    + Contract.Country.DEFAULT_TIME_ZONE + TYPE_TEXT + COMMA_SEP
                    + Contract.Country.PINNED + TYPE_INTEGER + COMMA_SEP
                    + Contract.Country.CREATE_DATE + TYPE_INTEGER + " default CURRENT_TIMESTAMP"
                    + ")";

    /**
     * Dropping country removes the codes that the state, timezone and city rows point to, and
     * those three tables are dropped right after.
     */
    private static final String SQL_DELETE_COUNTRIES =
            "DROP TABLE IF EXISTS " + Contract.Country.TABLE_NAME;

    //STATE
    private static final String SQL_CREATE_STATES =
            "CREATE TABLE " + Contract.State.TABLE_NAME +"("
                    + Contract.State._ID + " INTEGER PRIMARY KEY, "
                    + Contract.State._COUNTRY_CODE + " STRING REFERENCES "
                    + Contract.Country.TABLE_NAME + " (" + Contract.Country.COUNTRY_CODE + ")" + COMMA_SEP + " "
                    + Contract.State.CODE + TYPE_TEXT + COMMA_SEP
                    + Contract.State.DESCRIPTION + TYPE_TEXT + COMMA_SEP
                    + Contract.State.HAS_CITIES + TYPE_INTEGER + " default 1 " + COMMA_SEP
                    + Contract.State.DEFAULT_TIME_ZONE + TYPE_TEXT + COMMA_SEP
                    + Contract.State.CREATE_DATE + TYPE_INTEGER + " default CURRENT_TIMESTAMP" + " ,"
                    + "UNIQUE ("+ Contract.State._COUNTRY_CODE + COMMA_SEP  + Contract.State.CODE +") "
                    + ")";

    /**
     * The state table's uniqueness rule is the pair (_country_code, state_code), and HAS_CITIES
     * defaults to 1.
     */
    private static final String SQL_DELETE_STATES =
            "DROP TABLE IF EXISTS " + Contract.State.TABLE_NAME;

    // TIMEZONE
    private static final String SQL_CREATE_TIMEZONES =
            "CREATE TABLE " + Contract.TimeZone.TABLE_NAME +"("
                    + Contract.TimeZone._ID + " INTEGER PRIMARY KEY, "
                    + Contract.TimeZone._COUNTRY_CODE + " STRING REFERENCES "
                    + Contract.Country.TABLE_NAME + " (" + Contract.Country.COUNTRY_CODE + ")" + COMMA_SEP + " "
                    + Contract.TimeZone.DESCRIPTION + TYPE_TEXT + COMMA_SEP
                    + Contract.TimeZone.CREATE_DATE + TYPE_INTEGER + " default CURRENT_TIMESTAMP" + " ,"
                    + "UNIQUE ("+ Contract.TimeZone._COUNTRY_CODE + COMMA_SEP  + Contract.TimeZone.DESCRIPTION +") "
                    + ")";

    /**
     * The timezone table's uniqueness rule is the pair (_country_code, description).
     */
    private static final String SQL_DELETE_TIMEZONES =
            "DROP TABLE IF EXISTS " + Contract.TimeZone.TABLE_NAME;

    // CITY
    private static final String SQL_CREATE_CITIES =
            "CREATE TABLE " + Contract.City.TABLE_NAME +"("
                    + Contract.City._ID + " INTEGER PRIMARY KEY, "
                    + Contract.City._COUNTRY_CODE + " STRING REFERENCES "
                        + Contract.Country.TABLE_NAME + " (" + Contract.Country.COUNTRY_CODE + ")" + COMMA_SEP + " "
                    + Contract.City._STATE_CODE + " STRING REFERENCES "
                        + Contract.State.TABLE_NAME + " (" + Contract.State.CODE + ")" + COMMA_SEP + " "
                    + Contract.City.NAME + TYPE_TEXT + COMMA_SEP
                    + Contract.City.ZIP_CODE + TYPE_TEXT + COMMA_SEP
                    + Contract.City.CREATE_DATE + TYPE_INTEGER + " default CURRENT_TIMESTAMP" + " ,"
                    + "UNIQUE ("+ Contract.City._COUNTRY_CODE + COMMA_SEP  + Contract.City._STATE_CODE +COMMA_SEP+ Contract.City.NAME +") "
                    + ")";

    /**
     * The city table's uniqueness rule is the triple (_country_code, _state_code, name).
     */
    private static final String SQL_DELETE_CITIES =
            "DROP TABLE IF EXISTS " + Contract.City.TABLE_NAME;

    /**
     * The file name resolves inside the app's private database directory for the given Context.
     */
    public static final String DATABASE_NAME = "techdirect.db";
    /**
     * onCreate runs only once per file, so an edit to any CREATE string reaches existing installs
     * only after this number is raised, and raising it wipes all tables through onUpgrade.
     */
    public static final int DATABASE_VERSION = 25;

    /**
     * The Context is used only to locate the database file; passing null as the factory gives the
     * library's default cursors.
     */
    public DatabaseOpenHelper(Context context) {
        // The name and version are handed to SQLiteOpenHelper, which compares this version with
        // the one stored in the file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
     * tables persist and the version is not recorded.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The ten statements run in a fixed order, and any one of them failing aborts the whole
        // creation.
        sqLiteDatabase.execSQL(SQL_CREATE_MESSAGES);
        sqLiteDatabase.execSQL(SQL_CREATE_DISPATCHES);
        sqLiteDatabase.execSQL(SQL_CREATE_ALERTS);
        sqLiteDatabase.execSQL(SQL_CREATE_TECH_SUPPORT_CASES);
        sqLiteDatabase.execSQL(SQL_CREATE_OUTGOING_TASKS);
        sqLiteDatabase.execSQL(SQL_CREATE_PARTS);
        // Country is created ahead of state, timezone and city, whose columns reference
        // country_code, and state comes before city, which references state_code.
        sqLiteDatabase.execSQL(SQL_CREATE_COUNTRIES);
        sqLiteDatabase.execSQL(SQL_CREATE_STATES);
        sqLiteDatabase.execSQL(SQL_CREATE_TIMEZONES);
        // City is last because its columns reference both country and state.
        sqLiteDatabase.execSQL(SQL_CREATE_CITIES);
    }

    /**
     * oldVersion and newVersion are not consulted, so an upgrade from 24 to 25 and one from 1 to
     * 25 take the same drop-and-recreate path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every table is dropped, so all locally stored rows are lost on any upgrade.
        sqLiteDatabase.execSQL(SQL_DELETE_MESSAGES);
        sqLiteDatabase.execSQL(SQL_DELETE_DISPATCHES);
        sqLiteDatabase.execSQL(SQL_DELETE_ALERTS);
        sqLiteDatabase.execSQL(SQL_DELETE_TECH_SUPPORT_CASES);
        sqLiteDatabase.execSQL(SQL_DELETE_OUTGOING_TASKS);
        sqLiteDatabase.execSQL(SQL_DELETE_PARTS);
        sqLiteDatabase.execSQL(SQL_DELETE_COUNTRIES);
        sqLiteDatabase.execSQL(SQL_DELETE_STATES);
        sqLiteDatabase.execSQL(SQL_DELETE_TIMEZONES);
        sqLiteDatabase.execSQL(SQL_DELETE_CITIES);
        // Reusing onCreate guarantees that an upgraded database ends up with exactly the schema of
        // a fresh install.
        onCreate(sqLiteDatabase);
    }

}
