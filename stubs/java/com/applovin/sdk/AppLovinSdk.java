/* Stand-in for the AppLovin SDK's entry point (com.applovin.sdk): initialization only logs. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initialize");
    }
}
