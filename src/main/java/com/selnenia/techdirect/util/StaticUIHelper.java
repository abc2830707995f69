package com.selnenia.techdirect.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Static access to posting work on the UI thread
 */
public class StaticUIHelper extends Activity {
    /**
     * Bound to the main looper, so it can be used from any thread without a context.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());

    /**
     * Run the given runnable on the UI thread
     *
     * @param runnable The runnable to run on the UI thread
     */
    public static void runOnUI(Runnable runnable) {
        // Runs before anything already queued, so ordering with normal posts is not kept.
        UIHandler.postAtFrontOfQueue(runnable);
    }
}
