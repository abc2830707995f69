/*
 * Stores the cancelled flag for Cancelable; cancel() only sets it to true, and setCancelled(false)
 * resets it.
 */
package com.selnenia.techdirect.util;

public abstract class SimpleCancelable implements Cancelable {
    private boolean mCancelled = false;

    protected SimpleCancelable() {
    }

    @Override
    public void cancel() {
        setCancelled(true);
    }

    @Override
    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }
}
