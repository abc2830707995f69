package com.selnenia.techdirect.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.techdirect.util.Accounts;

import java.util.concurrent.CountDownLatch;

/**
 * Hands out the session token of the app's single account; the token type is the account type.
 */
public class TokenProvider {

    /**
     * Used as both the account type and the token type.
     */
    public static final String ACCOUNT_TYPE = "com.selnenia.techdirect.account";

    private final AccountManager accountManager;

    public TokenProvider(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * Blocks, so it runs off the main thread. With no account yet, or an account whose token is
     * gone, it starts the login screen that the app's Authenticator hands out and waits until that
     * screen has finished.
     */
    public String getToken(Activity activity) throws Exception {
        // The login screen is only started when there is no account or no token. An existing valid
        // token returns without showing any UI.
        Account account = Accounts.getAccount(accountManager);
        String token = account == null ? null : getToken(account);
        if (token == null) {
            final CountDownLatch finished = new CountDownLatch(1);
            // The latch counts down once, on either result or error. That is enough to release the
            // single waiting thread.
            AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle value) {
                    finished.countDown();
                }

                @Override
                public void onRequestContinued() {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    finished.countDown();
                }
            });
            // The Authenticator is called directly, not through AccountManager. Its bundle
            // therefore carries the login intent instead of having the system launch it.
            Authenticator authenticator = new Authenticator(activity);
            Bundle result = account == null
                    ? authenticator.addAccount(response, ACCOUNT_TYPE, ACCOUNT_TYPE, null, null)
                    : authenticator.getAuthToken(response, account, ACCOUNT_TYPE, null);
            activity.startActivity((Intent) result.getParcelable(AccountManager.KEY_INTENT));
            // Waits with no timeout until the login screen reports through the response.
            finished.await();
            // The account is read again because the login screen may just have added it. If login
            // was abandoned, this still returns null.
            account = Accounts.getAccount(accountManager);
            token = account == null ? null : getToken(account);
        }
        return token;
    }

    /**
     * Blocks. When the authenticator needs the user, the true flag makes the system post a
     * notification, and the call returns null instead of a token.
     */
    public String getToken(Account account) throws Exception {
        return accountManager.blockingGetAuthToken(account, ACCOUNT_TYPE, true);
    }

    /**
     * Never starts login or touches the network; it is null without an account or a cached token.
     */
    public String peekToken() {
        return peekToken(Accounts.getAccount(accountManager));
    }

    public String peekToken(Account account) {
        return account == null ? null : accountManager.peekAuthToken(account, ACCOUNT_TYPE);
    }
}
