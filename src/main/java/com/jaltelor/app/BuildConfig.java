package com.jaltelor.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltelor.app";
  public static final String BUILD_TYPE = "release";
  public static final String API_BASE_URL = "https://api.movie-app.example";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2.3";
}
