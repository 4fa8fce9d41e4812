/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer): the one AppsFlyerLib with the members the game
 * calls. It logs what it receives and sends nothing. Attribution tracking is not rebuilt.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "init " + application.getPackageName() + " devKey=" + devKey);
    }

    public void setAndroidIdData(String androidId) {
        Log.i(TAG, "android id: " + androidId);
    }

    public void setImeiData(String imei) {
        Log.i(TAG, "imei: " + imei);
    }

    public void trackAppLaunch(Context context, String devKey) {
        Log.i(TAG, "launch " + context.getPackageName() + " devKey=" + devKey);
    }

    public void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "currency: " + currencyCode);
    }

    /** Tracks an in-app event with its values (null: the bare name). */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "event " + eventName + " " + values);
    }
}
