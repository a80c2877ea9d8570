package com.brabenor.reading;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brabenor.reading.preview";
  public static final String BUILD_TYPE = "release";
  public static final String UPDATE_CHANNEL = "preview";
  public static final boolean LEGACY_TRANSFER = false;
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "0.4.19";
}
