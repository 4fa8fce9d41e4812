/*
 * Stand-in for the Google Mobile Ads SDK's ad listener (com.google.android.gms.ads): every callback is
 * a no-op a listener may override. The stand-in ads call it on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
