/*
 * Declares native functions that map placement tags to ad unit ids and receive interstitial
 * availability and close events.
 */
package com.lorritix.ads.interstitials;

public class InterstitialAdsNativeInterface {
    public static native String nativeGetInterstitialPlacementId(String placementId);
    public static native void   nativeSetNetworkAdAvailable(String placementId, boolean available);
    public static native void   nativeOnInterstitialClosed(String placementId);
}
