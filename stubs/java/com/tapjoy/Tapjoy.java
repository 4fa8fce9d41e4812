/*
 * Stand-in for the Tapjoy SDK (com.tapjoy): connect succeeds for a non-empty SDK key and fails
 * otherwise; placements (TJPlacement) serve the test ad (TestAd). Callbacks come on the main looper.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.TestAd;

import java.util.Hashtable;

public class Tapjoy {
    static TJVideoListener videoListener;

    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags,
            final TJConnectListener listener) {
        TestAd.post(() -> {
            Log.i("Tapjoy", "connect " + sdkKey);
            if (sdkKey.isEmpty()) {
                listener.onConnectFailure();
            } else {
                listener.onConnectSuccess();
            }
        });
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    /**
     * The listener is dropped here, unlike Tapjoy, which keeps it and calls it when currency is
     * earned.
     */
    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        Log.i("Tapjoy", "earned-currency listener set");
    }
}
