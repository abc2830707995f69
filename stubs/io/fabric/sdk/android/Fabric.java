package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting service's starter, which can't be had here: it starts the kits
 * it is given as nothing, since they report nowhere.
 */
public class Fabric {

    /**
     * Starts no kits; the real call initializes each.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
