/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer): the one AppsFlyerLib with the obfuscated members
 * the game calls. It logs what it receives and sends nothing. Attribution tracking is not rebuilt.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib c() {
        return INSTANCE;
    }

    /** Starts tracking for the application with the developer key. */
    public void a(Application application, String devKey) {
        Log.i(TAG, "init " + application.getPackageName() + " devKey=" + devKey);
    }

    public void b(String androidId) {
        Log.i(TAG, "android id: " + androidId);
    }

    public void a(String imei) {
        Log.i(TAG, "imei: " + imei);
    }

    /** Tracks the app's launch. */
    public void b(Context context, String devKey) {
        Log.i(TAG, "launch " + context.getPackageName() + " devKey=" + devKey);
    }

    public void c(String currencyCode) {
        Log.i(TAG, "currency: " + currencyCode);
    }

    /** Tracks an in-app event with its values (null: the bare name). */
    public void a(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "event " + eventName + " " + values);
    }
}
