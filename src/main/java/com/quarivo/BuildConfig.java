package com.quarivo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rkxd.quarivo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "quarivo";
  public static final int VERSION_CODE = 20191211;
  public static final String VERSION_NAME = "v1.3.8";

  public static final Boolean IS_DEBUG_MODE = false;
  public static final Boolean IS_DEV_MODE = IS_DEBUG_MODE;
}
