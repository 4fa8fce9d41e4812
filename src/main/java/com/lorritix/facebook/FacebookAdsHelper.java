/*
 * Loads native ads, keeps each loaded ad under a numeric string id, and shows one ad at a time as
 * an overlay on the activity's frame layout. A load starts on the UI thread; when it succeeds,
 * notifyNativeAdLoaded stores the ad and sends its text, image URLs, placement and new id to
 * native code on the GL thread. That id is then passed to createAdView, which builds the overlay
 * container and makes it the current ad. addAdView, removeAdView and clearAdView show, hide or
 * drop that container, and clearNativeAd destroys a stored ad. All view work is posted to the UI
 * thread, so calls run in the order they were made.
 */
package com.lorritix.facebook;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.utils.Console;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FacebookAdsHelper extends BaseHelper
{
    /**
     * Set by the constructor, so getInstance returns the most recently built helper.
     */
    private static FacebookAdsHelper instance;

    /**
     * Holds each loaded ad until clearNativeAd destroys it and removes its entry.
     */
    private HashMap<String,NativeAd> nativeAds;
    /**
     * Static, so ids keep counting across helper instances; the first ad gets "1", the next "2".
     */
    private static int adCounter = 0;

    /**
     * Written by createAdView, read by addAdView, and reset to null by clearAdView.
     */
    private String currentAdId;
    /**
     * The one overlay container being shown or kept; createAdView replaces it and clearAdView sets
     * it to null.
     */
    private RelativeLayout adContainer;

    public FacebookAdsHelper()
    {
        instance = this;
        nativeAds = new HashMap<>();

        //Test
        AdSettings.addTestDevice("TEST_DEVICE_HASH_PLACEHOLDER");
    }

    public static FacebookAdsHelper getInstance()
    {
        if (instance == null)
            instance = new FacebookAdsHelper();
        return instance;
    }

    /**
     * Bumps the counter before storing, so ids start at "1" and are not reused while the process
     * lives.
     */
    public String registerNativeAd(NativeAd ad)
    {
        adCounter ++;
        nativeAds.put(String.valueOf(adCounter), ad);
        return String.valueOf(adCounter);
    }

    public NativeAd getNativeAd(String id)
    {
        return nativeAds.get(id);
    }

    /**
     * An unknown or already cleared id does nothing.
     */
    private void destroyNativeAd(String id)
    {
        NativeAd ad = getNativeAd(id);
        if (ad != null)
        {
            ad.destroy();
            nativeAds.remove(id);
        }
    }

    public RelativeLayout getAdContainer()
    {
        return adContainer;
    }

    public void setAdContainer(RelativeLayout container)
    {
        adContainer = container;
    }

    /**
     * A failed load is only logged; native code gets no callback for it.
     */
    public void loadNativeAd(final String placementId)
    {
        runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                Console.debug("FacebookAdsHelper", "loadNativeAd");
                final NativeAd nativeAd = new NativeAd(FacebookAdsHelper.this.getActivity(), placementId);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Ad error callback
                        Console.log("FacebookAdsHelper", "Ad failed to load: " + error.getErrorMessage(), Console.Level.ERROR);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        FacebookAdsHelper.getInstance().notifyNativeAdLoaded(ad,placementId);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                nativeAd.loadAd();
            }
        });
    }


    public void clearNativeAd(final String adId)
    {
        runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                Console.debug("FacebookAdsHelper", "clearNativeAd "+adId);
                FacebookAdsHelper.this.destroyNativeAd(adId);
            }
        });

    }

    /**
     * Reads the ad's fields on the thread that runs the listener, then stores the ad. The native
     * callback gets the new id, which it passes back to createAdView or clearNativeAd.
     */
    public void notifyNativeAdLoaded(Ad ad, final String placementId)
    {
        final NativeAd nativeAd = (NativeAd) ad;
        final String adTitle = nativeAd.getAdTitle();
        final String adBody = nativeAd.getAdBody();
        final String iconUrl = nativeAd.getAdIcon().getUrl();
        final String coverUrl = nativeAd.getAdCoverImage().getUrl();
        final String adCallToAction = nativeAd.getAdCallToAction();
        final String adSocialContext = nativeAd.getAdSocialContext();
        final String adId = registerNativeAd (nativeAd);
        runOnGlThread( new Runnable() {
            @Override
            public void run()
            {
                FacebookAdsNativeInterface.nativeOnNativeAdLoaded(adTitle, adBody, iconUrl, coverUrl, adCallToAction, adSocialContext, placementId, adId);
            }
        });

    }

    /**
     * All offsets and sizes are in view pixels. adOffset and choicesOffset place the clickable
     * area and the AdChoices icon inside the container. An unknown adId still becomes currentAdId,
     * but no view is built and the old container stays.
     */
    public void createAdView(final String adId, final float offsetX, final float offsetY, final float sizeX, final float sizeY, final boolean addOnCreate, final float adOffsetX, final float adOffsetY, final float adSizeX, final float adSizeY, final float choicesOffsetX, final float choicesOffsetY, final float choicesSizeX, final float choicesSizeY)
    {
        runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                FacebookAdsHelper.this.currentAdId = adId;
                NativeAd currentNativeAd = getNativeAd(FacebookAdsHelper.this.currentAdId);
                if (currentNativeAd != null)
                {
                    // Sizes are rounded, so 100.6 becomes a width of 101.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(sizeX), Math.round(sizeY));

                    RelativeLayout existingAdContainer = FacebookAdsHelper.getInstance().getAdContainer();
                    // Detaches the previous container so that only one overlay is ever on screen.
                    if (existingAdContainer != null)
                    {
                        FacebookAdsHelper.getInstance().getActivity().getFrameLayout().removeView(existingAdContainer);
                    }
                    RelativeLayout newAdContainer = new RelativeLayout(FacebookAdsHelper.getInstance().getActivity());
                    newAdContainer.setX(offsetX);
                    newAdContainer.setY(offsetY);
                    newAdContainer.setLayoutParams(params);

                    FacebookAdsHelper.getInstance().setAdContainer(newAdContainer);

                    // Clickable ad area
                    final RelativeLayout interactView = new RelativeLayout(activity);
                    interactView.setX(adOffsetX);
                    interactView.setY(adOffsetY);
                    interactView.setVisibility(View.VISIBLE);
                    interactView.setBackgroundColor(Color.TRANSPARENT);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(adSizeX), Math.round(adSizeY));
                    interactView.setLayoutParams(layoutParams);
                    // Half alpha on a transparent background leaves the area unseen but still able
                    // to take taps.
                    interactView.setAlpha(0.5f);

                    newAdContainer.addView(interactView);

                    // AdChoices icon
                    FrameLayout.LayoutParams choicesLayoutParams = new FrameLayout.LayoutParams(Math.round(choicesSizeX), Math.round(choicesSizeY));
                    AdChoicesView choicesView = new AdChoicesView(Cocos2dxActivity.getContext(), currentNativeAd, false);
                    choicesView.setX(choicesOffsetX);
                    choicesView.setY(choicesOffsetY);
                    choicesView.setVisibility(View.VISIBLE);
                    // Alpha 0 hides the AdChoices icon while it stays in the layout.
                    choicesView.setAlpha(0.0f);
                    choicesView.setLayoutParams(choicesLayoutParams);

                    newAdContainer.addView(choicesView);


                    // addAdView posts a new runnable, which runs after this one ends, so the
                    // registration below happens before the container is attached.
                    if (addOnCreate)
                        FacebookAdsHelper.getInstance().addAdView();

                    if (currentNativeAd != null && newAdContainer != null)
                    {
                        List<View> clickableViews = new ArrayList<View>();
                        clickableViews.add(interactView);
                        // Only the interact view counts taps as ad clicks; the AdChoices view is
                        // not in the list.
                        currentNativeAd.registerViewForInteraction(newAdContainer,clickableViews);
                    }
                }

            }
        });
    }

    /**
     * Adds nothing if there is no current ad or container. The parent check keeps the container
     * from being added twice, which Android rejects with an exception.
     */
    public void addAdView()
    {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                final NativeAd currentNativeAd = getNativeAd(FacebookAdsHelper.this.currentAdId);
                View adContainer = FacebookAdsHelper.getInstance().getAdContainer();
                if (currentNativeAd != null && adContainer != null && adContainer.getParent() == null) {
                    FacebookAdsHelper.getInstance().getActivity().getFrameLayout().addView(adContainer);
                    // As in createAdView, only the clickable ad area, the container's first child,
                    // counts taps as clicks.
                    currentNativeAd.registerViewForInteraction(adContainer, Collections.singletonList(((ViewGroup) adContainer).getChildAt(0)));
                }
            }
        });
    }



    /**
     * Keeps the container and currentAdId, so a later addAdView can show the same ad again.
     */
    public void removeAdView()
    {
        runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                RelativeLayout adContainer = FacebookAdsHelper.getInstance().getAdContainer();
                if (adContainer != null)
                {
                    FacebookAdsHelper.getInstance().getActivity().getFrameLayout().removeView(adContainer);
                }

            }
        });
    }

    /**
     * Drops the container and the current id, but the NativeAd stays stored until clearNativeAd is
     * called with its id.
     */
    public void clearAdView()
    {
        runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                // Free current ad
                FacebookAdsHelper.this.currentAdId = null;

                RelativeLayout adContainer = FacebookAdsHelper.getInstance().getAdContainer();
                if (adContainer != null)
                {
                    FacebookAdsHelper.getInstance().getActivity().getFrameLayout().removeView(adContainer);
                }

                FacebookAdsHelper.getInstance().setAdContainer(null);
            }
        });
    }


}
