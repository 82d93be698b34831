package com.alletia.meteoalarm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alletia.meteoalarm";
  public static final String BUILD_TYPE = "releaseOnServer";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.7.0";
  public static final boolean isDebugging = false;
}
