/*
 * Serves the app's local SQLite tables through a content provider. A static UriMatcher turns each
 * URI path into a route code, and query, insert, update, delete, bulkInsert and getType switch on
 * that code to pick a table and filters built with SelectionBuilder. For parts, countries, states
 * and cities, query returns the cached rows at once. When the stored data is missing or older than
 * a cutoff, it also starts an asynchronous APIService call whose callback writes the fetched rows
 * back through bulkInsert or update. Writes call notifyChange, so cursors registered with
 * setNotificationUri learn of new data. onCreate must run before any other call.
 */
package com.selnenia.techdirect.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selnenia.techdirect.DellApplication;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.City;
import com.selnenia.techdirect.api.CityInfoResponse;
import com.selnenia.techdirect.api.Country;
import com.selnenia.techdirect.api.CountryInfoResponse;
import com.selnenia.techdirect.api.LoginResponse;
import com.selnenia.techdirect.api.PartsResponse;
import com.selnenia.techdirect.api.State;
import com.selnenia.techdirect.api.StateInfoResponse;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.util.SelectionBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Besides serving data, it listens for account changes from onCreate onward and wipes the local
 * database in onAccountsUpdated when the app's account type is no longer present.
 */
public class MessagesProvider extends ContentProvider implements OnAccountsUpdateListener {

    /**
     * Key of the boolean that markPending stores in a cursor's extras. A value of true means query
     * started a background fetch for that cursor, and newer rows may arrive later through a change
     * notification.
     */
    public static final String API_CALL_PENDING = "api_call_pending";

    private static final String TAG = MessagesProvider.class.getSimpleName();

    /**
     * Every pattern below uses this authority. A URI with any other authority gets NO_MATCH and
     * reaches the default branch of each switch, which throws.
     */
    private static final String AUTHORITY = "com.selnenia.techdirect";
    /**
     * Route codes returned by sUriMatcher. Most come in pairs: a collection path, and the same
     * path plus one segment holding a row id, part number or country code. States also have a
     * two-segment form, and cities have only a two-segment form; both are ordered country first,
     * then state.
     */
    public static final int ROUTE_MESSAGES = 1;
    public static final int ROUTE_MESSAGES_ID = 2;
    public static final int ROUTE_ALERTS = 3;
    public static final int ROUTE_ALERTS_ID = 4;
    public static final int ROUTE_DISPATCHES = 5;
    public static final int ROUTE_DISPATCHES_ID = 6;
    public static final int ROUTE_TECH_SUPPORT_CASES = 7;
    public static final int ROUTE_TECH_SUPPORT_CASES_ID = 8;
    public static final int ROUTE_OUTGOING_TASKS = 9;
    public static final int ROUTE_OUTGOING_TASKS_ID = 10;
    public static final int ROUTE_PARTS = 11;
    public static final int ROUTE_PARTS_NUMBER = 12;
    public static final int ROUTE_COUNTRIES = 13;
    public static final int ROUTE_COUNTRIES_CODE = 14;
    public static final int ROUTE_STATES = 15;
    public static final int ROUTE_STATES_COUNTRY_CODE = 16;
    public static final int ROUTE_STATES_COUNTRY_CODE_ID = 17;
    public static final int ROUTE_CITIES = 18;
    public static final int ROUTE_CITIES_COUNTRY_STATE_CODE = 19;
    public static final int ROUTE_TIMEZONES = 20;
    public static final int ROUTE_TIMEZONES_COUNTRY_CODE = 21;


    /**
     * UriMatcher, used to decode incoming URIs.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A '*' matches exactly one path segment of any text, so messages/42 matches
        // ROUTE_MESSAGES_ID but messages/42/x matches nothing. Patterns of different depth
        // therefore never compete.
        sUriMatcher.addURI(AUTHORITY, "messages", ROUTE_MESSAGES);
        sUriMatcher.addURI(AUTHORITY, "messages/*", ROUTE_MESSAGES_ID);
        sUriMatcher.addURI(AUTHORITY, "alerts", ROUTE_ALERTS);
        sUriMatcher.addURI(AUTHORITY, "alerts/*", ROUTE_ALERTS_ID);
        sUriMatcher.addURI(AUTHORITY, "dispatches", ROUTE_DISPATCHES);
        sUriMatcher.addURI(AUTHORITY, "dispatches/*", ROUTE_DISPATCHES_ID);
        sUriMatcher.addURI(AUTHORITY, "tech_support_cases", ROUTE_TECH_SUPPORT_CASES);
        sUriMatcher.addURI(AUTHORITY, "tech_support_cases/*", ROUTE_TECH_SUPPORT_CASES_ID);
        sUriMatcher.addURI(AUTHORITY, "outgoing_tasks", ROUTE_OUTGOING_TASKS);
        sUriMatcher.addURI(AUTHORITY, "outgoing_tasks/*", ROUTE_OUTGOING_TASKS_ID);
        sUriMatcher.addURI(AUTHORITY, "parts", ROUTE_PARTS);
        sUriMatcher.addURI(AUTHORITY, "parts/*", ROUTE_PARTS_NUMBER);
        sUriMatcher.addURI(AUTHORITY, "countries", ROUTE_COUNTRIES);
        sUriMatcher.addURI(AUTHORITY, "countries/*", ROUTE_COUNTRIES_CODE);
        sUriMatcher.addURI(AUTHORITY, "states", ROUTE_STATES);
        sUriMatcher.addURI(AUTHORITY, "states/*", ROUTE_STATES_COUNTRY_CODE);
        // Only update handles this two-segment state route, where it selects a single state row by
        // country and state code. query and getType reject it.
        sUriMatcher.addURI(AUTHORITY, "states/*/*", ROUTE_STATES_COUNTRY_CODE_ID);
        sUriMatcher.addURI(AUTHORITY, "cities", ROUTE_CITIES);
        // Cities have no one-segment detail form, so a city list is always scoped to one country
        // and one state.
        sUriMatcher.addURI(AUTHORITY, "cities/*/*", ROUTE_CITIES_COUNTRY_STATE_CODE);
        sUriMatcher.addURI(AUTHORITY, "timezones", ROUTE_TIMEZONES);
        sUriMatcher.addURI(AUTHORITY, "timezones/*", ROUTE_TIMEZONES_COUNTRY_CODE);

    }

    /**
     * Database access
     */
    private DatabaseOpenHelper mHelper = null;

    /**
     * Set by the application's injector at the start of onCreate. The network branches of query
     * and their callbacks depend on it, so it must not be used before onCreate has run.
     */
    @Inject APIService apiService;

    /**
     * Injection comes first, so apiService is set before the first query can reach the network
     * branches. The account listener is registered with a null handler, which delivers callbacks
     * on the main thread. updateImmediately is false, so the listener fires only on later account
     * changes and not for the accounts present now. Returning true tells the system the provider
     * loaded.
     */
    @Override
    public boolean onCreate() {

        ((DellApplication) getContext().getApplicationContext()).inject(this);

        mHelper = new DatabaseOpenHelper(getContext());
        AccountManager accountManager = AccountManager.get(getContext());
        accountManager.addOnAccountsUpdatedListener(this, null, false);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Each call gets a fresh builder, so filters never leak between queries. The same readable
        // database also serves the shouldUpdate checks that some branches run after their query.
        SQLiteDatabase db = mHelper.getReadableDatabase();
        SelectionBuilder builder = new SelectionBuilder();
        Cursor c;
        Context ctx;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_MESSAGES:
            case ROUTE_MESSAGES_ID:
                // The collection and single-row URIs share one branch. For the single-row form,
                // the last segment becomes an _id filter added before the caller's own selection,
                // e.g. '42' from messages/42.
                if (sUriMatcher.match(uri) == ROUTE_MESSAGES_ID) {
                    String rowId = uri.getLastPathSegment();
                    builder.where("_id=?", rowId);
                }
                builder.table("message").where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                assert ctx != null;
                // Registering the requested URI lets a later notifyChange for it, such as the ones
                // sent by insert, update and delete here, prompt the cursor's observers to
                // requery.
                c.setNotificationUri(ctx.getContentResolver(), uri);
                break;
            case ROUTE_ALERTS:
            case ROUTE_ALERTS_ID:
                if (sUriMatcher.match(uri) == ROUTE_ALERTS_ID) {
                    String rowId = uri.getLastPathSegment();
                    builder.where("_id=?", rowId);
                }
                builder.table("alert").where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                assert ctx != null;
                c.setNotificationUri(ctx.getContentResolver(), uri);
                break;
            case ROUTE_DISPATCHES:
            case ROUTE_DISPATCHES_ID:
                if (sUriMatcher.match(uri) == ROUTE_DISPATCHES_ID) {
                    String rowId = uri.getLastPathSegment();
                    builder.where("_id=?", rowId);
                }
                builder.table("dispatch").where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                assert ctx != null;
                c.setNotificationUri(ctx.getContentResolver(), uri);
                break;
            case ROUTE_TECH_SUPPORT_CASES:
            case ROUTE_TECH_SUPPORT_CASES_ID:
                if (sUriMatcher.match(uri) == ROUTE_TECH_SUPPORT_CASES_ID) {
                    String rowId = uri.getLastPathSegment();
                    builder.where("_id=?", rowId);
                }
                builder.table("tech_support_case").where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                assert ctx != null;
                c.setNotificationUri(ctx.getContentResolver(), uri);
                break;
            case ROUTE_OUTGOING_TASKS:
                // Outgoing tasks have no single-row query route, unlike the other app tables
                // above.
                builder.table("outgoing_task").where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                assert ctx != null;
                c.setNotificationUri(ctx.getContentResolver(), uri);
                break;
            case ROUTE_PARTS:
            case ROUTE_PARTS_NUMBER:
                if (sUriMatcher.match(uri) == ROUTE_PARTS_NUMBER) {
                    String partNumber = uri.getLastPathSegment();
                    // Parts are looked up by part_number rather than by _id.
                    builder.where("part_number=?", partNumber);
                }
                builder.table("part").where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                assert ctx != null;
                c.setNotificationUri(ctx.getContentResolver(), uri);
                // The remote parts timestamp is kept in default shared preferences as a string.
                // When the key is absent, "0" is passed on, and
                // LoginResponse.getPartsTimestampDate turns it into a Date.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                String remoteUpdateTime = prefs.getString("parts_timestamp", "0");
                // A refresh is due when the table is empty, when its newest update_date can't be
                // parsed, or when that date is not later than the remote timestamp.
                if (shouldUpdate("part", "update_date", remoteUpdateTime)) {
                    // The cursor is flagged before the call starts, so the caller can see on the
                    // returned cursor that fresher rows may follow. The rows it holds are the
                    // cached ones.
                    markPending(c);
                    // The call is asynchronous: query returns the cached cursor without waiting.
                    // The callback later writes the response rows through bulkInsert, which
                    // replaces matching stored rows and notifies observers.
                    apiService.getPartsByModel("mobile", new Callback<PartsResponse>() {
                        @Override
                        public void success(PartsResponse partsbyModelResponse, Response response) {
                            bulkInsert(Contract.Part.CONTENT_URI, partsbyModelResponse.toContentValues());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the cached parts stay as they were, and this provider
                            // makes no retry.
                            Timber.e("Failed to retrieve and cache parts!");
                        }
                    });
                }
                break;
            case ROUTE_COUNTRIES:
            case ROUTE_COUNTRIES_CODE:
                if (sUriMatcher.match(uri) == ROUTE_COUNTRIES_CODE) {
                    String countryCode = uri.getLastPathSegment();
                    builder.where("country_code=?", countryCode);
                }
                builder.table("country").where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                // A null context here only skips registering the notification URI, whereas the
                // message and alert branches assert instead.
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }

                // Countries are refreshed only when the device is online and the country table is
                // empty, its newest create_date can't be parsed, or that date is at least 14 days
                // old. The age check covers the whole table, not only the requested code.
                if (Network.isConnected(getContext())
                        && shouldUpdate("country", "create_date", -14)) {
                    markPending(c);
                    apiService.countryInfo(new Callback<CountryInfoResponse>() {
                        @Override
                        public void success(CountryInfoResponse countryInfoResponse, Response response) {
                            List<Country> countries = countryInfoResponse.getCountries();
                            // One response fills two tables, the countries and the time zones
                            // derived from the same list. Each bulkInsert is its own transaction,
                            // so one can commit while the other fails.
                            bulkInsert(Contract.Country.CONTENT_URI, ContentMapper.getCountriesContentValues(getContext(), countries));
                            bulkInsert(Contract.TimeZone.CONTENT_URI, ContentMapper.getCountryTimeZonesContentValues(getContext(), countries));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failures are only logged; the returned cursor keeps its cached rows.
                            Timber.e("Failed to retrieve and cache countries!");

                        }
                    });
                }
                break;
            case ROUTE_STATES_COUNTRY_CODE:
                // For states/<code> the last segment is the country code, e.g. FR from states/FR.
                String countryCode = uri.getLastPathSegment();
                builder.table("state").where(selection, selectionArgs);
                // An empty segment, or the literal text "null", counts as no country. The country
                // filter is then skipped, so every state matching the caller's selection is
                // returned, and no fetch is started.
                boolean invalidCountryCode = TextUtils.isEmpty(countryCode) || countryCode.equals("null");
                if (!invalidCountryCode) {
                    builder.where("_country_code=?", countryCode);
                }
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }

                // A fetch starts when the device is online and one of two things holds: no cached
                // state matches this country (count 0), or the state table's newest create_date is
                // at least 14 days old. That age check reads the newest date across all countries,
                // not this one.
                if (!invalidCountryCode && Network.isConnected(getContext())
                        && (c.getCount() == 0 || shouldUpdate("state", "create_date", -14))) {
                    // Copied into a final local so the anonymous callback can capture it.
                    // countryCode itself is reassigned in the timezones branch and can't be
                    // captured.
                    final String code = countryCode;
                    markPending(c);
                    apiService.stateInfo(code, new Callback<StateInfoResponse>() {
                        @Override
                        public void success(StateInfoResponse stateInfoResponse, Response response) {
                            // Rows are written only when the response reports success. An
                            // unsuccessful body leaves the cache unchanged and is not logged.
                            if (stateInfoResponse.successful()) {
                                List<State> states = stateInfoResponse.getStates();
                                bulkInsert(Contract.State.CONTENT_URI, ContentMapper.getStatesContentValues(states, code));
                                bulkInsert(Contract.TimeZone.CONTENT_URI, ContentMapper.getStateTimeZonesContentValues(states, code));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Timber.e("Failed to retrieve and cache states for country '%s'!", code);
                        }
                    });
                }

                break;
            case ROUTE_CITIES_COUNTRY_STATE_CODE:
                // The country and state are taken as the last two segments, e.g. cities/CA/ON
                // gives country CA and state ON.
                List<String> segments = uri.getPathSegments();
                int segmentsSize = segments.size();
                if (segmentsSize < 2) {
                    return null;
                }
                final String stateCode = segments.get(segmentsSize - 1);
                final String countryCodeSegment = segments.get(segmentsSize - 2);

                // Both segments become filters ahead of the caller's selection, so the result
                // holds only the cities of one state in one country.
                builder.table("city").where("_country_code=?", countryCodeSegment)
                        .where("_state_code=?", stateCode).where(selection, selectionArgs);
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                assert ctx != null;
                c.setNotificationUri(ctx.getContentResolver(), uri);
                // A fetch needs five conditions: both codes non-empty, a country other than US
                // (compared ignoring case), a connection, and either no cached cities for this
                // state or a city table whose newest create_date is at least 14 days old. In this
                // provider, US cities come only from rows already stored.
                if (!TextUtils.isEmpty(stateCode) && !TextUtils.isEmpty(countryCodeSegment)
                        && !"US".equalsIgnoreCase(countryCodeSegment)
                        && Network.isConnected(getContext())
                        && (c.getCount() == 0 || shouldUpdate("city", "create_date", -14))) {
                    markPending(c);
                    apiService.cityInfo(countryCodeSegment, stateCode, new Callback<CityInfoResponse>() {
                        @Override
                        public void success(CityInfoResponse cityInfoResponse, Response response) {
                            List<City> cities = cityInfoResponse.getCities();
                            if (cities == null || cities.isEmpty()) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("has_cities", 0);
                                update(Contract.State.CONTENT_URI.buildUpon().appendPath(countryCodeSegment)
                                        .appendPath(stateCode).build(), contentValues, null, null);
                            } else {
                                bulkInsert(Contract.City.CONTENT_URI, ContentMapper.getCitiesContentValues(cities, countryCodeSegment, stateCode));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Timber.e("Failed to retrieve and cache cities for country '%s' state '%s'!", countryCodeSegment, stateCode);
                        }
                    });
                }

                break;

            case ROUTE_TIMEZONES_COUNTRY_CODE:
                // This reuses countryCode and invalidCountryCode declared in the states branch,
                // since all cases of a switch share one scope. The empty and "null" rules match
                // that branch, but no fetch happens here; in this provider, time zones are written
                // only by the country and state callbacks.
                countryCode = uri.getLastPathSegment();
                builder.table("timezone").where(selection, selectionArgs);
                invalidCountryCode = TextUtils.isEmpty(countryCode) || countryCode.equals("null");
                if (!invalidCountryCode) {
                    builder.where("_country_code=?", countryCode);
                }
                c = builder.query(db, projection, sortOrder);
                ctx = getContext();
                if (ctx != null) {
                    c.setNotificationUri(ctx.getContentResolver(), uri);
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return c;
    }

    /**
     * Marks a cursor as having a fetch in flight by storing API_CALL_PENDING true in its extras.
     * setExtras is reached by reflection on AbstractCursor, and any reflection failure is printed
     * and ignored, which leaves the cursor unmarked. Cursors that are not AbstractCursor instances
     * are left unchanged.
     */
    private static void markPending(Cursor cursor) {
        if (cursor instanceof AbstractCursor) {
            Bundle oobData = new Bundle();
            oobData.putBoolean(API_CALL_PENDING, true);
            try {
                Class.forName("android.database.AbstractCursor")
                        .getMethod("setExtras", Bundle.class)
                        .invoke(cursor, oobData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ROUTE_MESSAGES:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.messages";
            case ROUTE_MESSAGES_ID:
                return "vnd.android.cursor.item/vnd.dell.techdirect.message";
            case ROUTE_ALERTS:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.alerts";
            case ROUTE_ALERTS_ID:
                return "vnd.android.cursor.item/vnd.dell.techdirect.alert";
            case ROUTE_DISPATCHES:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.dispatches";
            case ROUTE_DISPATCHES_ID:
                return "vnd.android.cursor.item/vnd.dell.techdirect.dispatch";
            case ROUTE_TECH_SUPPORT_CASES:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.tech_support_cases";
            case ROUTE_TECH_SUPPORT_CASES_ID:
                return "vnd.android.cursor.item/vnd.dell.techdirect.tech_support_case";
            case ROUTE_OUTGOING_TASKS:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.outgoing_tasks";
            case ROUTE_PARTS:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.parts";
            case ROUTE_PARTS_NUMBER:
                return "vnd.android.cursor.item/vnd.dell.techdirect.part";
            case ROUTE_COUNTRIES:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.countries";
            case ROUTE_COUNTRIES_CODE:
                return "vnd.android.cursor.item/vnd.dell.techdirect.country";
            case ROUTE_STATES:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.states";
            case ROUTE_STATES_COUNTRY_CODE:
                return "vnd.android.cursor.item/vnd.dell.techdirect.state";
            case ROUTE_CITIES:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.cities";
            case ROUTE_CITIES_COUNTRY_STATE_CODE:
                return "vnd.android.cursor.item/vnd.dell.techdirect.city";
            case ROUTE_TIMEZONES:
                return "vnd.android.cursor.dir/vnd.dell.techdirect.timezones";
            case ROUTE_TIMEZONES_COUNTRY_CODE:
                return "vnd.android.cursor.item/vnd.dell.techdirect.timezone";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

    }

    /**
     * Only the collection routes for messages, alerts, dispatches, tech support cases and outgoing
     * tasks accept inserts. Each returns its content URI with the new row id appended, e.g. id 7
     * on messages gives the message content URI followed by /7. insertOrThrow raises SQLException
     * when the insert fails, so an id of -1 never reaches the result URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        assert db != null;
        long id;

        Uri result;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_MESSAGES:
                id = db.insertOrThrow("message", null, values);
                result = Uri.parse(Contract.Message.CONTENT_URI + "/" + id);
                break;
            case ROUTE_MESSAGES_ID:
                // Single-row routes reject inserts. Parts and countries also reject them here and
                // can be written through bulkInsert.
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);

            case ROUTE_ALERTS:
                id = db.insertOrThrow("alert", null, values);
                result = Uri.parse(Contract.Alert.CONTENT_URI + "/" + id);
                break;
            case ROUTE_ALERTS_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);

            case ROUTE_DISPATCHES:
                id = db.insertOrThrow("dispatch", null, values);
                result = Uri.parse(Contract.Dispatch.CONTENT_URI + "/" + id);
                break;
            case ROUTE_DISPATCHES_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);

            case ROUTE_TECH_SUPPORT_CASES:
                id = db.insertOrThrow("tech_support_case", null, values);
                result = Uri.parse(Contract.TechSupportCase.CONTENT_URI + "/" + id);
                break;
            case ROUTE_TECH_SUPPORT_CASES_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);

            case ROUTE_OUTGOING_TASKS:
                id = db.insertOrThrow("outgoing_task", null, values);
                result = Uri.parse(Contract.OutgoingTask.CONTENT_URI + "/" + id);
                break;

            case ROUTE_PARTS:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);

            case ROUTE_COUNTRIES:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context ctx = getContext();
        assert ctx != null;
        // The notification uses the URI the caller passed, not the new row's URI. syncToNetwork is
        // false, so no sync to the network is requested for the change.
        ctx.getContentResolver().notifyChange(uri, null, false);

        return result;
    }


    /**
     * Deletes from the table chosen by the route; single-row forms add an _id filter from the last
     * segment ahead of the caller's selection. It returns the count reported by SelectionBuilder
     * and notifies observers even when no rows were removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_MESSAGES:
                count = builder.table("message").where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_MESSAGES_ID:
                String messageRowId = uri.getLastPathSegment();
                count = builder.table("message")
                        .where("_id=?", messageRowId).where(selection,
                                selectionArgs).delete(db);
                break;
            case ROUTE_ALERTS:
                count = builder.table("alert").where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_ALERTS_ID:
                String alertRowId = uri.getLastPathSegment();
                count = builder.table("alert")
                        .where("_id=?", alertRowId).where(selection,
                                selectionArgs).delete(db);
                break;
            case ROUTE_DISPATCHES:
                count = builder.table("dispatch").where(selection, selectionArgs)
                        .delete(db);
                break;
            case ROUTE_DISPATCHES_ID:
                String dispatchRowId = uri.getLastPathSegment();
                count = builder.table("dispatch")
                        .where("_id=?", dispatchRowId).where(selection,
                                selectionArgs).delete(db);
                break;
            case ROUTE_TECH_SUPPORT_CASES:
                count = builder.table("tech_support_case")
                        .where(selection, selectionArgs).delete(db);
                break;
            case ROUTE_TECH_SUPPORT_CASES_ID:
                String caseRowId = uri.getLastPathSegment();
                count = builder.table("tech_support_case")
                        .where("_id=?", caseRowId).where(
                                selection, selectionArgs).delete(db);
                break;
            case ROUTE_OUTGOING_TASKS:
                count = builder.table("outgoing_task")
                        .where(selection, selectionArgs).delete(db);
                break;
            // Parts and countries can be cleared by selection but have no single-row delete route.
            // States, cities and timezones can't be deleted through this provider.
            case ROUTE_PARTS:
                count = builder.table("part")
                        .where(selection, selectionArgs).delete(db);
                break;
            case ROUTE_COUNTRIES:
                count = builder.table("country")
                        .where(selection, selectionArgs).delete(db);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context ctx = getContext();
        assert ctx != null;
        ctx.getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    /**
     * Supports the same app-table routes as delete, but not parts or countries. It also accepts
     * states/<country>/<state>, which query and getType do not. It notifies observers of the
     * passed URI whatever the count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_MESSAGES:
                count = builder.table("message").where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_MESSAGES_ID:
                String messageRowId = uri.getLastPathSegment();
                count = builder.table("message")
                        .where("_id=?", messageRowId).where(selection,
                                selectionArgs).update(db, values);
                break;
            case ROUTE_ALERTS:
                count = builder.table("alert").where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_ALERTS_ID:
                String alertRowId = uri.getLastPathSegment();
                count = builder.table("alert")
                        .where("_id=?", alertRowId).where(selection,
                                selectionArgs).update(db, values);
                break;
            case ROUTE_DISPATCHES:
                count = builder.table("dispatch").where(selection, selectionArgs)
                        .update(db, values);
                break;
            case ROUTE_DISPATCHES_ID:
                String dispatchRowId = uri.getLastPathSegment();
                count = builder.table("dispatch")
                        .where("_id=?", dispatchRowId).where(selection,
                                selectionArgs).update(db, values);
                break;
            case ROUTE_TECH_SUPPORT_CASES:
                count = builder.table("tech_support_case")
                        .where(selection, selectionArgs).update(db, values);
                break;
            case ROUTE_TECH_SUPPORT_CASES_ID:
                String caseRowId = uri.getLastPathSegment();
                count = builder.table("tech_support_case")
                        .where("_id=?", caseRowId).where(
                                selection, selectionArgs).update(db, values);
                break;
            case ROUTE_OUTGOING_TASKS:
                count = builder.table("outgoing_task")
                        .where(selection, selectionArgs).update(db, values);
                break;
            case ROUTE_STATES_COUNTRY_CODE_ID:

                List<String> segments = uri.getPathSegments();
                int segmentsSize = segments.size();
                if (segmentsSize < 2) {
                    return 0;
                }
                // The state code is the last segment and the country code the one before it, e.g.
                // states/CA/ON updates state ON of country CA. The city callback in query calls
                // update with a URI built in this order.
                String stateCode = segments.get(segmentsSize - 1);
                String countryCode = segments.get(segmentsSize - 2);
                count = builder.table("state")
                        .where("_country_code=?", countryCode)
                        .where("state_code=?", stateCode)
                        .where(selection, selectionArgs)
                        .update(db, values);

                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context ctx = getContext();
        assert ctx != null;
        ctx.getContentResolver().notifyChange(uri, null, false);
        return count;
    }

    /**
     * Accepts only the collection routes of the cached reference tables: parts, countries, states,
     * cities and timezones. Other URIs are rejected with IllegalArgumentException rather than the
     * UnsupportedOperationException used elsewhere. Rows are written with replace, so a row that
     * conflicts with a stored one on a unique constraint takes its place.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rowsAffected;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_PARTS:
                rowsAffected = bulkReplaceRecords("part", values);
                break;
            case ROUTE_COUNTRIES:
                rowsAffected = bulkReplaceRecords("country", values);
                break;
            case ROUTE_STATES:
                rowsAffected = bulkReplaceRecords("state", values);
                break;
            case ROUTE_CITIES:
                rowsAffected = bulkReplaceRecords("city", values);
                break;
            case ROUTE_TIMEZONES:
                rowsAffected = bulkReplaceRecords("timezone", values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are told only when at least one row was written. A rolled-back batch returns
        // 0, so it sends nothing.
        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsAffected;
    }

    /**
     * All rows go through one transaction, and setTransactionSuccessful runs only after the loop.
     * An exception from any row therefore skips it: endTransaction in the finally block rolls
     * every row back, and 0 is returned even if earlier rows had been counted.
     */
    private int bulkReplaceRecords(String tableName, ContentValues[] values) {
        int rowsAffected = 0;
        SQLiteDatabase database = mHelper.getReadableDatabase();
        try {
            database.beginTransaction();
            for (ContentValues value : values) {
                // The table name is passed as replace's nullColumnHack, which SQLite consults only
                // when a ContentValues is empty. replace returns -1 instead of throwing when a row
                // can't be written, so that row is simply not counted and the rest still commit.
                long rowID = database.replace(tableName, tableName, value);
                if (rowID > 0) rowsAffected++;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Timber.e("ContentProvider bulkInsert() exception: ", e);
            return 0;
        } finally {
            database.endTransaction();
        }
        return rowsAffected;
    }

    /**
     * Staleness test against a cutoff daysOld days from now. daysOld is negative for a past
     * cutoff, so -14 gives the moment 14 days ago. A newest date 10 days old is after that cutoff,
     * so no update is due; one 20 days old is not, so an update is due.
     */
    private boolean shouldUpdate(String tableName, String updateDateColumnName, int daysOld) {
        Calendar toBeUpdated = Calendar.getInstance();
        toBeUpdated.setTime(new Date());
        toBeUpdated.add(Calendar.DAY_OF_YEAR, daysOld);
        return shouldUpdate(tableName, updateDateColumnName, toBeUpdated.getTime());
    }

    /**
     * The same test with the cutoff taken from a remote timestamp string, which
     * LoginResponse.getPartsTimestampDate converts to a Date. The parts branch passes the
     * timestamp kept in preferences.
     */
    private boolean shouldUpdate(String tableName, String updateDateColumnName, String remoteUpdateTime) {
        return shouldUpdate(tableName, updateDateColumnName, LoginResponse.getPartsTimestampDate(remoteUpdateTime));
    }

    /**
     * Returns true unless the table's newest stored date is strictly later than remoteUpdateTime.
     * The newest value comes from a one-row query ordered descending on the column's text. In the
     * yyyy-MM-dd HH:mm:ss form, text order matches time order, so that row holds the latest date.
     */
    private boolean shouldUpdate(String tableName, String updateDateColumnName, Date remoteUpdateTime) {
        Cursor cursor = null;
        boolean shouldUpdate = true;
        SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            String[] projection = {updateDateColumnName};
            cursor = db.query(
                    tableName,
                    projection,
                    null,
                    null,
                    null,
                    null,
                    updateDateColumnName + " DESC",
                    "1");

            String mostRecentUpdateDateString = null;

            // With a limit of 1 the loop runs at most once. An empty table leaves the string null,
            // which counts as needing an update.
            while (cursor.moveToNext()) {
                mostRecentUpdateDateString = cursor.getString(cursor.getColumnIndex(updateDateColumnName));
            }

            // The finally block also closes the cursor, which covers an exception thrown before
            // this point.
            cursor.close();

            Date lastUpdate;

            if (!TextUtils.isEmpty(mostRecentUpdateDateString)) {
                try {
                    // SimpleDateFormat with no time zone set parses in the device's default zone,
                    // and text not in this pattern raises ParseException.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    lastUpdate = formatter.parse(mostRecentUpdateDateString);
                    // Equal times still count as due. Only a stored date strictly after the cutoff
                    // skips the update, and a parse failure forces one.
                    shouldUpdate = !lastUpdate.after(remoteUpdateTime);
                } catch (ParseException e) {
                    Timber.e("Date Format/Parse Exception", e);
                    // if we can't parse the date, force an update
                    shouldUpdate = true;
                }
            } else {
                shouldUpdate = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shouldUpdate;
    }

    /**
     * Runs on each change to the device's accounts. The match is on account type only, so any
     * single account of the app's type keeps the data. With none left, the local database file is
     * deleted and the process ends with System.exit(0), so nothing after the delete runs in this
     * process.
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Timber.d("System accounts updated");
        boolean accountFound = false;
        for (Account account : accounts) {
            if (TextUtils.equals(account.type, "com.selnenia.techdirect.account")) {
                accountFound = true;
                break;
            }
        }
        if (!accountFound) {
            Timber.i("No TechDirect accounts found, deleting database");
            getContext().deleteDatabase("techdirect.db");
            System.exit(0);

        }

    }
}
