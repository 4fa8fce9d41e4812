/*
 * Adapts Unity Ads rewarded video to the shared ad helper base as a singleton that listens to its
 * own SDK events. playAd shows a placement only when Unity reports it ready. The ready callback
 * maps the Unity placement back to a game tag and marks that tag available on the GL thread. Start
 * clears the reward flag, finish sets it only for a completed view and then reports the video end
 * on the GL thread, and an error clears it.
 */
package com.lorritix.ads;

import com.lorritix.utils.Console;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityVideoAdHelper extends BaseAdNetworkHelper implements IUnityAdsListener {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UnityVideoAdHelper instance = null;

    // Get instance
    public static UnityVideoAdHelper getInstance() {
        if (UnityVideoAdHelper.instance == null) {
            UnityVideoAdHelper.instance = new UnityVideoAdHelper();
        }

        return UnityVideoAdHelper.instance;
    }

    @Override
    public void init() {
        Console.debug("UnityVideoAdHelper", "initialize");

        // Initialize Unity ads engine.
        UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", getInstance(), false);

        initialized.set(true);
    }

    @Override
    public boolean playAd(final String placementTag) {
        Console.debug("UnityVideoAdHelper", "playVideoAd");

        final String adID;
        adID = AdNativeInterface.nativeGetPlacementIdForPlayerProfile(placementTag);
        // Shows the video only when Unity reports the placement ready; otherwise no show is
        // requested.
        if (UnityAds.isReady(adID)) {
            playing.set(true);
            UnityAds.show(activity, adID);
        }

        // If the placement is not ready, the flag is left as it was, so its earlier value is
        // returned.
        return playing.get();
    }

    //-------------------------------------------------------------------------
    @Override
    public void onUnityAdsReady(final String placementId) {
        Console.debug("UnityVideoAdHelper", "unityAdsReady for placementId " + placementId);
        final String unityTag = "unity";
        // Reverse lookup under the "unity" network tag; an empty result means the placement maps
        // to no game tag, and nothing is reported.
        final String tag = AdNativeInterface.nativeGetTagForVideoPlacementId(placementId, unityTag);

        if (!tag.isEmpty())
        {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    AdNativeInterface.nativeSetNetworkAvailability(tag, true);
                }
            });
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void onUnityAdsStart(String placementId) {
        Console.debug("UnityVideoAdHelper", "unityAdsDidStart for placementId" + placementId);
        // Clears any reward left over from an earlier view before this one can finish.
        rewarded.set(false);
    }

    //-------------------------------------------------------------------------
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        Console.debug("UnityVideoAdHelper", "unityAdsDidFinish for placementId " + placementId + " - completed: " + ((result == UnityAds.FinishState.COMPLETED) ? "YES" : "NO"));
        // Only COMPLETED grants the reward; any other finish state sets it to false.
        rewarded.set(result == UnityAds.FinishState.COMPLETED);

        // Notify the end of the video on the GL thread
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                notifyVideoEnd();
            }
        });
    }

    //-------------------------------------------------------------------------
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        Console.debug("UnityVideoAdHelper", "unityAdsDidError code: " + error + " - message: " + message);
        // Errors clear the reward but do not report a video end.
        rewarded.set(false);
    }
}
