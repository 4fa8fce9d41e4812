/*
 * Loads and shows Facebook rewarded videos, with one RewardedVideoAd per placement ID kept in
 * entriesByPlacement. requestAd asks native code for the placement ID of a profile tag and starts
 * a load unless that placement is already loading or loaded. The listener callbacks find the entry
 * by placement ID, report availability under the tag native code returns for that ID, and remove
 * the entry after an error or a close. playAd records currentPlacement so that
 * onRewardedVideoClosed knows which entry to destroy before calling notifyVideoEnd.
 */
package com.lorritix.ads;

import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.lorritix.utils.Console;

import java.util.HashMap;
import java.util.Map;

public class FacebookVideoHelper extends BaseAdNetworkHelper implements RewardedVideoAdListener
{
    private static FacebookVideoHelper instance = null;

    /**
     * Keyed by placement ID, not by profile tag.
     */
    private Map<String, PlacementEntry> entriesByPlacement = new HashMap<>();
    private String currentPlacement = null;

    /**
     * The callbacks do not read tag; they get the tag again from native code by placement ID.
     */
    private class PlacementEntry
    {
        public String tag = "";
        public RewardedVideoAd ad = null;
        public boolean loading = false;
    };

    public static FacebookVideoHelper getInstance()
    {
        if(null == instance)
        {
            instance = new FacebookVideoHelper();
        }

        return instance;
    }

    @Override
    public void init()
    {
        // Only marks the network ready; no SDK call is made here.
        if (!this.initialized.get() && null != this.activity)
        {
            Console.debug("FacebookVideoAdHelper", "init");
            this.initialized.set(true);
        }
    }

    @Override
    public void requestAd(final String strPlayerProfileTag)
    {
        String strPlacementId = AdNativeInterface.nativeGetPlacementIdForPlayerProfile(strPlayerProfileTag);
        // A null ID goes to onError with a null ad, which only logs. An empty ID is not rejected
        // here, unlike in playAd.
        if (null != strPlacementId)
        {
            PlacementEntry placement = this.entriesByPlacement.get(strPlacementId);

            if (null != placement)
            {
                // A placement that is loading or already loaded returns without reporting
                // availability again.
                if (placement.loading)
                    return;

                if (null != placement.ad && placement.ad.isAdLoaded())
                    return;
            }
            else
            {
                placement = new PlacementEntry();
                placement.tag = strPlayerProfileTag;
                this.entriesByPlacement.put(strPlacementId, placement);
            }

            placement.loading = true;
            // An existing entry that is neither loading nor loaded gets a new ad object in place
            // of its old one.
            placement.ad = new RewardedVideoAd(this.activity, strPlacementId);

            placement.ad.setAdListener(this);
            placement.ad.loadAd();
        }
        else
        {
            onError(null, new AdError(1003, "Placement ID can not be NULL"));
        }
    }

    @Override
    public void onRewardedVideoCompleted()
    {
        // Read by notifyVideoEnd, which runs when the video is closed.
        rewarded.set(true);
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onRewardedVideoClosed() {
        // currentPlacement is set by playAd. The entry and its ad are dropped after closing so
        // the next request builds a fresh ad.
        PlacementEntry placement = this.entriesByPlacement.get(this.currentPlacement);
        // The assert is only checked when assertions are enabled; the null check below covers the
        // case where they are not.
        assert(null != placement);

        if (null != placement)
        {
            placement.ad.destroy();
            this.entriesByPlacement.remove(this.currentPlacement);
            this.currentPlacement = null;

            this.notifyVideoEnd();
        }
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
        Log.d("FacebookVideoAdHelper", "onError: " + adError.getErrorMessage());
        // No ad when the placement ID could not be resolved
        if (null == ad)
        {
            return;
        }
        PlacementEntry placement = this.entriesByPlacement.get(ad.getPlacementId());
        assert(null != placement);

        // The failed entry is destroyed and removed, so the next requestAd for this ID creates a
        // new entry.
        if (null != placement)
        {
            placement.ad.destroy();
            this.entriesByPlacement.remove(ad.getPlacementId());

            String strTag = AdNativeInterface.nativeGetTagForVideoPlacementId(ad.getPlacementId(), "fb");
            if (!strTag.isEmpty())
            {
                this.runOnGlThread(new Runnable() {
                    @Override
                    public void run(){
                        AdNativeInterface.nativeSetNetworkAvailability(strTag, false);
                    }
                });
            }
        }
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        Log.d("FacebookVideoAdHelper", "onAdLoaded: " + ad.getPlacementId());

        PlacementEntry placement = this.entriesByPlacement.get(ad.getPlacementId());
        assert(null != placement);

        if (null != placement)
        {
            // Only a successful load clears loading; a failed load removes the whole entry
            // instead.
            placement.loading = false;

            final String strTag = AdNativeInterface.nativeGetTagForVideoPlacementId(ad.getPlacementId(), "fb");
            if (!strTag.isEmpty())
            {
                this.runOnGlThread(new Runnable() {
                    @Override
                    public void run(){
                        AdNativeInterface.nativeSetNetworkAvailability(strTag, true);
                    }
                });
            }
        }
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {

    }

    /**
     * The argument is the placement tag given to playVideo, used here as a profile tag. The result
     * is true only when a loaded ad exists for the placement ID it maps to.
     */
    @Override
    public boolean playAd(final String strPlayerProfileTag) {
        boolean bPlayed = false;
        String strPlacementId = AdNativeInterface.nativeGetPlacementIdForPlayerProfile(strPlayerProfileTag);
        if (null != strPlacementId && !strPlacementId.isEmpty())
        {
            PlacementEntry placement = this.entriesByPlacement.get(strPlacementId);
            assert(null != placement);
            if (null != placement)
            {
                if (null != placement.ad && placement.ad.isAdLoaded())
                {
                    this.playing.set(true);
                    // Must be set before show, because onRewardedVideoClosed uses it to find the
                    // entry to remove.
                    this.currentPlacement = strPlacementId;
                    placement.ad.show();
                    bPlayed = this.playing.get();
                }
            }
        }
        else
        {
            assert(false);
        }
        return bPlayed;
    }
}
