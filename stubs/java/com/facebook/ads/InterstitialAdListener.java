/*
 * Stand-in for the Facebook Audience Network SDK's interstitial listener (com.facebook.ads): the ad
 * listener's callbacks plus the interstitial being displayed and dismissed.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
