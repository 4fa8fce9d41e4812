/*
 * Stand-in for the Google Mobile Ads SDK's native ad views (com.google.android.gms.ads.formats): a
 * FrameLayout the game lays over its own drawing of the ad; setNativeAd makes a click on the
 * call-to-action view set before it count as a click on the ad. Being put on and taken off the screen
 * is logged.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

abstract class NativeAdView extends FrameLayout {
    private final String mKind;
    private View mCallToActionView;

    NativeAdView(Context context, String kind) {
        super(context);
        mKind = kind;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    /**
     * Only the call-to-action view gets a click listener here, and no impression is recorded; the
     * SDK's native ad view tracks clicks on its registered asset views and records impressions
     * itself.
     */
    public void setNativeAd(NativeAd ad) {
        ad.registerClickView(mCallToActionView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("GoogleNativeAdView", mKind + " ad view on screen at (" + getX() + ", " + getY() + "), "
                + getLayoutParams().width + "x" + getLayoutParams().height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("GoogleNativeAdView", mKind + " ad view off screen");
    }
}
