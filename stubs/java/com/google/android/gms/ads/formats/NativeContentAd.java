/*
 * Stand-in for the Google Mobile Ads SDK's content native ad (com.google.android.gms.ads.formats): a
 * test article's headline, body, logo, images, call to action and advertiser, all made from the ad
 * unit id.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    private final CharSequence mHeadline;
    private final CharSequence mBody;
    private final Image mLogo;
    private final List<Image> mImages;
    private final CharSequence mCallToAction;
    private final CharSequence mAdvertiser;

    protected NativeContentAd(String adUnitId, NativeAdOptions options, AdListener listener) {
        super(adUnitId, listener);
        mHeadline = "Test article for " + adUnitId;
        mBody = "A content test ad served for the ad unit " + adUnitId + ".";
        // Every ad here has a logo, whereas the SDK's getLogo can return null when the ad carries
        // none.
        mLogo = image(adUnitId, "logo.png");
        mImages = images(adUnitId, options);
        mCallToAction = pick(adUnitId, "Learn more", "Read more", "Visit site", "Open");
        mAdvertiser = "Test advertiser of " + adUnitId;
    }

    public CharSequence getHeadline() {
        return mHeadline;
    }

    public CharSequence getBody() {
        return mBody;
    }

    public Image getLogo() {
        return mLogo;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public CharSequence getCallToAction() {
        return mCallToAction;
    }

    public CharSequence getAdvertiser() {
        return mAdvertiser;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
