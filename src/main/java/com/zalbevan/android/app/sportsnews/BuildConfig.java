package com.zalbevan.android.app.sportsnews;

public final class BuildConfig
{
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.zalbevan.android.app.nfl.ramsnews";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "nflRams";
    public final static int VERSION_CODE = 28;
    public final static String VERSION_NAME = "4.1.1";
}
