/*
 * Robolectric tests of the login screen against ApiServer: a successful sign-in and the account,
 * sync settings and preloaded data it leaves behind, refusals for empty fields, a wrong password
 * and no network, remembering the password, and the reset-password flow. Each test starts with
 * AppHarness.server() and reaches the form through the launcher. The login form is shown again
 * through the app's Authenticator once the cached token has been dropped. Toasts and dialogs are
 * read from Robolectric's shadows after the main looper has been idled.
 */
package com.selnenia.techdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnenia.techdirect.account.Authenticator;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.activity.LoginActivity;
import com.selnenia.techdirect.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Used as both the account type and the token type in the AccountManager calls below.
     */
    private static final String TYPE = "com.selnenia.techdirect.account";
    /**
     * Content provider authority that the account's sync settings are registered under.
     */
    private static final String AUTHORITY = "com.selnenia.techdirect";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(context);

    /**
     * Sign-in must add the account with its token and sync settings, finish the login screen with
     * the token once the preloads have answered, then open the main screen and request one manual
     * sync.
     */
    @Test
    public void signInAddsTheSyncedAccountPreloadsThenOpensTheMainScreen() throws Exception {
        ApiServer server = AppHarness.server();
        synchronized (server) {
            // Marks the seed user as an admin, so the stored admin flag can be checked as true.
            server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("info")
                    .addProperty("isAdminField", true);
        }
        LoginActivity login = AppHarness.launchToLogin().get();
        AppHarness.signIn(login, AppHarness.SEED_LOGIN, AppHarness.SEED_PASSWORD);

        // The account, its token and its sync settings.
        Account account = accounts.getAccountsByType(TYPE)[0];
        String token = accounts.peekAuthToken(account, TYPE);
        assertEquals(AppHarness.SEED_LOGIN, account.name);
        assertTrue(token.length() > 0);
        // Remember was left unchecked, and the choice is kept on the account as the string
        // "false".
        assertEquals("false", accounts.getUserData(account, "remember_password"));
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        // The first periodic sync must run every 21600 seconds, that is every six hours.
        assertEquals(21600L, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        // AccountAuthenticatorActivity keeps its result bundle in a private field with no getter,
        // so reflection is used to read it.
        Field result = AccountAuthenticatorActivity.class.getDeclaredField("mResultBundle");
        result.setAccessible(true);
        // The bundle handed back to the account framework must carry the same token that was
        // stored on the account.
        assertEquals(token, ((android.os.Bundle) result.get(login)).getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The screen closed only once every preload call had answered.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These values come from the preload calls, so they can be checked only once the login
        // screen has finished.
        assertEquals("20240301120000", prefs.getString("parts_timestamp", null));
        assertTrue(prefs.getBoolean("pref_is_admin", false));
        assertTrue(prefs.getString("default_address", "").contains("1200 Barton Springs Rd"));
        assertEquals("Jordan Reyes", prefs.getString("technician", null));
        assertTrue(prefs.getString("certificates", "").contains("Notebook"));
        assertTrue(prefs.getString("relationships", "").contains("REL-1002"));
        // Each count is the number of rows that the preload wrote into that provider table or
        // path.
        assertEquals(3, count(Contract.Country.CONTENT_URI));
        assertEquals(4, count(Uri.withAppendedPath(Contract.State.CONTENT_URI, "US")));
        assertEquals(6, count(Uri.withAppendedPath(Contract.TimeZone.CONTENT_URI, "null")));
        assertEquals(13, count(Contract.Part.CONTENT_URI));

        // The launcher's route goes on to the main screen and asks for a sync.
        Intent main = AppHarness.nextStartedActivity();
        assertEquals(BaseActivity.class.getName(), main.getComponent().getClassName());
        // Exactly one sync request, marked as manual, follows the sign-in.
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
        assertTrue(ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        // The main screen stays open, since a signed-in account now exists.
        assertFalse(Robolectric.buildActivity(BaseActivity.class, main).setup().get().isFinishing());

        // Remember was not checked: the form shown again keeps the email but not the password.
        LoginActivity again = reopenLogin(account);
        // The email is kept for the account and the password field comes back empty.
        assertEquals(AppHarness.SEED_LOGIN, text(again, R.id.email));
        assertEquals("", text(again, R.id.password));
        assertFalse(((CheckBox) again.findViewById(R.id.remember_credentials)).isChecked());
    }

    /**
     * Refusals: empty fields give a toast and no progress dialog; a wrong password gives its
     * message and keeps the form; no network gives a message and no request.
     */
    @Test
    public void signInRefusesEmptyFieldsNoConnectionAndAWrongPassword() throws Exception {
        AppHarness.server();
        LoginActivity login = AppHarness.launchToLogin().get();

        // Clicking sign in with both fields empty.
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_login), latestToast());
        // No progress dialog is shown, so no request was started.
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password sent with the keyboard's action: the message, and the form stays.
        ((EditText) login.findViewById(R.id.email)).setText(AppHarness.SEED_LOGIN);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(R.id.login);
        // The answer comes back from a background request, so the test polls until this exact
        // toast is shown.
        waitForToast(login.getString(R.string.error_incorrect_password));
        assertFalse(login.isFinishing());
        // A refused password must not add an account.
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
        assertEquals(AppHarness.SEED_LOGIN, text(login, R.id.email));
        // A progress dialog was shown while the request ran and has been dismissed since.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Forgets earlier dialogs, so the null check below sees only dialogs opened after this
        // point.
        ShadowDialog.reset();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.password)).setText(AppHarness.SEED_PASSWORD);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // With no active network, the no-connectivity title is shown as a toast and no progress
        // dialog appears.
        assertEquals(login.getString(R.string.no_connectivity_alert_title), latestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * With remember checked, the form shown again holds the password and a fixed email that opens
     * sync settings when tapped; signing in with remember off clears the stored password.
     */
    @Test
    public void rememberedPasswordIsFilledInWithTheAccountsEmailFixed() throws Exception {
        AppHarness.server();
        LoginActivity login = AppHarness.launchToLogin().get();
        ((CheckBox) login.findViewById(R.id.remember_credentials)).setChecked(true);
        AppHarness.signIn(login, AppHarness.SEED_LOGIN, AppHarness.SEED_PASSWORD);
        // Takes the main screen's intent off the queue, so the next read returns the sync settings
        // intent.
        AppHarness.nextStartedActivity();

        LoginActivity again = reopenLogin(accounts.getAccountsByType(TYPE)[0]);
        assertEquals(AppHarness.SEED_PASSWORD, text(again, R.id.password));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_credentials)).isChecked());
        assertEquals(AppHarness.SEED_LOGIN, text(again, R.id.email));
        assertFalse(again.findViewById(R.id.email).isFocusable());
        // Tapping the fixed email sends the user to the system's sync settings.
        again.findViewById(R.id.email).performClick();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, AppHarness.nextStartedActivity().getAction());

        ((CheckBox) again.findViewById(R.id.remember_credentials)).setChecked(false);
        // Signing in again with remember now unchecked.
        AppHarness.signIn(again, AppHarness.SEED_LOGIN, AppHarness.SEED_PASSWORD);
        // The form shown after that comes back with an empty password field.
        assertEquals("", text(reopenLogin(accounts.getAccountsByType(TYPE)[0]), R.id.password));
    }

    /**
     * Reset password with no email asks for one in an alert, with an unknown email reports
     * failure, and with the seed email reports success.
     */
    @Test
    public void resetPasswordAsksForTheEmailThenReportsTheAnswer() throws Exception {
        AppHarness.server();
        LoginActivity login = AppHarness.launchToLogin().get();

        // With the email field still empty, only an alert asking for the email is shown.
        login.findViewById(R.id.reset_password_button).performClick();
        assertEquals(login.getString(R.string.enter_username_for_password_reset),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) login.findViewById(R.id.email)).setText("nobody@example.com");
        login.findViewById(R.id.reset_password_button).performClick();
        // The server does not know this email, so the failure message is shown.
        assertEquals(login.getString(R.string.error_password_reset_failure), latestToast());

        ((EditText) login.findViewById(R.id.email)).setText(AppHarness.SEED_LOGIN);
        login.findViewById(R.id.reset_password_button).performClick();
        // The seed email is known, so the success message is shown.
        assertEquals(login.getString(R.string.password_reset_success), latestToast());
    }

    /**
     * With the account's token dropped, the app's authenticator hands out the login screen again.
     */
    private LoginActivity reopenLogin(Account account) {
        // Dropping the cached token keeps the authenticator from returning it, so it answers with
        // an intent for the login screen instead.
        accounts.invalidateAuthToken(TYPE, accounts.peekAuthToken(account, TYPE));
        // Called directly with no response or options, as the account framework would call it, and
        // only the KEY_INTENT entry of the result is read.
        Intent intent = new Authenticator(context).getAuthToken(null, account, TYPE, null)
                .getParcelable(AccountManager.KEY_INTENT);
        // Builds the login screen from that intent, so it opens with whatever account extras the
        // authenticator added.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private int count(Uri uri) {
        // Queries every row and column of the uri, with no selection or order.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            // The cursor is closed in finally, so a failing count still releases it.
            cursor.close();
        }
    }

    /**
     * Reads the field's current text as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        // Idling first lets toasts that were posted to the main thread be shown before the latest
        // one is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(final String text) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the whole text of the latest toast, so only the exact expected message
                // ends the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
