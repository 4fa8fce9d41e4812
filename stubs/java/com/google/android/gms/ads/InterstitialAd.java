/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (com.google.android.gms.ads): loadAd serves a
 * test ad for a non-empty ad unit id (onAdLoaded) and fails with an invalid-request error code
 * otherwise (onAdFailedToLoad). show() puts the test ad up as a dialog over the activity
 * (onAdOpened); closing it (its Close button or Back) ends the ad (onAdClosed). A shown ad is used
 * up. Callbacks arrive on the main looper.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "GoogleInterstitialAd";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        // The id can be set again here, while the SDK's InterstitialAd throws
        // IllegalStateException on a second set.
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId + " " + request);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing id is reported through onAdFailedToLoad here, while the SDK's loadAd
                // throws IllegalStateException when no ad unit id is set.
                if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                    Log.d(TAG, "no ad unit id: invalid request");
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                mLoaded = true;
                Log.d(TAG, "test ad loaded for " + mAdUnitId);
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            Log.w(TAG, "show: the interstitial has not loaded");
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("Test Ad")
                        .setMessage("Interstitial test ad for " + mAdUnitId)
                        .setPositiveButton("Close", null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        Log.d(TAG, "test ad closed for " + mAdUnitId);
                        if (mAdListener != null) {
                            mAdListener.onAdClosed();
                        }
                    }
                });
                dialog.show();
                Log.d(TAG, "test ad shown for " + mAdUnitId);
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                }
            }
        });
    }
}
