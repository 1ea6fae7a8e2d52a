package pcl.courier;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pcl.courier";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.00.64";
  public static final int VERSION_CODE = 158;
}
