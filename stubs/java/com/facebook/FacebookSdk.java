/*
 * Stand-in for the Facebook SDK (com.facebook): initialisation keeps the application context and
 * loads the cached access token; the Graph API version goes into every Graph request's path.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile String graphApiVersion;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken();
    }

    public static void setGraphApiVersion(String version) {
        graphApiVersion = version;
    }

    static String getGraphApiVersion() {
        return graphApiVersion;
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
