package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics service's logger interface, which can't be had here.
 */
public interface Logger {
    void verbose(String msg);

    void info(String msg);

    void warn(String msg);

    void error(String msg);

    void error(Exception exception);

    void setLogLevel(int level);

    int getLogLevel();
}
