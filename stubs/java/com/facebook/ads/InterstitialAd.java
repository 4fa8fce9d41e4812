/*
 * Stand-in for the Facebook Audience Network SDK's interstitial (com.facebook.ads): loadAd serves a
 * test ad for a non-empty placement id (onAdLoaded) and fails with a no-fill error otherwise
 * (onError). show() puts the test ad up as a dialog over the activity (onInterstitialDisplayed,
 * onLoggingImpression); closing it (its Close button or Back) dismisses it (onInterstitialDismissed).
 * A shown ad is used up. Callbacks arrive on the main looper.
 */
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "FacebookInterstitialAd";
    private static final int NO_FILL = 1001;

    private final Context mContext;
    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        Log.d(TAG, "loadAd " + mPlacementId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // No request goes out here, unlike the SDK, whose load asks the ad network and can
                // fail with no fill even for a valid id.
                if (mPlacementId == null || mPlacementId.isEmpty()) {
                    if (mAdListener != null) {
                        mAdListener.onError(InterstitialAd.this, new AdError(NO_FILL, "No fill: no placement id"));
                    }
                    return;
                }
                mLoaded = true;
                Log.d(TAG, "test ad loaded for " + mPlacementId);
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            Log.w(TAG, "show: the interstitial has not loaded");
            return false;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An alert dialog takes the place of the SDK's full-screen interstitial.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("Test Ad")
                        .setMessage("Audience Network interstitial test ad for " + mPlacementId)
                        .setPositiveButton("Close", null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        Log.d(TAG, "test ad dismissed for " + mPlacementId);
                        if (mAdListener != null) {
                            mAdListener.onInterstitialDismissed(InterstitialAd.this);
                        }
                    }
                });
                dialog.show();
                Log.d(TAG, "test ad displayed for " + mPlacementId);
                if (mAdListener != null) {
                    mAdListener.onInterstitialDisplayed(InterstitialAd.this);
                    mAdListener.onLoggingImpression(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
