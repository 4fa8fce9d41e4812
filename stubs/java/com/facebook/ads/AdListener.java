/*
 * Stand-in for the Facebook Audience Network SDK's ad listener (com.facebook.ads): load, error, click
 * and impression callbacks, called on the main looper.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
