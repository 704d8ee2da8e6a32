package com.garnevan.adelica;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garnevan.adelica";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myket";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.0";
  // Fields from build type: release
  public static final String APP_PAGE_URL = "myket://details?id=com.garnevan.adelica";
  // Fields from product flavor: myket
  public static final String MARKET_APPLICATION_ID = "ir.mservices.market";
  public static final String MARKET_ID = "myket";
  public static final String MARKET_PACKAGE = "ir.mservices.market";
}
