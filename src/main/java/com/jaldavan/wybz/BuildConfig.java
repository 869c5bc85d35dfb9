package com.jaldavan.wybz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaldavan.wybz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "application_5";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.3";
  public static final boolean LOG_DEBUG = false;
}
