package com.melvorio.cafeteria;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.melvorio.cafeteria";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "Paid";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.30";
}
