package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which can't be had here: one instance a process that holds
 * the opt-out and hands out trackers; nothing is sent anywhere.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /**
     * Ignores configResId, which the real call reads.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
