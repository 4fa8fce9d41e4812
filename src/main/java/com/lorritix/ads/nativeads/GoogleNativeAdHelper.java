/*
 * Loads native ads through the Google Mobile Ads AdLoader and keeps each loaded ad in a map under
 * a numeric string key. It passes the ad's text and image URLs to the game's native code through
 * GoogleNativeAdNativeInterface.nativeOnNativeAdLoaded on the GL thread. The game later passes
 * that key back to createAdView, which builds an ad view whose only child is a transparent,
 * text-free call-to-action button at given coordinates, so the game draws the ad itself while taps
 * on that area reach the SDK. One container and currentAdId are shared by createAdView, addAdView,
 * removeAdView and clearAdView, which all do their work on the UI thread, so only one ad view is
 * managed at a time.
 */
package com.lorritix.ads.nativeads;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.utils.Console;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoogleNativeAdHelper extends BaseHelper {
    /**
     * Key of the ad the last createAdView call asked for; addAdView looks the ad up by it and
     * clearAdView resets it to null.
     */
    private String currentAdId;
    /**
     * This layout will mirror the element of the actual native ad
     */
    private ViewGroup adContainer;
    /**
     * Loaded ads by the key storeNativeAd returned; entries leave only through clearNativeAd, so
     * the game has to clear each key it no longer needs.
     */
    private HashMap<String, NativeAd> nativeAds;
    /**
     * Set by the constructor, so the most recently constructed helper is the one getInstance
     * returns, even if it was created directly rather than through getInstance.
     */
    private static GoogleNativeAdHelper instance;
    /**
     * Static, so keys keep counting up across instances within a process rather than restarting.
     */
    private static int adCounter = 0;

    public GoogleNativeAdHelper() {
        instance = this;
        nativeAds = new HashMap<String, NativeAd>();
    }

    /**
     * Returns the helper the constructor registered, creating one only when none exists yet.
     */
    public static GoogleNativeAdHelper getInstance() {
        if (instance == null) {
            instance = new GoogleNativeAdHelper();
        }

        return instance;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The counter is incremented before use, so keys start at "1"; e.g. with adCounter at 4 the ad
     * is stored under "5" and "5" is returned.
     */
    public String storeNativeAd(NativeAd nativeAd) {
        adCounter++;
        nativeAds.put(String.valueOf(adCounter), nativeAd);
        return String.valueOf(adCounter);
    }

    /**
     * Returns null for a key never stored or already cleared, and callers treat null as a missing
     * ad.
     */
    public NativeAd getNativeAd(final String adId) {
        return nativeAds.get(adId);
    }

    /**
     * Removing a key that is absent does nothing, so clearing the same key twice has no effect.
     */
    private void removeNativeAd(final String adId) {
        if (getNativeAd(adId) != null)
            nativeAds.remove(adId);
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Builds and starts a loader on the UI thread that accepts both app-install and content
     * formats for the given unit. Whichever format arrives is forwarded, with the unit id, to the
     * matching notify method. A failed load is only logged, so the game gets no callback in that
     * case.
     */
    public void loadNativeAd(final String adUnitId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdLoader.Builder builder = new AdLoader.Builder(
                        Cocos2dxActivity.getContext(),
                        adUnitId);
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        GoogleNativeAdHelper.getInstance().notifyAppInstallAdLoaded(nativeAppInstallAd, adUnitId);
                    }
                });
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        GoogleNativeAdHelper.getInstance().notifyContentAdLoaded(nativeContentAd, adUnitId);
                    }
                });
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        Console.debug("GoogleNativeAdHelper", "onAdFailedToLoad");
                    }
                });

                // Asks for a single landscape image and for image URLs rather than downloaded
                // images, since the notify methods use only each image's URI.
                builder.withNativeAdOptions(new NativeAdOptions.Builder()

                        .setRequestMultipleImages(false)
                        .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                        .setReturnUrlsForImageAssets(true)
                        .build());

                AdLoader adLoader = builder.build();
                AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("FE649597ACD838A7830EF7291485778B")
                    .build();
                adLoader.loadAd(adRequest);
            }
        });
    }

    /**
     * Drops the stored ad on the UI thread, queued after any view work already posted there. A
     * view already built for this key is not removed by this call; clearAdView does that.
     */
    public void clearNativeAd(final String adId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Console.debug("GoogleNativeAdHelper", "clearNativeAd "+adId);
                removeNativeAd(adId);
            }
        });
    }

    /**
     * Turns an app-install ad into strings for the game: a missing headline, body, icon or call to
     * action becomes "", and the image is the first image's URI, or "" when there are none. The ad
     * is stored before the GL-thread callback is queued, so the key it passes is already valid.
     * The sixth argument "true" marks the app-install format, and the advertiser slot is sent
     * empty.
     */
    public void notifyAppInstallAdLoaded(NativeAd nativeAppInstallAd, final String adUnitId) {
        Console.debug("GoogleNativeAdHelper", "onAppInstallAdLoaded");
        final NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAppInstallAd;
        final String headline = appInstallAd.getHeadline() != null ? appInstallAd.getHeadline().toString() : "";
        final String body = appInstallAd.getBody() != null ? appInstallAd.getBody().toString() : "";
        final String icon = appInstallAd.getIcon() != null && appInstallAd.getIcon().getUri() != null ? appInstallAd.getIcon().getUri().toString() : "";
        final String image = appInstallAd.getImages().size() > 0 ? appInstallAd.getImages().get(0).getUri().toString() : "";
        final String cta = appInstallAd.getCallToAction() != null ? appInstallAd.getCallToAction().toString() : "";
        final String adId = storeNativeAd(appInstallAd);
        // A missing rating is sent as "0"; the rating is a Double, so 4.5 arrives as "4.5".
        final String starRating = appInstallAd.getStarRating() != null ? appInstallAd.getStarRating().toString() : "0";
        runOnGlThread(new Runnable() {
            public void run() {
                GoogleNativeAdNativeInterface.nativeOnNativeAdLoaded(headline, body, icon, image, cta,"true", adUnitId, adId,"",starRating);
            }
        });
    }

    /**
     * Works like notifyAppInstallAdLoaded for content ads, with three differences. The logo URI
     * fills the icon slot and "false" is the format flag. The advertiser fills the slot the
     * app-install path leaves empty, and the rating slot is sent as "".
     */
    public void notifyContentAdLoaded(NativeAd nativeContentAd, final String adUnitId) {
        Console.debug("GoogleNativeAdHelper", "onContentAdLoad");
        final NativeContentAd contentAd = (NativeContentAd) nativeContentAd;
        final String headline = contentAd.getHeadline() != null ? contentAd.getHeadline().toString() : "";
        final String body = contentAd.getBody() != null ? contentAd.getBody().toString() : "";
        final String logo = contentAd.getLogo() != null && contentAd.getLogo().getUri() != null ? contentAd.getLogo().getUri().toString() : "";
        final String image = contentAd.getImages().size() > 0 ? contentAd.getImages().get(0).getUri().toString() : "";
        final String cta = contentAd.getCallToAction() != null ? contentAd.getCallToAction().toString() : "";
        final String adId = storeNativeAd(contentAd);
        final String advertiser = contentAd.getAdvertiser() != null ? contentAd.getAdvertiser().toString() : "";
        runOnGlThread(new Runnable() {
            public void run() {
                GoogleNativeAdNativeInterface.nativeOnNativeAdLoaded(headline, body, logo, image, cta, "false", adUnitId, adId,advertiser, "");
            }
        });
    }

    /**
     * Builds a view for the stored ad on the UI thread: a container of the ad's format, width by
     * height at (x, y), holding a transparent button of ctaWidth by ctaHeight at (ctaX, ctaY)
     * registered as the call-to-action view. The button is the container's child, so ctaX and ctaY
     * are offsets inside the container. Sizes are rounded to whole pixels, e.g. a width of 319.6
     * becomes 320. The new container is put on screen now only if addToCanvas is true; otherwise
     * addAdView does it later.
     */
    public void createAdView(final String adId, final float x, final float y, final float width, final float height, final boolean addToCanvas, final float ctaX, final float ctaY, final float ctaWidth, final float ctaHeight) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set even when the key is unknown, so a following addAdView finds no ad and adds
                // nothing.
                currentAdId = adId;
                NativeAd nativeAd = getNativeAd(currentAdId);
                Console.debug("GoogleNativeAdHelper", "createAdView");
                if (nativeAd != null) {
                    FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(Math.round(width), Math.round(height));
                    // clean first
                    ViewGroup oldContainer = getInstance().getAdContainer();
                    // The old container is detached before it is replaced, because after
                    // setAdContainer this helper no longer holds it and could not take it off the
                    // screen.
                    if (oldContainer != null) {
                        getInstance().getActivity().getFrameLayout().removeView(oldContainer);
                    }
                    Button adCTA = new Button(getInstance().getActivity());
                    adCTA.setText("");
                    adCTA.setX(ctaX);
                    adCTA.setY(ctaY);
                    adCTA.setVisibility(View.VISIBLE);
                    adCTA.setBackgroundColor(Color.TRANSPARENT);
                    adCTA.setLayoutParams(new FrameLayout.LayoutParams(Math.round(ctaWidth), Math.round(ctaHeight)));
                    ViewGroup adContainer;
                    if (nativeAd instanceof NativeContentAd) {
                        adContainer = new NativeContentAdView(getInstance().getActivity());

                    } else if (nativeAd instanceof NativeAppInstallAd) {
                        adContainer = new NativeAppInstallAdView(getInstance().getActivity());

                    } else {
                        return;
                    }
                    adContainer.setX(x);
                    adContainer.setY(y);
                    adContainer.setLayoutParams(layout_params);
                    // register the view object
                    if (nativeAd instanceof NativeContentAd) {
                        // The button is added as a child before it is registered, so the
                        // registered call-to-action view lies inside the ad view; setNativeAd then
                        // binds the ad to that view.
                        adContainer.addView(adCTA);
                        Console.debug("GoogleNativeAdHelper", "register view for NativeContentAd");
                        ((NativeContentAdView) adContainer).setCallToActionView(adCTA);

                        ((NativeContentAdView) adContainer).setNativeAd(nativeAd);

                    } else if (nativeAd instanceof NativeAppInstallAd) {
                        adContainer.addView(adCTA);
                        ((NativeAppInstallAdView) adContainer).setCallToActionView(adCTA);
                        ((NativeAppInstallAdView) adContainer).setNativeAd(nativeAd);
                    }
                    getInstance().setAdContainer(adContainer);
                    if (addToCanvas) {
                        getInstance().addAdView();
                    }
                } else {
                    Console.debug("GoogleNativeAdHelper", "cannot find native ad");
                }
            }
        });
    }

    /**
     * Attaches the current container to the activity's frame layout only when its ad is still
     * stored and the container has no parent. Android throws when a view that already has a parent
     * is added again, so repeated calls add it only once. An ad dropped by clearNativeAd is never
     * attached.
     */
    public void addAdView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAd nativeAd = getNativeAd(currentAdId);
                ViewGroup adContainer = getInstance().getAdContainer();
                if (nativeAd != null && adContainer != null && adContainer.getParent() == null) {
                    Console.debug("GoogleNativeAdHelper", "addAdView");
                    getInstance().getActivity().getFrameLayout().addView(adContainer);
                    Console.debug("GoogleNativeAdHelper", "view parent? " + ((adContainer.getParent() == null) ? "null" : "OK"));
                }
            }
        });
    }

    /**
     * Detaches the container but keeps both it and currentAdId, so addAdView can show the same
     * view again without rebuilding it.
     */
    public void removeAdView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clean first
                ViewGroup container = getInstance().getAdContainer();
                if (container != null) {
                    getInstance().getActivity().getFrameLayout().removeView(container);
                }
            }
        });
    }

    /**
     * Detaches and forgets the container and the current key, so addAdView does nothing until
     * createAdView runs again. The stored ad stays in the map until clearNativeAd drops it.
     */
    public void clearAdView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentAdId = null;
                // clean first
                ViewGroup container = getInstance().getAdContainer();
                if (container != null) {
                    getInstance().getActivity().getFrameLayout().removeView(container);
                }
                getInstance().setAdContainer(null);
            }
        });
    }
}
