/*
 * Stand-in for the Facebook SDK (com.facebook): initialisation, and the Graph API version that goes
 * into every Graph request's path.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static volatile String graphApiVersion;

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }

    public static void setGraphApiVersion(String version) {
        graphApiVersion = version;
    }

    /**
     * Null until set; the SDK has a default.
     */
    static String getGraphApiVersion() {
        return graphApiVersion;
    }
}
