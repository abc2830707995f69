package com.selnenia.techdirect;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ContentResolver shadow leaves the sync-status calls that the synced lists make
 * (SwipeListFragment) to a system service it does not have, so they throw, and counts every
 * requested sync as active for good. Here requested syncs run only through AppHarness.sync(), so
 * no sync is ever pending or active in the background and status listeners are kept by nobody. Use with @Config(shadows = SyncStatusShadow.class).
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        return false;
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
