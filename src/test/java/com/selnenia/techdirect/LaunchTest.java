package com.selnenia.techdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnenia.techdirect.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withNoAccountLaunchEndsOnTheLoginForm() throws Exception {
        AppHarness.server();
        LoginActivity login = AppHarness.launchToLogin().get();

        assertEquals(0, android.accounts.AccountManager.get(login).getAccountsByType("com.selnenia.techdirect.account").length);
        assertTrue(login.findViewById(R.id.email).isShown());
        assertTrue(login.findViewById(R.id.email_sign_in_button).isShown());
    }
}
