package com.fenvalix.inline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvalix.inline";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 243;
  public static final String VERSION_NAME = "6.1";
}
