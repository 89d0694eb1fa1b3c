package com.callerix.now;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.callerix.now";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidFat";
  public static final int VERSION_CODE = 2000210;
  public static final String VERSION_NAME = "1.4.4-210";
  // Fields from product flavor: androidFat
  public static final String FLAVOR_arch = "fat";
  public static final String FLAVOR_platform = "android";
}
