/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk). After init it pushes
 * rewarded-video availability (a test ad for a non-empty app key); show opens the test ad (TestAd): opened, then rewarded if watched to the end, then closed,
 * or the show-failed callback when no ad is available. The ad stays available after a show.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.TestAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final String TAG = "IronSource";
    private static RewardedVideoListener listener;
    private static Activity activity;
    private static boolean available;

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user id " + userId);
    }

    /** The rewarded video is available for a non-empty app key. */
    public static void init(Activity initActivity, final String appKey) {
        activity = initActivity;
        available = false;
        TestAd.post(() -> {
            available = !appKey.isEmpty();
            Log.i(TAG, "init " + appKey + ", available " + available);
            listener.onRewardedVideoAvailabilityChanged(available);
        });
    }

    public static void showRewardedVideo() {
        TestAd.post(() -> {
            if (!available) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError("no rewarded video available"));
                return;
            }
            listener.onRewardedVideoAdOpened();
            // available stays true after a show here, whereas the SDK reports changes through
            // onRewardedVideoAvailabilityChanged as ads are used and reloaded.
            TestAd.show(activity, "ironSource rewarded video", completed -> {
                if (completed) {
                    listener.onRewardedVideoAdRewarded(new Placement());
                }
                listener.onRewardedVideoAdClosed();
            });
        });
    }

    /**
     * Only logged here, like onResume; the SDK ties its own pausing and resuming to the activity's
     * lifecycle.
     */
    public static void onPause(Activity pausedActivity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity resumedActivity) {
        Log.i(TAG, "onResume");
    }
}
