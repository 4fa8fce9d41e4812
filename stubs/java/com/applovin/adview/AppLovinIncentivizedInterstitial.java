/*
 * Stand-in for AppLovin's incentivized interstitial (com.applovin.adview). A preload always gets the
 * test ad (TestAd); a show of a non-empty placement uses it up: displayed, playback began, then, if
 * watched to the end, reward verified and playback ended fully watched, else playback ended
 * part-watched, and hidden. A show of an empty placement fails through
 * the reward listener's validation-failed callback, then hidden.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.google.ads.mediation.TestAd;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void preload(final AppLovinAdLoadListener loadListener) {
        // A preload here always succeeds after the post, and failedToReceiveAd is never called;
        // AppLovin reports a failed load, such as no fill, through it.
        TestAd.post(() -> {
            Log.i("AppLovin", "preload");
            ad = new AppLovinAd() {
            };
            loadListener.adReceived(ad);
        });
    }

    public void show(final Activity activity, final String placement, final AppLovinAdRewardListener rewardListener,
            final AppLovinAdVideoPlaybackListener videoListener, final AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        ad = null;
        TestAd.post(() -> {
            if (placement.isEmpty()) {
                rewardListener.validationRequestFailed(shown, -1);
                displayListener.adHidden(shown);
                return;
            }
            displayListener.adDisplayed(shown);
            videoListener.videoPlaybackBegan(shown);
            final long start = SystemClock.uptimeMillis();
            TestAd.show(activity, "AppLovin " + placement, completed -> {
                if (completed) {
                    Map<String, String> reward = new HashMap<>();
                    reward.put("placement", placement);
                    rewardListener.userRewardVerified(shown, reward);
                }
                double percent = Math.min(100.0, 100.0 * (SystemClock.uptimeMillis() - start) / TestAd.PLAY_MS);
                videoListener.videoPlaybackEnded(shown, percent, completed);
                displayListener.adHidden(shown);
            });
        });
    }
}
