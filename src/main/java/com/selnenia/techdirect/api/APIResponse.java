/*
 * Base for parsed server replies. Each subclass hands over its own response field, and
 * successful() compares the status field with "success" only once, caching the result. On failure
 * it also records which of three token errors the message text names. The AccountManager overloads
 * read those flags to invalidate the app account's auth token before returning the same result.
 * Because the token accessors call successful() first, the flags are filled in whichever method is
 * called first.
 */
package com.selnenia.techdirect.api;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.selnenia.techdirect.util.Accounts;

import java.io.Serializable;

import timber.log.Timber;

public abstract class APIResponse {

  abstract static class ResponseField implements Serializable  {
    protected String responseFieldField;

  }

  abstract ResponseField getResponseField();

  protected boolean success = false;
  protected boolean successHasBeenChecked = false;
  protected boolean tokenExpired = false;
  protected boolean tokenInvalid = false;
  protected boolean tokenEmpty = false;

  protected String responseStatusField;


  protected static final String FAILURE = "failure";
  protected static final String SUCCESS = "success";
  protected static final String S_TOKEN_EXPIRED = "sToken Expired";
  protected static final String S_TOKEN_INVALID = "Invalid sToken";
  protected static final String S_TOKEN_EMPTY = "Empty Token";

  public boolean successful() {

    /*
    The first call checks the status field for SUCCESS and, on failure, records which token error was reported.
    Later calls return the cached result.
     */

    if (!successHasBeenChecked) {
      successHasBeenChecked = true;
      // responseStatusField must already be set when this is first called, since equals is called
      // on it directly.
      success = responseStatusField.equals(SUCCESS);

      if (!success) {
        ResponseField field = getResponseField();
        // Only reached on failure, where the subclass's response field must be non-null. Exact,
        // case-sensitive matches decide each flag, so at most one of them is true.
        tokenExpired = field.responseFieldField.equals(S_TOKEN_EXPIRED);
        tokenInvalid = field.responseFieldField.equals(S_TOKEN_INVALID);
        tokenEmpty = field.responseFieldField.equals(S_TOKEN_EMPTY);
      }
    }
    return success;
  }

  /**
   * Invalidates the given token under the app's account type when any token error was reported, so
   * the next token request has to fetch a new one.
   */
  public boolean successful(AccountManager accountManager, String authToken) {
    if (this.tokenExpired() || this.tokenInvalid() || this.tokenEmpty()) {
      Timber.d("invalidating auth token " + authToken);
      accountManager.invalidateAuthToken("com.selnenia.techdirect.account", authToken);
    }
    return successful();
  }

  public boolean successful(AccountManager accountManager) {
    // Only when a token error was reported does this look up the app account and peek its cached
    // token. If no account exists, null is passed on as the token.
    if (tokenExpired() || tokenInvalid() || tokenEmpty()) {
      Account tdAccount = Accounts.getAccount(accountManager);
      String token = null;
      if (tdAccount != null) {
        token = accountManager.peekAuthToken(tdAccount, "com.selnenia.techdirect.account");
      }
      return successful(accountManager, token);
    }
    else {
      return successful();
    }
  }

  public boolean tokenExpired() {
    // The flag is true only for a failed response whose message named that token error.
    return !successful() && tokenExpired;
  }
  public boolean tokenInvalid() {
    return !successful() && tokenInvalid;
  }
  public boolean tokenEmpty() {
    return !successful() && tokenEmpty;
  }

}
