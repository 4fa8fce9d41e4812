/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android): it logs what it receives and sends
 * nothing. Crash reporting is not rebuilt.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void log(String msg) {
        Log.i(TAG, "log: " + msg);
    }

    /**
     * Only the throwable's toString reaches the device log, without its stack trace, whereas
     * Crashlytics records it as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.i(TAG, "exception: " + throwable);
    }
}
