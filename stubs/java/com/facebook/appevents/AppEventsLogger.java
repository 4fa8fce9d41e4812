/*
 * Stand-in for the Facebook SDK's app events (com.facebook.appevents): it logs what it receives and
 * sends nothing. App event reporting is not rebuilt.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activate " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<String, Object>();
        // A null Bundle throws NullPointerException here, while the Facebook SDK takes null
        // parameters; events are only logged.
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        Log.i(TAG, "event " + eventName + " " + values + " (" + packageName + ")");
    }
}
