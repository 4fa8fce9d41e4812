/* Part of the engine stand-in: the native methods of FacebookAdsNativeInterface. */
package com.lorritix.engine;

import com.lorritix.facebook.FacebookAdsNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookAdsNativeInterface.class)
public class ShadowFacebookAdsNativeInterface {
    @Implementation
    protected static void nativeOnNativeAdLoaded(String adTitle, String adBody, String iconUrl, String coverUrl, String adCallToAction, String adSocialContext, String placementId, String adId) {
        Engine.record("FacebookAdsNativeInterface.nativeOnNativeAdLoaded", adTitle, adBody, iconUrl, coverUrl, adCallToAction, adSocialContext, placementId, adId);
    }
}
