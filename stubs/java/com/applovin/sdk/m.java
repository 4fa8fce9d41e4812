/* Stand-in for the AppLovin SDK's entry point (com.applovin.sdk), obfuscated as the game calls it: initialization only logs. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class m {
    /** Initializes the SDK. */
    public static void b(Context context) {
        Log.i("AppLovinSdk", "initialize");
    }
}
