/*
 * Holds fixed build constants: a false debug flag, the application id, build type, product flavor,
 * and version code and name.
 */
package com.torreto.lianxue;

public final class AppBuildConfig {
  public static final boolean debug = false;
  public static final String APPLICATION_ID = "com.torreto.lianxue";
  public static final String BUILD_TYPE = "release";
  public static final String PRODUCT_FLAVOR = "Offical";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2.2";
}
