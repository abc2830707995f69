/*
 * Checks where the launcher's route ends up: on the login form when no account of the app's type
 * exists, and back on the main screen once the user signs in again after the account's token has
 * been invalidated.
 */
package com.selnenia.techdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.TextView;

import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.activity.LoginActivity;
import com.selnenia.techdirect.util.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withNoAccountLaunchEndsOnTheLoginForm() throws Exception {
        // Fresh server data and reset app state, with no account yet added.
        AppHarness.server();
        LoginActivity login = AppHarness.launchToLogin().get();

        // No account of the app's type exists, which is the case that sends the launcher to the
        // login form.
        assertEquals(0, android.accounts.AccountManager.get(login).getAccountsByType("com.selnenia.techdirect.account").length);
        assertTrue(login.findViewById(R.id.email).isShown());
        assertTrue(login.findViewById(R.id.email_sign_in_button).isShown());
    }

    /**
     * After the token is invalidated, the launcher must show the login form for the same account,
     * and signing in must store a new token and open the main screen.
     */
    @Test
    public void relaunchWithADroppedTokenSignsInAgainToTheMainScreen() throws Exception {
        AppHarness.server();
        AppHarness.loginToMain();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = Accounts.getAccount(accounts);
        // Invalidating the cached token makes the next token request go back through sign-in.
        accounts.invalidateAuthToken("com.selnenia.techdirect.account", accounts.peekAuthToken(account, "com.selnenia.techdirect.account"));

        // From the launcher again: the login form for the same account, then the main screen.
        LoginActivity login = AppHarness.launchToLogin().get();
        // The form comes back filled with the account's email.
        assertEquals(AppHarness.SEED_LOGIN, ((TextView) login.findViewById(R.id.email)).getText().toString());
        // The email field cannot take focus, so the existing account's name cannot be edited.
        assertFalse(login.findViewById(R.id.email).isFocusable());
        AppHarness.signIn(login, AppHarness.SEED_LOGIN, AppHarness.SEED_PASSWORD);
        assertEquals(BaseActivity.class.getName(), AppHarness.nextStartedActivity().getComponent().getClassName());
        // Signing in again stores a new token for the same account.
        assertTrue(accounts.peekAuthToken(account, "com.selnenia.techdirect.account") != null);
    }
}
