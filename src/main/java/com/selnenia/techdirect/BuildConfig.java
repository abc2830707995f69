package com.selnenia.techdirect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnenia.techdirect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10600;
  public static final String VERSION_NAME = "1.0.6";
  // Fields from default config.
  public static final boolean DEV_MODE = false;
  public static final boolean HTTP_LOGGING = false;
  public static final String BUILD_TIME = "2016-11-22T16:06Z";
  public static final String ROOT_DIR = "D:\\Projects\\Dell\\TechDirect\\branches\\maintenance-2015-04";
  public static final String SVN_REVISION = "6675";
}
