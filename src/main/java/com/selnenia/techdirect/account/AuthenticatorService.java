package com.selnenia.techdirect.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system's account manager; hands out the Authenticator's binder.
 */
public class AuthenticatorService extends Service {

    /**
     * Every bind builds a new Authenticator; it keeps no state beyond its context.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new Authenticator(this).getIBinder();
    }
}
