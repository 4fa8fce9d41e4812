/*
 * Stand-in for the Google Mobile Ads SDK's app-install ad view (com.google.android.gms.ads.formats): a
 * FrameLayout the game lays over its own drawing of the ad; setNativeAd makes a click on the
 * call-to-action view set before it count as a click on the ad. Being put on and taken off the screen
 * is logged.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    private View mCallToActionView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        ad.registerClickView(mCallToActionView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("GoogleNativeAdView", "app-install ad view on screen at (" + getX() + ", " + getY() + "), "
                + getLayoutParams().width + "x" + getLayoutParams().height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("GoogleNativeAdView", "app-install ad view off screen");
    }
}
