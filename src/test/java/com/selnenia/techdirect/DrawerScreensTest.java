/*
 * Robolectric tests that sign in against ApiServer and open screens from the main activity's
 * navigation drawer. They check the warranty lookup, the message preference toggles and the about
 * screen's analytics switch, and that answers arriving after a screen is left leave the current
 * screen in place. Each test first calls AppHarness.server() for fresh server data and reset app
 * state, then loginToMain to reach BaseActivity. Drawer entries are found by title text and list
 * rows by label. Server data is read and changed through server.data, and writes are made while
 * holding the server's lock.
 */
package com.selnenia.techdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.activity.LaunchActivity;
import com.selnenia.techdirect.fragment.AboutFragment;
import com.selnenia.techdirect.util.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import apistub.ApiServer;

/**
 * The drawer's check warranty, settings and about screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Idling the main looper after the swap lets the new screen's posted work run, such as
     * starting its first request.
     */
    private static void open(BaseActivity main, int titleRes) {
        openNow(main, titleRes);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the entry and carries out the swap at once, before any answer is handled. */
    private static void openNow(BaseActivity main, int titleRes) {
        // Drawer entries are matched by the title text within each item's string form, so the
        // first item containing the title wins.
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).toString().contains(main.getString(titleRes))) {
                // The matching index is passed as both the position and the id of the click.
                drawer.performItemClick(drawer.getChildAt(i), i, i);
                // Runs the fragment transaction at once, so the new fragment is in content_frame
                // before this returns while queued network answers stay unhandled.
                main.getSupportFragmentManager().executePendingTransactions();
                return;
            }
        }
        // Fails the test when no entry carries the title, rather than silently leaving the screen
        // unchanged.
        throw new AssertionError("no drawer entry " + main.getString(titleRes));
    }

    private static String text(BaseActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Warranty lookup: a known tag fills the results, a changed end date blanks only the
     * expiration, an unknown tag shows the inline not-found view, and with no network only a
     * message appears.
     */
    @Test
    public void checkWarrantyShowsTheTagsDetailsOrNotFound() throws Exception {
        ApiServer server = AppHarness.server();
        final BaseActivity main = AppHarness.loginToMain().get();
        open(main, R.string.title_check_warranty_status);
        SearchView search = (SearchView) main.findViewById(R.id.warranty_searchview);

        // Passing true submits the query, as the keyboard's search action does.
        search.setQuery("4KD7R21", true);
        // The request runs in the background, so the test polls until the results view is shown.
        AppHarness.waitFor(() -> main.findViewById(R.id.warranty_search_results).isShown());
        assertEquals("NB-5400 14in Notebook", text(main, R.id.warranty_model));
        assertEquals(main.getString(R.string.in_warranty), text(main, R.id.warranty_status));
        assertFalse(main.findViewById(R.id.warranty_out_of_warranty).isShown());
        // The expected text passes the stored yyyy-MM-dd value through the device's own date
        // format, so the check does not depend on the test machine's locale.
        assertEquals(android.text.format.DateFormat.getDateFormat(main).format(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2099-12-31")), text(main, R.id.warranty_expiration));
        // Each entitlement is expected on its own line, the last one included.
        assertEquals("Next Business Day Onsite\nAccidental Damage Protection\nPriority Phone Support\n",
                text(main, R.id.warranty_entitlements));
        assertFalse(main.findViewById(R.id.warranty_search_tip).isShown());

        // An end date in another form leaves the expiration blank.
        synchronized (server) {
            // Changes the first service tag's end date field, while holding the server's lock,
            // before the same tag is searched again.
            server.data.getAsJsonArray("serviceTags").get(0).getAsJsonObject().addProperty("warrantyEndDateField", "2099-12-31");
        }
        search.setQuery("4KD7R21", true);
        // Waiting on a blank expiration, then finding the model still filled, shows the rest of
        // the answer is still displayed.
        AppHarness.waitFor(() -> text(main, R.id.warranty_expiration).isEmpty());
        assertEquals("NB-5400 14in Notebook", text(main, R.id.warranty_model));

        // The stand-in's exact not-found answer switches to the inline view.
        search.setQuery("ZZZ0000", true);
        // The unknown tag brings up the not-found view in place of the results, which the next
        // line checks are hidden.
        AppHarness.waitFor(() -> main.findViewById(R.id.warranty_tag_not_found).isShown());
        assertFalse(main.findViewById(R.id.warranty_search_results).isShown());

        // Offline: only the network message, no request.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Submitted with no active network.
        search.setQuery("4KD7R21", true);
        // A single idle is enough, since no request is started and the message is raised on the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        // The not-found view from the previous search stays shown, so an offline search leaves the
        // screen as it was.
        assertTrue(main.findViewById(R.id.warranty_tag_not_found).isShown());
    }

    /**
     * Switches away from a screen while its request is still pending, three times over, and checks
     * that the about screen stays in content_frame.
     */
    @Test
    public void answersThatArriveAfterTheScreenIsLeftAreDropped() throws Exception {
        ApiServer server = AppHarness.server();
        final BaseActivity main = AppHarness.loginToMain().get();
        open(main, R.string.title_check_warranty_status);
        ((SearchView) main.findViewById(R.id.warranty_searchview)).setQuery("4KD7R21", true);
        // About replaces the warranty screen before the search answer is handled.
        openNow(main, R.string.title_about);

        // Settings left while a refused answer, then a failed request, is on its way.
        server.expireTokens();
        // Settings is opened and left at once, so its request is answered only after About is back
        // on screen.
        openNow(main, R.string.action_settings);
        openNow(main, R.string.title_about);
        final AccountManager accounts = AccountManager.get(main);
        // The app drops the cached token after the refused answer; a null peekAuthToken shows this
        // has happened before the server is stopped.
        AppHarness.waitFor(() -> accounts.peekAuthToken(Accounts.getAccount(accounts), "com.selnenia.techdirect.account") == null);
        // With the server stopped, the next settings request fails instead of being refused.
        server.stop();
        openNow(main, R.string.action_settings);
        openNow(main, R.string.title_about);
        // The sleep gives the failing request's background thread time to finish; the idle then
        // runs whatever it posted to the main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // About must still be in content_frame, so no late callback put another screen in its
        // place.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
    }

    /**
     * Searches only the list's current child views by their label, and returns null when no
     * visible row has that label.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.label);
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Preference ids start at 1 while the array starts at 0, so id 1 reads element 0.
     */
    private static JsonObject pref(ApiServer server, int id) {
        return server.data.getAsJsonArray("messagePreferences").get(id - 1).getAsJsonObject();
    }

    /**
     * Locked channels, hidden preferences, and an email toggle whose new value reaches the
     * server's data.
     */
    @Test
    public void aPreferenceToggleIsSentToTheServer() throws Exception {
        final ApiServer server = AppHarness.server();
        final BaseActivity main = AppHarness.loginToMain().get();
        open(main, R.string.action_settings);
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        // Rows appear only after the preferences request has answered, so the test waits for a
        // known label.
        AppHarness.waitFor(() -> row(list, "Dispatch status changes") != null);

        // A locked channel is disabled; a preference locked on both channels is not listed.
        assertFalse(row(list, "Parts shortages").findViewById(R.id.toggle_message_center).isEnabled());
        assertTrue(row(list, "Parts shortages").findViewById(R.id.toggle_email).isEnabled());
        // A preference locked on both channels is left out of the list altogether.
        assertNull(row(list, "Security notices"));

        final CheckBox email = (CheckBox) row(list, "Dispatch status changes").findViewById(R.id.toggle_email);
        assertTrue(email.isChecked());
        // Unchecks email on the first preference.
        email.performClick();
        // Polls the server's stored data until email is off for preference 1.
        AppHarness.waitFor(() -> !pref(server, 1).get("sendToEmailField").getAsBoolean());
        // The message center channel of the same preference must be left as it was.
        assertTrue(pref(server, 1).get("sendToMessageCenterField").getAsBoolean());
        // The row takes taps again once the server has answered.
        AppHarness.waitFor(() -> email.isClickable());

        // The row's view rebound to "Program newsletters" (message center off) sends nothing.
        View recycled = row(list, "Dispatch status changes");
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(2, recycled, list);
        // Rebinding the same row view at position 2 of the wrapped adapter (header rows not
        // counted) must leave it enabled, with message center unchecked.
        assertTrue(recycled.isEnabled());
        assertFalse(((CheckBox) recycled.findViewById(R.id.toggle_message_center)).isChecked());
    }

    /**
     * A launcher intent with the data "analytics" must open the main screen on About, and the
     * about checkbox must switch the analytics opt-out both ways.
     */
    @Test
    public void analyticsLaunchOpensAboutWhereTheOptOutReachesAnalytics() throws Exception {
        AppHarness.server();
        // Signing in first gives the launcher an account, so its route goes to the main screen
        // instead of the login form.
        AppHarness.loginToMain();
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("analytics"))).setup();
        // The main screen is built from the intent the launcher started, so it receives the same
        // extras and data.
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class, AppHarness.nextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutFragment);
        // The about screen must show the build's version name somewhere among its visible texts.
        assertTrue(AppHarness.visibleTexts(main).contains(BuildConfig.VERSION_NAME));

        CheckBox analytics = (CheckBox) main.findViewById(R.id.about_analytics);
        assertTrue(analytics.isChecked());
        analytics.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored preference must be false; its default of true means a missing key would also
        // fail.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(main.getString(R.string.pref_analytics_key), true));
        // Unchecking must reach the analytics library as an app-wide opt-out.
        assertTrue(GoogleAnalytics.getInstance(main).getAppOptOut());
        analytics.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking again must lift the opt-out.
        assertFalse(GoogleAnalytics.getInstance(main).getAppOptOut());
    }
}
