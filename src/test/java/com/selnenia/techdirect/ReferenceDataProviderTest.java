package com.selnenia.techdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.provider.DatabaseOpenHelper;
import com.selnenia.techdirect.provider.MessagesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * The reference-data routes of the content provider after a login: stored rows come back at once,
 * and a refresh from the API starts when the rows are missing or stale.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDataProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * A second handle on the app's database, used to age rows and to count them directly without
     * going through the provider.
     */
    private final SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

    @Test
    public void staleCountriesAndPartsAreRefreshedFreshOnesAreNot() throws Exception {
        // The stub server has to exist before the login, because the login preloads reference data
        // from it.
        AppHarness.server();
        AppHarness.loginToMain();

        // Countries: newest row older than 14 days is stale.
        assertFalse(pending(Contract.Country.CONTENT_URI, 3));
        // Three days old is still inside the 14 days, so the query starts no refresh.
        db.execSQL("UPDATE country SET create_date = datetime('now', ?)", new Object[]{"-3 days"});
        assertFalse(pending(Contract.Country.CONTENT_URI, 3));
        // Twenty days old is past the 14 days: the 3 stored rows still come back, and a refresh
        // starts.
        db.execSQL("UPDATE country SET create_date = datetime('now', ?)", new Object[]{"-20 days"});
        assertTrue(pending(Contract.Country.CONTENT_URI, 3));
        // The refresh rewrites the rows with a current create_date, so rows under a day old show
        // they came back from the API.
        waitForRows("country", "create_date > datetime('now', '-1 day')", 3);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "country", "country_code = 'NL' AND has_states = 0"
                + " AND address_lines = 3 AND default_time_zone = 'W. Europe Standard Time'"));

        // Parts: stale when the server's parts timestamp is not older than the newest part.
        assertFalse(pending(Contract.Part.CONTENT_URI, 13));
        // A server timestamp far ahead of every stored part makes the parts stale. commit() writes
        // at once, so the next query already sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("parts_timestamp", "20990101000000").commit();
        assertTrue(pending(Contract.Part.CONTENT_URI, 13));
    }

    @Test
    public void stateCityAndTimeZoneRoutes() throws Exception {
        ApiServer server = AppHarness.server();
        // The stub's data is changed while its lock is held, so a request it answers meanwhile
        // does not meet a half-made change.
        synchronized (server) {
            // A province with no cities and no time zone of its own.
            JsonObject province = new JsonObject();
            province.addProperty("stateCodeField", "NU");
            province.addProperty("stateDescriptionField", "Nunavut");
            server.data.getAsJsonObject("states").getAsJsonArray("CA").add(province);
        }
        AppHarness.loginToMain();

        // The login preloaded the default country's states only; another country's empty result
        // is fetched though the state table is fresh.
        assertFalse(pending(states("US"), 4));
        // No CA rows are stored yet, but a refresh starts and brings 5 states, the added NU among
        // them.
        assertTrue(pending(states("CA"), 0));
        waitForRows("state", "_country_code = 'CA'", 5);
        // The "null" segment returns every stored state: 4 US plus 5 CA gives 9.
        assertFalse(pending(states("null"), 9));
        Cursor ontario = resolver.query(states("CA"), null, Contract.State.CODE + "=?", new String[]{"ON"}, null);
        assertEquals(1, ontario.getCount());
        ontario.close();

        // Time zones are the stored rows of the country; a state without one adds none.
        assertFalse(pending(Uri.withAppendedPath(Contract.TimeZone.CONTENT_URI, "CA"), 3));

        // Cities are never fetched for the US; elsewhere they are, and a state the API gives no
        // cities for is marked has_cities = 0.
        assertFalse(pending(cities("US", "TX"), 0));
        assertTrue(pending(cities("CA", "ON"), 0));
        waitForRows("city", "_country_code = 'CA' AND _state_code = 'ON'", 2);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "city", "name = 'Toronto' AND zip_code = 'M5V 2T6'"));
        // A second query finds the 2 fetched cities and starts no further refresh.
        assertFalse(pending(cities("CA", "ON"), 2));
        assertTrue(pending(cities("CA", "NU"), 0));
        // NU's fetch returns no cities, and the provider records that on the state row.
        waitForRows("state", "state_code = 'NU' AND has_cities = 0", 1);
        Cursor noCities = resolver.query(states("CA"), null, Contract.State.HAS_CITIES + "=?", new String[]{"0"}, null);
        assertTrue(noCities.moveToFirst());
        assertEquals("NU", noCities.getString(noCities.getColumnIndex(Contract.State.CODE)));
        assertEquals(1, noCities.getCount());
        noCities.close();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "city", "_country_code = 'US'"));
    }

    private static Uri states(String country) {
        return Uri.withAppendedPath(Contract.State.CONTENT_URI, country);
    }

    private static Uri cities(String country, String state) {
        return Contract.City.CONTENT_URI.buildUpon().appendPath(country).appendPath(state).build();
    }

    /**
     * Queries the route, checks how many stored rows came back, and tells whether a refresh from
     * the API was started for it.
     */
    private boolean pending(Uri uri, int rows) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            assertEquals(rows, cursor.getCount());
            // The provider flags a started refresh in the cursor's extras. A missing key reads as
            // false.
            return cursor.getExtras().getBoolean(MessagesProvider.API_CALL_PENDING);
        } finally {
            cursor.close();
        }
    }

    /**
     * The wait holds only at an exact count, so a table that grows past the count never satisfies
     * it.
     */
    private void waitForRows(final String table, final String where, final long rows) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DatabaseUtils.queryNumEntries(db, table, where) == rows;
            }
        });
    }
}
