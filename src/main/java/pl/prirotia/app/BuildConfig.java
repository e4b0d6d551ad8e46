package pl.prirotia.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.planer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "planer";
  public static final int VERSION_CODE = 110;
  public static final String VERSION_NAME = "0.1.110";
  public static final String APP_MODE = "planer";
  public static final String API_BASE = "https://app.example";
}
