package com.jaldetor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jaldetor";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
    // The start and the tests point it at the stand-in server on this machine (README).
    public static final String API_BASE = System.getProperty("jaldetor.api", "https://app.sample-host.example/api");
    public static final String GOOGLE_WEB_CLIENT_ID = "REPLACE_WITH_GOOGLE_WEB_CLIENT_ID";
    public static final boolean GOOGLE_CONFIGURED = false;
    public static final boolean FACEBOOK_CONFIGURED = false;
}
