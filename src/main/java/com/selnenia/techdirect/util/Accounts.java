/*
 * Finds the one account of this app's account type through AccountManager. The Context and
 * AccountManager overloads only look it up. The Activity overload also sends the user back to
 * LaunchActivity and finishes the activity when no account is found. getEmail uses the Activity
 * path, so a missing account also triggers that redirect.
 */
package com.selnenia.techdirect.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnenia.techdirect.activity.LaunchActivity;

public class Accounts {
    public static Account getAccount(Activity activity) {
        Account account = getAccount((Context)activity);


        // A null account here covers both no matching account and more than one match.
        if (account == null) {
            // No account available: send the user back to the launch screen
            Intent intent = new Intent(activity, LaunchActivity.class);
            // CLEAR_TOP removes activities stacked above an existing LaunchActivity, so the user
            // cannot navigate back into screens that need an account.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
        return account;
    }

    public static Account getAccount(Context context) {
        return getAccount(AccountManager.get(context));
    }

    public static Account getAccount(AccountManager am) {
        assert(am != null);

        Account []accounts = am.getAccountsByType("com.selnenia.techdirect.account");
        // More than one account counts as none: two accounts of this type also return null, not
        // the first.
        if (accounts.length != 1)
            return null;

        return accounts[0];
    }

    public static String getEmail(Activity activity) {
        Account account = getAccount(activity);
        if (account==null)
            return null;

        // The account name serves as the email.
        return account.name;
    }
}
