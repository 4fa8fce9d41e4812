/*
 * Stand-in for the Google Mobile Ads SDK's native ad loader (com.google.android.gms.ads): loadAd
 * serves one test native ad for a non-empty ad unit id, its assets made from the unit id, to the
 * format listener given: with both formats requested, the unit id's hash picks the format (even: app
 * install, odd: content). An empty unit id, or no format requested, fails through the AdListener with
 * an invalid-request error code. Callbacks arrive on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private static final String TAG = "GoogleAdLoader";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String mAdUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener mContentListener;
    private final AdListener mAdListener;
    private final NativeAdOptions mOptions;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mAppInstallListener = builder.mAppInstallListener;
        mContentListener = builder.mContentListener;
        mAdListener = builder.mAdListener != null ? builder.mAdListener : new AdListener() { };
        mOptions = builder.mOptions;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A valid request never fails here, e.g. for no fill, as the SDK's loads from the
                // network can.
                if (mAdUnitId == null || mAdUnitId.isEmpty()
                        || (mAppInstallListener == null && mContentListener == null)) {
                    Log.d(TAG, "no ad unit id or no format: invalid request");
                    mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                } else if (mAppInstallListener != null
                        && (mContentListener == null || Math.floorMod(mAdUnitId.hashCode(), 2) == 0)) {
                    Log.d(TAG, "app-install test ad loaded for " + mAdUnitId);
                    mAppInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(mAdUnitId, mOptions, mAdListener) { });
                } else {
                    Log.d(TAG, "content test ad loaded for " + mAdUnitId);
                    mContentListener.onContentAdLoaded(new NativeContentAd(mAdUnitId, mOptions, mAdListener) { });
                }
            }
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;
        private AdListener mAdListener;
        private NativeAdOptions mOptions;

        public Builder(Context context, String adUnitId) {
            // The context is dropped, while the SDK's builder keeps it to load with.
            mAdUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            mOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
