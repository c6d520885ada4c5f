package com.fenvotor.proxyvpn;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvotor.proxyvpn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fenvotor";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "1.0.0.0";
}
