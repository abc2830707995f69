package com.selnenia.techdirect.util;

import android.content.Context;

import com.selnenia.techdirect.DellApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class Analytics {

    /**
     * This utility class should not be instantiated
     */
    private Analytics() {
    }

    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * @param context    The current context object
     * @param screenName The screen name to be sent to Google Analytics
     */
    public static void sendScreenView(Context context, String screenName) {
        // Throws ClassCastException if the application context is not a DellApplication.
        DellApplication application = (DellApplication) context.getApplicationContext();
        Tracker tracker = application.getTracker(DellApplication.TrackerName.APP_TRACKER);

        // The screen name stays set on the shared tracker and applies to later hits until changed.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * @param context  The current context object
     * @param category A category to send to Google Analytics
     * @param action   An action to send to Google Analytics
     * @param label    A label to send to Google Analytics
     */
    public static void sendEvent(Context context, String category, String action, String label) {
        // Delegates with a null value, so the event carries no value.
        sendEvent(context, category, action, label, null);
    }

    /**
     * @param context  The current context object
     * @param category A category to send to Google Analytics
     * @param action   An action to send to Google Analytics
     * @param label    A label to send to Google Analytics
     * @param value    A value to send to Google Analytics
     */
    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        DellApplication application = (DellApplication) context.getApplicationContext();
        Tracker tracker = application.getTracker(DellApplication.TrackerName.APP_TRACKER);

        // A null value means the event is sent without any value set, so callers without a number
        // pass null.
        if (value != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }
}
