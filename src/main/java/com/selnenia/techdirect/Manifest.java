/*
 * Holds the app's custom permission names as constants for code that checks or requests them.
 */
package com.selnenia.techdirect;

public final class Manifest {
  public static final class permission {
    public static final String AUTHENTICATION="com.selnenia.techdirect.AUTHENTICATION";
    public static final String DELL_SYNC="com.selnenia.techdirect.DELL_SYNC";
  }
}
