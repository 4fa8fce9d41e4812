/*
 * Static entry points the game's native code calls to drive the ad helper, each forwarding to the
 * GoogleNativeAdHelper singleton, whose methods queue their work on the UI thread.
 * nativeOnNativeAdLoaded goes the other way, reporting each loaded ad to native code.
 */
package com.lorritix.ads.nativeads;

import com.lorritix.utils.Console;

public class GoogleNativeAdNativeInterface {
    public static void loadNativeAd(final String adUnitId) {
        Console.debug("GoogleNativeAdNativeInterface", "loadNativeAd");
        GoogleNativeAdHelper.getInstance().loadNativeAd(adUnitId);
    }

    public static void clearNativeAd(String adId) {
        GoogleNativeAdHelper.getInstance().clearNativeAd(adId);
    }

    public static void createAdView(String adId, float x, float y, float width, float height, boolean addToCanvas, float ctaX, float ctaY, float ctaWidth, float ctaHeight) {
        GoogleNativeAdHelper.getInstance().createAdView(adId, x, y, width, height, addToCanvas, ctaX, ctaY, ctaWidth, ctaHeight);
    }

    public static void addAdView() {
        GoogleNativeAdHelper.getInstance().addAdView();
    }

    public static void removeAdView() {
        GoogleNativeAdHelper.getInstance().removeAdView();
    }

    public static void clearAdView() {
        GoogleNativeAdHelper.getInstance().clearAdView();
    }

    /**
     * Implemented natively. isAppInstall carries "true" or "false" as text, and adId is the key to
     * pass back to createAdView and clearNativeAd.
     */
    public static native void nativeOnNativeAdLoaded(String headline, String body, String iconUrl, String imageUrl, String callToActionText, String isAppInstall, String adUnitId, String adId,String advertiserOrCategory,String rating);
}
