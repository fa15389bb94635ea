/*
 * Holds two constant flags, both equal to the build's debug setting.
 */
package com.zalbevan.android.app.sportsnews;

public final class Config
{
    public final static boolean DEBUG = BuildConfig.DEBUG;
    public final static boolean INFO = BuildConfig.DEBUG;
}
