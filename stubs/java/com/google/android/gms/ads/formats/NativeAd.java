/*
 * Stand-in for the Google Mobile Ads SDK's native ad (com.google.android.gms.ads.formats): the common
 * base of the two formats. Its image assets are URIs made from the ad unit id; a click on the view an
 * ad view registers reports the ad opened and the user leaving for the advertiser.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    private final String mAdUnitId;
    private final AdListener mAdListener;

    NativeAd(String adUnitId, AdListener listener) {
        mAdUnitId = adUnitId;
        mAdListener = listener;
    }

    void registerClickView(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GoogleNativeAd", "test ad clicked for " + mAdUnitId);
                mAdListener.onAdOpened();
                mAdListener.onAdLeftApplication();
            }
        });
    }

    static Image image(String adUnitId, String name) {
        return new Image(Uri.parse("https://ads.test.invalid/google").buildUpon()
                .appendPath(adUnitId).appendPath(name).build());
    }

    static List<Image> images(String adUnitId, NativeAdOptions options) {
        int count = (options != null && options.requestMultipleImages) ? 3 : 1;
        String orientation = (options != null && options.imageOrientation == NativeAdOptions.ORIENTATION_LANDSCAPE)
                ? "landscape" : "any";
        List<Image> images = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            images.add(image(adUnitId, "image" + i + "-" + orientation + ".png"));
        }
        return images;
    }

    static String pick(String adUnitId, String... choices) {
        return choices[Math.floorMod(adUnitId.hashCode(), choices.length)];
    }

    public static class Image {
        private final Uri mUri;

        Image(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
