package com.selnenia.techdirect;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ContentResolver shadow leaves isSyncPending and the sync status listeners to the
 * system service, which the host lacks; the synced lists use them when they resume, and the message
 * center is BaseActivity's first screen. Nothing is pending here and no status change is reported:
 * the tests run the requested sync themselves (AppHarness.sync()). Listed in
 * robolectric.properties, so every test has it.
 */
@Implements(ContentResolver.class)
public class ShadowSyncStatusContentResolver extends ShadowContentResolver {
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        // Never pending: a sync runs only when a test calls AppHarness.sync().
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        // A fresh handle that nothing ever reports to. removeStatusChangeListener accepts it and
        // does nothing.
        return new Object();
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
