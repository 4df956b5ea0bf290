package com.cysavan.easyphotos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.cysavan.easyphotos";
  public static final String BUILD_TYPE = "release";
}
