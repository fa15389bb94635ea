/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.zalbevan.android.app.nfl.ramsnews.permission.C2D_MESSAGE";
    }
}
