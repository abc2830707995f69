package com.selnenia.techdirect.util;

/** Abstract to provide a cancellation mechanism, but not all operations need support it
 */
public interface Cancelable {
    /**
     * Implementations may ignore this where cancellation is not supported.
     */
    void cancel();

    void setCancelled(boolean cancelled);
    boolean isCancelled();
}
