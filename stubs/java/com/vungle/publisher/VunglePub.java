/*
 * Stand-in for Vungle's publisher SDK (com.vungle.publisher). init succeeds for a non-empty app id
 * and non-empty placement ids, and then pushes each placement's test ad (TestAd) available; it stays
 * available after a play. An empty id fails init through onFailure. playAd: ad start, then ad end
 * (successful and completed if watched to the end, neither if closed early), or onUnableToPlayAd for
 * a placement that is not playable.
 */
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

import com.google.ads.mediation.TestAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VunglePub {
    private static final String TAG = "VunglePub";
    private static VunglePub instance;
    private Context context;
    private List<String> placements = Collections.emptyList();
    private VungleAdEventListener[] listeners = {};

    public static VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void init(Context initContext, final String appId, final String[] placementIds,
            final VungleInitListener listener) {
        context = initContext;
        placements = Collections.emptyList();
        TestAd.post(() -> {
            Log.i(TAG, "init " + appId + " " + Arrays.toString(placementIds));
            if (appId.isEmpty() || Arrays.asList(placementIds).contains("")) {
                Log.w(TAG, "init failed: an empty app id or placement id");
                listener.onFailure(new IllegalArgumentException("empty app id or placement id"));
                return;
            }
            placements = Arrays.asList(placementIds);
            listener.onSuccess();
            for (String placement : placements) {
                for (VungleAdEventListener eventListener : listeners) {
                    eventListener.onAdAvailabilityUpdate(placement, true);
                }
            }
        });
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners = eventListeners;
    }

    public boolean isAdPlayable(String placementId) {
        return placements.contains(placementId);
    }

    /**
     * config is ignored here, whereas Vungle applies its options to the play.
     */
    public void playAd(final String placementId, AdConfig config) {
        TestAd.post(() -> {
            boolean playable = isAdPlayable(placementId);
            for (VungleAdEventListener listener : listeners) {
                if (playable) {
                    listener.onAdStart(placementId);
                } else {
                    listener.onUnableToPlayAd(placementId, "placement not playable");
                }
            }
            if (playable) {
                TestAd.show(context, "Vungle " + placementId, completed -> {
                    for (VungleAdEventListener listener : listeners) {
                        listener.onAdEnd(placementId, completed, completed);
                    }
                });
            }
        });
    }

    /**
     * onPause and onResume only log here, unlike Vungle, which pauses and resumes the SDK with the
     * activity.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }
}
