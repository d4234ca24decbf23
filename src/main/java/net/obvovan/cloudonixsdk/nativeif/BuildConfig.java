package net.obvovan.cloudonixsdk.nativeif;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "net.obvovan.cloudonixsdk.nativeif";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "universal";
  public final static int VERSION_CODE = 51000;
  public final static String VERSION_NAME = "5.1.0.0";
}
