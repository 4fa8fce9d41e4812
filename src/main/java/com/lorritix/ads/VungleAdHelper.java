/*
 * Adapts the Vungle publisher SDK as a singleton that receives its own ad events. init runs once
 * and registers a single placement, resolved from the "vungle_1" key. The initialized flag is set
 * only by the SDK's success callback. playAd plays that same placement whenever it is playable.
 * Availability updates go to native code on the GL thread under "vungle_1", and the end of an ad
 * sets the reward for a successful view and reports the video end.
 */
package com.lorritix.ads;

import android.os.Bundle;

import com.lorritix.utils.Console;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

public class VungleAdHelper extends BaseAdNetworkHelper implements VungleAdEventListener {
    private static VungleAdHelper instance = null;

    /**
     * App id passed to the SDK in init.
     */
    private static String appId = "YOUR_VUNGLE_APP_ID";

    // Get instance
    public static VungleAdHelper getInstance() {
        if (VungleAdHelper.instance == null) {
            VungleAdHelper.instance = new VungleAdHelper();
        }

        return VungleAdHelper.instance;
    }

    /**
     * SDK handle, fetched once when the helper is constructed.
     */
    final VunglePub vunglePub = VunglePub.getInstance();

    @Override
    public void init() {
        // The flag is set only in onSuccess, so after a failed or unfinished init a later call
        // starts init again.
        if (!initialized.get()) {
            Console.debug("VungleAdHelper", "initialize");
            String adID = AdNativeInterface.nativeGetPlacementIdForPlayerProfile("vungle_1");
            // The SDK is given exactly one placement: the id resolved from "vungle_1".
            vunglePub.init(activity, appId, new String[]{adID}, new VungleInitListener() {
                @Override
                public void onSuccess() {
                    initialized.set(true);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Console.debug("VungleAdHelper", "init failed: " + throwable);
                }
            });

            // setup for ad callbacks from Vungle
            vunglePub.clearAndSetEventListeners(this);
        }
    }

    @Override
    public boolean playAd(String placementId) {
        Console.debug("VungleAdHelper", "playVideoAd");

        // The placementId argument is not used; the "vungle_1" placement is always resolved.
        String adID = AdNativeInterface.nativeGetPlacementIdForPlayerProfile("vungle_1");
        if (vunglePub.isAdPlayable(adID)) {
            // An AdConfig with its default settings.
            AdConfig overrideConfig = new AdConfig();
            vunglePub.playAd(adID, overrideConfig);
            // Returns true once play is requested; this helper does not touch the playing flag.
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        vunglePub.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        vunglePub.onResume();
    }


    @Override
    public void onAdEnd(final String adID, boolean wasSuccessfulView, boolean isCompletedView) {
        // The reward is granted on a successful view, even if the view was not completed; a false
        // result leaves the flag unchanged.
        if (wasSuccessfulView) {
            // The user viewed the ad adequately, allow for reward
            rewarded.set(true);
        }

        // Called directly on the SDK callback thread for every ad end, not posted to the GL
        // thread.
        notifyVideoEnd();
    }

    @Override
    public void onAdStart(String adID) {

    }

    @Override
    public void onUnableToPlayAd(String adID, String reason) {

    }

    @Override
    public void onAdAvailabilityUpdate(final String adID, final boolean isAdAvailable) {
        runOnGlThread(new Runnable() {
            @Override
            public void run()
            {
                // The adID argument is ignored; availability is always reported under the
                // "vungle_1" key.
                AdNativeInterface.nativeSetNetworkAvailability("vungle_1", isAdAvailable);
            }
        });
    }
}
