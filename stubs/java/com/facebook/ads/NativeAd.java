/*
 * Stand-in for the Facebook Audience Network SDK's native ad (com.facebook.ads): loadAd serves a test
 * ad for a non-empty placement id, its title, body, icon and cover URLs, call to action and social
 * context made from the placement id (onAdLoaded), and fails with a no-fill error otherwise (onError).
 * registerViewForInteraction makes the listed views report clicks (onAdClicked) and logs one
 * impression once the registered view is on screen (onLoggingImpression). Callbacks arrive on the
 * main looper; a destroyed ad sends none.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private static final String TAG = "FacebookNativeAd";
    private static final int NO_FILL = 1001;

    private final String mPlacementId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<View> mClickViews = new ArrayList<>();
    private AdListener mAdListener;
    private boolean mLoaded;
    private boolean mDestroyed;
    private boolean mImpressionLogged;
    private String mTitle;
    private String mBody;
    private Image mIcon;
    private Image mCover;
    private String mCallToAction;
    private String mSocialContext;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        Log.d(TAG, "loadAd " + mPlacementId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mAdListener == null) {
                    return;
                }
                if (mPlacementId == null || mPlacementId.isEmpty()) {
                    mAdListener.onError(NativeAd.this, new AdError(NO_FILL, "No fill: no placement id"));
                    return;
                }
                // Content is made from the placement id instead of fetched: floorMod keeps hash in
                // 0..999 even for a negative hashCode, so hash % 4 picks one of the four labels
                // and the like count runs from 100 to 1099.
                int hash = Math.floorMod(mPlacementId.hashCode(), 1000);
                mTitle = "Test ad for " + mPlacementId;
                mBody = "An Audience Network test ad served for the placement " + mPlacementId + ".";
                mIcon = new Image(assetUrl(mPlacementId, "icon.png").toString());
                mCover = new Image(assetUrl(mPlacementId, "cover.png").toString());
                mCallToAction = new String[] {"Learn More", "Install Now", "Play Game", "Shop Now"}[hash % 4];
                mSocialContext = (100 + hash) + " people like this";
                mLoaded = true;
                Log.d(TAG, "test ad loaded for " + mPlacementId);
                mAdListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void destroy() {
        unregisterView();
        mDestroyed = true;
        mAdListener = null;
    }

    public String getAdTitle() {
        return mTitle;
    }

    public String getAdBody() {
        return mBody;
    }

    public Image getAdIcon() {
        return mIcon;
    }

    public Image getAdCoverImage() {
        return mCover;
    }

    public String getAdCallToAction() {
        return mCallToAction;
    }

    public String getAdSocialContext() {
        return mSocialContext;
    }

    public void registerViewForInteraction(final View view, List<View> clickableViews) {
        if (!mLoaded || mDestroyed) {
            Log.w(TAG, "registerViewForInteraction: the ad is not loaded");
            return;
        }
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "test ad clicked for " + mPlacementId);
                    if (mAdListener != null) {
                        mAdListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            mClickViews.add(clickable);
        }
        // Whether the view is attached is checked only at registration, so a view attached later
        // never logs an impression, whereas the SDK watches the view's visibility.
        if (!mImpressionLogged && view.isAttachedToWindow()) {
            mImpressionLogged = true;
            Log.d(TAG, "impression logged for " + mPlacementId);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdListener != null) {
                        mAdListener.onLoggingImpression(NativeAd.this);
                    }
                }
            });
        }
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    private void unregisterView() {
        for (View clickable : mClickViews) {
            clickable.setOnClickListener(null);
            clickable.setClickable(false);
        }
        mClickViews.clear();
    }

    static Uri assetUrl(String placementId, String name) {
        // The .invalid host never resolves, so the icon, cover and AdChoices URLs built here load
        // nothing, unlike the SDK's real asset links.
        return Uri.parse("https://ads.test.invalid/facebook").buildUpon()
                .appendPath(placementId).appendPath(name).build();
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
