/*
 * Wraps the BridaNo rewarded-video SDK in a lazily created singleton that is also the SDK's
 * callback receiver. onCreate runs init once, and onStart and onStop are forwarded to the SDK.
 * playAd maps a placement tag to an SDK placement id through native code and starts a video only
 * when one is available. Campaign updates send availability for the "bridano_1" key to native code
 * on the GL thread. When a video view ends, the rewarded flag is set on a success status and the
 * end of the video is reported.
 */
package com.lorritix.ads;

import android.os.Bundle;

import com.lorritix.utils.Console;
import com.bridano.sdkandroid.BridaNo;
import com.bridano.sdkandroid.core.BridaNoBase;
import com.bridano.sdkandroid.core.interfaces.BridaNoCallBack;

import java.util.ConcurrentModificationException;
import java.util.HashMap;

/**
 * Wraps the BridaNo SDK as a single instance that receives its own callbacks.
 */
public class BridaNoAdHelper extends BaseAdNetworkHelper implements BridaNoCallBack {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static BridaNoAdHelper instance = null;

    /**
     * App id passed to the SDK in init.
     */
    private static String appId = "YOUR_BRIDANO_APP_ID";
    /**
     * SDK handle, fetched once when the helper is constructed.
     */
    private final BridaNo bridaNo = BridaNo.getInstance();

    // Get instance
    public static BridaNoAdHelper getInstance() {
        if (BridaNoAdHelper.instance == null) {
            BridaNoAdHelper.instance = new BridaNoAdHelper();
        }

        return BridaNoAdHelper.instance;
    }

    @Override
    public void init() {
        // Guards against a second SDK init when onCreate runs again; the flag is set right after
        // the init call, not from an SDK callback.
        if (!initialized.get()) {
            Console.debug("BridaNoAdHelper", "initialize");

            // Passing this makes the callback methods below receive the SDK's campaign and view
            // events.
            bridaNo.init(activity, appId, this);

            initialized.set(true);
        }
    }

    @Override
    public boolean playAd(String placementTag) {
        Console.debug("BridaNoAdHelper", "playVideoAd");

        try {
            // Native code maps the game's placement tag to the SDK placement id.
            String adID = AdNativeInterface.nativeGetPlacementIdForPlayerProfile(placementTag);
            if (bridaNo.videoIsAvailableForPlacement(adID)) {
                this.playing.set(true);
                bridaNo.playAdForPlacement(activity, adID, -1);
            }
        }
        catch (ConcurrentModificationException e) {
            // If the SDK throws a ConcurrentModificationException, the play is treated as not
            // started and false is returned.
            this.playing.set(false);
        }

        // When no video is available, this method leaves the flag alone, so the flag's earlier
        // value is returned.
        return this.playing.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised from onCreate, when the activity it needs is available.
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        bridaNo.onStart();
    }
    //-------------------------------------------------------------------------
    @Override
	public void onStop() {
		super.onStop();
		bridaNo.onStop();
	}

    //-------------------------------------------------------------------------
    // BridaNo callback functions.
    //-------------------------------------------------------------------------
    @Override
    public void bridaNoCampaignsUpdate() {
        // The availability check runs later on the GL thread, so the catch is there with it.
        Console.debug("BridaNoAdHelper", "bridaNoCampaignsUpdate");
        // The availability check and the native setter both run inside this runnable on the GL
        // thread.
        runOnGlThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    // Availability is always reported for the fixed "bridano_1" key, resolved to
                    // the player's placement.
                    String adID = AdNativeInterface.nativeGetPlacementIdForPlayerProfile("bridano_1");
                    AdNativeInterface.nativeSetNetworkAvailability("bridano_1", bridaNo.videoIsAvailableForPlacement(adID));
                }
                catch (ConcurrentModificationException e) {
                    AdNativeInterface.nativeSetNetworkAvailability("bridano_1", false);
                }
            }
        });
    }
    //-------------------------------------------------------------------------
    @Override
    public void bridaNoViewWillAppear() {
    }

    //-------------------------------------------------------------------------
    @Override
    public void bridaNoViewDidDisappearWithViewInformation(HashMap<BridaNoBase.VCData, String> viewInformation) {
        // The status string is converted to the enum with valueOf, which throws if the entry is
        // missing or holds an unknown name.
        if (BridaNoBase.VCStatusCode.valueOf(viewInformation.get(BridaNoBase.VCData.VC_DATA_STATUS_CODE)) == BridaNoBase.VCStatusCode.VC_STATUS_CODE_SUCCESS) {
            rewarded.set(true);
        }
        // Called for every finished view, rewarded or not; rewarded is only ever set to true here,
        // never cleared.
        notifyVideoEnd();
    }

    //-------------------------------------------------------------------------
    @Override
    public void bridaNoDidValidateView(HashMap<BridaNoBase.VCData, String> viewInformation) {
    }
}
