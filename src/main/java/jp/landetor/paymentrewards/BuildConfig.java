package jp.landetor.paymentrewards;

public final class BuildConfig {
  public static final String APPLICATION_ID = "jp.landetor.paymentrewards";
  public static final String BUILD_TYPE = "debug";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String GOOGLE_MAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
  public static final String UPDATE_BASE_URL = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1.0";
}
