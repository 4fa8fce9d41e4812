/*
 * Stand-in for Unity Ads (com.unity3d.ads). The test game (any non-empty game id) has one placement,
 * PLACEMENT; after initialize it is pushed ready and stays ready. show plays the test ad (TestAd):
 * start, then finish COMPLETED if watched to the end, SKIPPED if closed early. An empty game id, or a
 * show of a placement that is not ready, comes back through onUnityAdsError.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.TestAd;

public class UnityAds {
    /**
     * FinishState lacks ERROR, which Unity Ads has, so a finish here is only SKIPPED or COMPLETED.
     */
    public enum FinishState { SKIPPED, COMPLETED }

    public enum UnityAdsError { INVALID_ARGUMENT, SHOW_ERROR }

    static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean initialized;

    /**
     * testMode is ignored here, whereas Unity Ads uses it to ask for test ads.
     */
    public static void initialize(Activity activity, final String gameId, IUnityAdsListener adsListener,
            boolean testMode) {
        listener = adsListener;
        initialized = false;
        TestAd.post(() -> {
            Log.i("UnityAds", "initialize " + gameId);
            if (gameId.isEmpty()) {
                listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
                return;
            }
            initialized = true;
            listener.onUnityAdsReady(PLACEMENT);
        });
    }

    public static boolean isReady(String placementId) {
        return initialized && PLACEMENT.equals(placementId);
    }

    public static void show(final Activity activity, final String placementId) {
        TestAd.post(() -> {
            if (!isReady(placementId)) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " not ready");
                return;
            }
            listener.onUnityAdsStart(placementId);
            TestAd.show(activity, "Unity Ads " + placementId, completed ->
                    listener.onUnityAdsFinish(placementId, completed ? FinishState.COMPLETED : FinishState.SKIPPED));
        });
    }
}
