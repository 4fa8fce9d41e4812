/*
 * Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk), names obfuscated as the
 * game calls them. After init it pushes rewarded-video availability (a test ad for a non-empty app
 * key); show opens the test ad (TestAd): opened, then rewarded if watched to the end, then closed,
 * or the show-failed callback when no ad is available. The ad stays available after a show.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.TestAd;
import com.ironsource.mediationsdk.logger.b;
import com.ironsource.mediationsdk.model.k;
import com.ironsource.mediationsdk.sdk.w;

public class IronSource {
    private static final String TAG = "IronSource";
    private static w listener;
    private static Activity activity;
    private static boolean available;

    /** Sets the rewarded-video listener. */
    public static void a(w rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /** Sets the user id. */
    public static void a(String userId) {
        Log.i(TAG, "user id " + userId);
    }

    /** Init: the rewarded video is available for a non-empty app key. */
    public static void a(Activity initActivity, final String appKey) {
        activity = initActivity;
        available = false;
        TestAd.post(() -> {
            available = !appKey.isEmpty();
            Log.i(TAG, "init " + appKey + ", available " + available);
            listener.b(available);
        });
    }

    /** Shows the rewarded video. */
    public static void a() {
        TestAd.post(() -> {
            if (!available) {
                listener.e(new b("no rewarded video available"));
                return;
            }
            listener.h();
            TestAd.show(activity, "ironSource rewarded video", completed -> {
                if (completed) {
                    listener.a(new k());
                }
                listener.i();
            });
        });
    }

    /** onPause. */
    public static void b(Activity pausedActivity) {
        Log.i(TAG, "onPause");
    }

    /** onResume. */
    public static void a(Activity resumedActivity) {
        Log.i(TAG, "onResume");
    }
}
