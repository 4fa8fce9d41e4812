/*
 * Stand-in for the Google Mobile Ads SDK's app-install native ad (com.google.android.gms.ads.formats):
 * a test app's headline, body, icon, images, call to action and star rating (3.0 to 5.0), all made
 * from the ad unit id.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {
    private final CharSequence mHeadline;
    private final CharSequence mBody;
    private final Image mIcon;
    private final List<Image> mImages;
    private final CharSequence mCallToAction;
    private final Double mStarRating;

    protected NativeAppInstallAd(String adUnitId, NativeAdOptions options, AdListener listener) {
        super(adUnitId, listener);
        mHeadline = "Test app for " + adUnitId;
        mBody = "An app-install test ad served for the ad unit " + adUnitId + ".";
        mIcon = image(adUnitId, "icon.png");
        mImages = images(adUnitId, options);
        mCallToAction = pick(adUnitId, "Install", "Install now", "Get", "Play now");
        // Always 3.0 to 5.0 here: floorMod gives 0 to 20, plus 30, over 10, so 17 gives 4.7. The
        // SDK's rating can be null when the ad has none.
        mStarRating = (30 + Math.floorMod(adUnitId.hashCode(), 21)) / 10.0;
    }

    public CharSequence getHeadline() {
        return mHeadline;
    }

    public CharSequence getBody() {
        return mBody;
    }

    public Image getIcon() {
        return mIcon;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public CharSequence getCallToAction() {
        return mCallToAction;
    }

    public Double getStarRating() {
        return mStarRating;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
