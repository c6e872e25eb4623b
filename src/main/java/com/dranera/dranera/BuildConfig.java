package com.dranera.dranera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dranera.dranera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dranera";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "2.24.0";
  public static final String FULL_VERSION = "2.24.0 (68)";
}
