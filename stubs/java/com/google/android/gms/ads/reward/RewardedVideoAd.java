/*
 * Stand-in for Google Mobile Ads' rewarded video (com.google.android.gms.ads.reward): a load serves
 * the test ad (TestAd) for a non-empty ad unit id and fails with "no fill" otherwise; a show uses the
 * loaded ad up: opened, started, rewarded if watched to the end, then closed.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.TestAd;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private final Context context;
    private RewardedVideoAdListener listener;
    private String loadedUnit;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loadedUnit != null;
    }

    /**
     * The AdRequest is ignored here, whereas the SDK sends its targeting with the load.
     */
    public void loadAd(final String adUnitId, AdRequest request) {
        TestAd.post(() -> {
            Log.i("RewardedVideoAd", "load " + adUnitId);
            if (adUnitId.isEmpty()) {
                listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
            } else {
                loadedUnit = adUnitId;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        final String unit = loadedUnit;
        loadedUnit = null;
        // onRewardedVideoAdLeftApplication is never called here; the SDK calls it when a click on
        // the ad takes the user out of the app.
        TestAd.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            TestAd.show(context, "Google rewarded video " + unit, completed -> {
                if (completed) {
                    listener.onRewarded(new RewardItem() {
                    });
                }
                listener.onRewardedVideoAdClosed();
            });
        });
    }
}
