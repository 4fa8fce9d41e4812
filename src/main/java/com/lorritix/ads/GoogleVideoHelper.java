/*
 * Shows AdMob rewarded video through the single RewardedVideoAd that MobileAds returns. requestAd
 * stores the latest tag in pendingTag and loads that tag's placement ID when nothing is loading or
 * loaded. The load callbacks report availability for pendingTag on the GL thread and then clear
 * it. onRewarded sets the reward flag and onRewardedVideoAdClosed calls notifyVideoEnd.
 */
package com.lorritix.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorritix.utils.Console;

public class GoogleVideoHelper extends BaseAdNetworkHelper implements RewardedVideoAdListener
{
    private static GoogleVideoHelper instance = null;
    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Null until the first requestAd call, yet the load callbacks call isEmpty on it.
     */
    private String pendingTag;
    private boolean loading = false;

    public static GoogleVideoHelper getInstance()
    {
        if(null == instance)
        {
            instance = new GoogleVideoHelper();
        }

        return instance;
    }

    @Override
    public void init()
    {
        if (null != this.activity)
        {
            Console.debug("GoogleVideoAdHelper", "init");
            this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.activity);
            // The listener is the singleton, the same object as this when the helper was made
            // through getInstance.
            this.rewardedVideoAd.setRewardedVideoAdListener(getInstance());

            this.initialized.set(true);
        }
    }

    @Override
    public void requestAd(String strPlayerProfileTag)
    {
        Console.debug("GoogleVideoAdHelper", "requestVideoAd");
        // Overwritten even when no load starts, so the callback reports for the latest tag. For
        // example, a request for "a" starts a load, and a request for "b" made while it loads
        // means the result is reported for "b".
        this.pendingTag = strPlayerProfileTag;
        final String strPlacementID = AdNativeInterface.nativeGetPlacementIdForPlayerProfile(strPlayerProfileTag);
        if (!this.loading && !this.rewardedVideoAd.isLoaded() && strPlacementID != null)
        {
            this.loading = true;

            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);

            // The extras bundle is attached for the AdMobAdapter class.
            AdRequest adRequest = (new AdRequest.Builder()).addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            this.rewardedVideoAd.loadAd(strPlacementID, adRequest);
        }
    }

    @Override
    public boolean playAd(String strPlacementTag)
    {
        Console.debug("GoogleVideoAdHelper", "playVideoAd");

        // strPlacementTag is not used; whatever ad is loaded gets shown.
        if(this.rewardedVideoAd.isLoaded())
        {
            this.playing.set(true);
            this.rewardedVideoAd.show();
        }

        return this.playing.get();
    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {
        Console.debug("GoogleVideoAdHelper", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Console.debug("GoogleVideoAdHelper", "onRewardedVideoAdClosed");
        this.notifyVideoEnd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        this.loading = false;
        Console.debug("GoogleVideoAdHelper", "onRewardedVideoAdFailedToLoad");
        if(!this.pendingTag.isEmpty())
        {
            this.runOnGlThread(new Runnable() {
                @Override
                public void run(){
                    // The tag is read and cleared on the GL thread, so a tag set by requestAd
                    // before this runs is the one that gets reported and cleared.
                    AdNativeInterface.nativeSetNetworkAvailability(pendingTag, false);
                    pendingTag = "";
                }
            });
        }
    }

    @Override
    public void onRewardedVideoAdLoaded()
    {
        this.loading = false;
        if(!this.pendingTag.isEmpty())
        {
            this.runOnGlThread(new Runnable() {
                @Override
                public void run(){
                    AdNativeInterface.nativeSetNetworkAvailability(pendingTag, true);
                    pendingTag = "";
                }
            });
        }
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        Console.debug("GoogleVideoAdHelper", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewarded(RewardItem rewardItem)
    {
        this.rewarded.set(true);
    }

    @Override
    public void onRewardedVideoStarted()
    {
        Console.debug("GoogleVideoAdHelper", "onRewardedVideoStarted");
    }
}
