package com.selnenia.techdirect.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/** Runs only the last posted callback, once no newer one has arrived within the delay time */
public class BackgroundDelayedHandler extends Handler {
    final Handler bgHandler;
    final long delayMillis;

    /**
     * Each instance starts its own handler thread, which quit() ends.
     */
    public BackgroundDelayedHandler(long delay) {
        HandlerThread bgThread = new HandlerThread("DelayedLastHandler");
        bgThread.setPriority(Thread.MAX_PRIORITY);
        bgThread.start();

        bgHandler = new Handler(bgThread.getLooper());
        delayMillis = delay;
    }

    @Override
    public void dispatchMessage(Message msg){
        // Dropping every pending callback first is what makes only the latest one run after the
        // delay.
        bgHandler.removeCallbacksAndMessages(null);
        // Only the message callback is reposted; a message carrying just a what or obj is dropped.
        bgHandler.postDelayed(msg.getCallback(), delayMillis);
    }

    /** Ends the handler thread once its pending callbacks are due; for the owner's destroy. */
    public void quit() {
        bgHandler.getLooper().quitSafely();
    }
}
