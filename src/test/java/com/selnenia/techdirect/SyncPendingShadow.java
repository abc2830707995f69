package com.selnenia.techdirect;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ContentResolver shadow lacks the sync status calls that every SwipeListFragment
 * screen makes on resume/pause (the real ones then fail on a null system service). Nothing queues
 * or runs a requested sync under Robolectric, so none is pending and no status ever changes.
 * Use with @Config(shadows = SyncPendingShadow.class).
 */
@Implements(ContentResolver.class)
public class SyncPendingShadow extends ShadowContentResolver {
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
