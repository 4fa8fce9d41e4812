/*
 * Stand-in for AppLovin's incentivized interstitial (com.applovin.adview), obfuscated as the game
 * calls it. A preload always gets the test ad (TestAd); a show of a non-empty placement uses it up:
 * displayed, playback began, then, if watched to the end, reward verified and playback ended fully
 * watched, else playback ended part-watched, and hidden. A show of an empty placement fails through
 * the reward listener's validation-failed callback, then hidden.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.sdk.a;
import com.applovin.sdk.b;
import com.applovin.sdk.c;
import com.applovin.sdk.e;
import com.applovin.sdk.i;
import com.google.ads.mediation.TestAd;

import java.util.HashMap;
import java.util.Map;

public class d {
    private a ad;

    /** Creates the incentivized interstitial. */
    public static d a(Context context) {
        return new d();
    }

    /** Is an ad ready to display. */
    public boolean a() {
        return ad != null;
    }

    /** Preloads an ad. */
    public void a(final com.applovin.sdk.d loadListener) {
        TestAd.post(() -> {
            Log.i("AppLovin", "preload");
            ad = new a() {
            };
            loadListener.a(ad);
        });
    }

    /** Shows the ad. */
    public void a(final Activity activity, final String placement, final e rewardListener, final i videoListener,
            final c displayListener, b clickListener) {
        final a shown = ad;
        ad = null;
        TestAd.post(() -> {
            if (placement.isEmpty()) {
                rewardListener.a(shown, -1);
                displayListener.a_(shown);
                return;
            }
            displayListener.b(shown);
            videoListener.c(shown);
            final long start = SystemClock.uptimeMillis();
            TestAd.show(activity, "AppLovin " + placement, completed -> {
                if (completed) {
                    Map<String, String> reward = new HashMap<>();
                    reward.put("placement", placement);
                    rewardListener.a(shown, reward);
                }
                double percent = Math.min(100.0, 100.0 * (SystemClock.uptimeMillis() - start) / TestAd.PLAY_MS);
                videoListener.a(shown, percent, completed);
                displayListener.a_(shown);
            });
        });
    }
}
