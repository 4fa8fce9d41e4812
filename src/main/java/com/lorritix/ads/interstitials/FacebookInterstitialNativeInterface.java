/*
 * Static entry points that forward interstitial load and show requests to the Facebook helper
 * singleton.
 */
package com.lorritix.ads.interstitials;

// Native methods
public class FacebookInterstitialNativeInterface {
    public static void requestInterstitial(String placementId) {
        FacebookInterstitialHelper.getInstance().loadAd(placementId);
    }

    public static boolean showInterstitial(String placementId) {
        return FacebookInterstitialHelper.getInstance().showInterstitial(placementId);
    }
}
