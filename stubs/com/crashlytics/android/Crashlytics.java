package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting service's kit, which can't be had here: it reports nothing.
 */
public class Crashlytics {
}
