/*
 * Static entry points that native code calls. Each one passes its arguments unchanged to the
 * FacebookAdsHelper singleton. nativeOnNativeAdLoaded goes the other way: the helper calls it when
 * an ad loads, with the id that native code later passes to createAdView and clearNativeAd.
 */
package com.lorritix.facebook;

public class FacebookAdsNativeInterface
{
    public static native void nativeOnNativeAdLoaded(String adTitle, String adBody, String iconUrl, String coverUrl,String adCallToAction, String adSocialContext, String placementId, String adId);

    public static void loadNativeAd(String placementId)
    {
        FacebookAdsHelper.getInstance().loadNativeAd(placementId);
    }


    public static void clearNativeAd(String adId)
    {
        FacebookAdsHelper.getInstance().clearNativeAd(adId);
    }

    public static void createAdView(String adId, float offsetX, float offsetY, float sizeX, float sizeY, boolean addOnCreate, float adOffsetX, float adOffsetY, float adSizeX, float adSizeY, float choicesOffsetX, float choicesOffsetY, float choicesSizeX, float choicesSizeY)
    {
        FacebookAdsHelper.getInstance().createAdView(adId, offsetX, offsetY, sizeX, sizeY, addOnCreate, adOffsetX, adOffsetY, adSizeX, adSizeY, choicesOffsetX, choicesOffsetY, choicesSizeX, choicesSizeY);
    }

    public static void addAdView()
    {
        FacebookAdsHelper.getInstance().addAdView();
    }

    public static void removeAdView()
    {
        FacebookAdsHelper.getInstance().removeAdView();
    }

    public static void clearAdView()
    {
        FacebookAdsHelper.getInstance().clearAdView();
    }
}
