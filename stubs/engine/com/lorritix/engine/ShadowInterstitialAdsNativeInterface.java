/* Part of the engine stand-in: the native methods of InterstitialAdsNativeInterface. */
package com.lorritix.engine;

import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InterstitialAdsNativeInterface.class)
public class ShadowInterstitialAdsNativeInterface {
    @Implementation
    protected static String nativeGetInterstitialPlacementId(String placementId) {
        Engine.record("InterstitialAdsNativeInterface.nativeGetInterstitialPlacementId", placementId);
        return Engine.get("interstitial." + placementId, "");
    }

    @Implementation
    protected static void nativeSetNetworkAdAvailable(String placementId, boolean available) {
        Engine.record("InterstitialAdsNativeInterface.nativeSetNetworkAdAvailable", placementId, available);
    }

    @Implementation
    protected static void nativeOnInterstitialClosed(String placementId) {
        Engine.record("InterstitialAdsNativeInterface.nativeOnInterstitialClosed", placementId);
    }
}
