/*
 * Static entry points that forward interstitial load and show requests to the Google helper
 * singleton.
 */
package com.lorritix.ads.interstitials;

// Native methods
public class GoogleInterstitialNativeInterface {
    public static void requestInterstitial(String placementId) {
        GoogleInterstitialHelper.getInstance().loadAd(placementId);
    }

    public static boolean showInterstitial(String placementId) {
        return GoogleInterstitialHelper.getInstance().showInterstitial(placementId);
    }
}
