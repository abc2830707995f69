/*
 * Lets the system account manager add this app's account type and hand out its tokens. addAccount
 * never makes a token itself: it returns an intent to LoginActivity that carries the account type
 * and the caller's response, so the caller must start that screen. getAuthToken returns a token
 * from the account manager's cache when there is one and otherwise returns that same login intent.
 * hasFeatures answers false, whatever features are asked about.
 */
package com.selnenia.techdirect.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.techdirect.activity.LoginActivity;

/**
 * The account type's authenticator: adding an account, or a token it has none for, goes through
 * the login screen.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Used to build the login intent and to reach the AccountManager.
     */
    private final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        // The response travels with the intent so the login screen can report back through it;
        // TokenProvider's wait ends only when onResult or onError is called on it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT instead of a token tells the account manager that the caller
        // has to start this activity to finish.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // peekAuthToken reads only the account manager's cache and makes no network call; it gives
        // null when no token is stored for this account and type.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (token != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
            return bundle;
        }
        // With no cached token, the account goes back through the same login flow as a new
        // account, using the account's own type.
        return addAccount(response, account.type, authTokenType, null, options);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle bundle = new Bundle();
        // Reports no support for any requested feature.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }
}
