/* Part of the engine stand-in: the native methods of GoogleNativeAdNativeInterface. */
package com.lorritix.engine;

import com.lorritix.ads.nativeads.GoogleNativeAdNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleNativeAdNativeInterface.class)
public class ShadowGoogleNativeAdNativeInterface {
    @Implementation
    protected static void nativeOnNativeAdLoaded(String headline, String body, String iconUrl, String imageUrl, String callToActionText, String isAppInstall, String adUnitId, String adId, String advertiserOrCategory, String rating) {
        Engine.record("GoogleNativeAdNativeInterface.nativeOnNativeAdLoaded", headline, body, iconUrl, imageUrl, callToActionText, isAppInstall, adUnitId, adId, advertiserOrCategory, rating);
    }
}
