/*
 * Stand-in for Facebook Audience Network's rewarded video (com.facebook.ads): a load serves the test
 * ad (TestAd) for a non-empty placement id and fails through onError ("no fill") otherwise; a show
 * uses the loaded ad up: impression, completed if watched to the end, then closed. destroy logs and
 * unloads the ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.TestAd;

public class RewardedVideoAd implements Ad {
    private static final int NO_FILL = 1001;
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TestAd.post(() -> {
            Log.i("RewardedVideoAd", "load " + placementId);
            if (placementId.isEmpty()) {
                listener.onError(this, new AdError(NO_FILL, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        Log.i("RewardedVideoAd", "destroy " + placementId);
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        // There is no loaded check: a show goes ahead every time, while the SDK's show returns
        // false when no ad is loaded.
        loaded = false;
        TestAd.post(() -> {
            listener.onLoggingImpression(this);
            TestAd.show(context, "Audience Network " + placementId, completed -> {
                if (completed) {
                    listener.onRewardedVideoCompleted();
                }
                listener.onRewardedVideoClosed();
            });
        });
    }
}
