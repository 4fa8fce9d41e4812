/*
 * Shows AppLovin incentivized interstitials as rewarded video. init initializes the SDK. requestAd
 * preloads one ad and reports to native code, on the GL thread, whether the tag passed in has an
 * ad. playAd shows the ready ad with listeners that record the reward outcome, and when the ad is
 * hidden they call notifyVideoEnd, which pays the reward and asks native code for the next ad. The
 * loading flag and rewardedAd are shared between requestAd, the load callbacks and playAd.
 */
package com.lorritix.ads;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.lorritix.utils.Console;

import java.util.Map;

public class AppLovinVideoHelper extends BaseAdNetworkHelper
{
    /**
     * Created on first getInstance call; the check and the assignment take no lock.
     */
    private static AppLovinVideoHelper instance = null;

    /**
     * Replaced by each new load; playAd shows whatever ad this field holds at that time.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;
    /**
     * True from the start of a preload until either load callback runs, so overlapping requests
     * start no second load.
     */
    private boolean loading;

    public static AppLovinVideoHelper getInstance()
    {
        if(null == instance)
        {
            instance = new AppLovinVideoHelper();
        }

        return instance;
    }

    @Override
    public void init()
    {
        // With no activity, init does nothing and initialized stays false, so the base class's
        // requestVideo and playVideo skip this network.
        if (null != this.activity)
        {
            Console.debug("AppLovinVideoHelper", "init");

            AppLovinSdk.initializeSdk(this.activity.getApplicationContext());

            initialized.set(true);
        }
    }

    /**
     * The placement ID is always looked up under the fixed profile tag "applovin_1", whatever
     * placement tag playAd was given.
     */
    private String getPlacementId()
    {
        return AdNativeInterface.nativeGetPlacementIdForPlayerProfile("applovin_1");
    }

    @Override
    public void requestAd(final String tag)
    {
        Console.debug("AppLovinVideoHelper", "requestVideoAd");

        // A new load starts only when none is in progress and there is no ad object yet or
        // rewardedAd.isAdReadyToDisplay() returns false. Otherwise the call does nothing and availability is not
        // reported again.
        if (!loading && (null == this.rewardedAd || !this.rewardedAd.isAdReadyToDisplay()))
        {
            loading = true;
            // A new ad object is made for each load, replacing the previous one, which at this
            // point was either missing or not ready.
            this.rewardedAd = AppLovinIncentivizedInterstitial.create(this.activity.getApplicationContext());
            this.rewardedAd.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad)
                {
                    loading = false;
                    // Availability is reported for the tag given to requestAd and posted to the GL
                    // thread, like the other native calls in these helpers.
                    runOnGlThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AdNativeInterface.nativeSetNetworkAvailability(tag, true);
                        }
                    });
                }

                @Override
                public void failedToReceiveAd(int code)
                {
                    // Clearing the flag lets the next requestAd retry the load; the error code is
                    // not used.
                    loading = false;
                    Console.debug("AppLovinVideoHelper", "onRewardedVideoAdFailedToLoad");
                    runOnGlThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AdNativeInterface.nativeSetNetworkAvailability(tag, false);
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean playAd(final String strPlacementTag)
    {
        Console.debug("AppLovinVideoHelper", "playVideoAd");

        // When there is no ad object or rewardedAd.isAdReadyToDisplay() returns false, nothing is shown and the
        // current playing flag is returned.
        if(null != this.rewardedAd  && rewardedAd.isAdReadyToDisplay())
        {
            // Set before show so the call returns true; it is cleared only when notifyVideoEnd's
            // dispatch runs after the ad is hidden.
            this.playing.set(true);

            // Only userRewardVerified sets rewarded, and the other four callbacks clear it. notifyVideoEnd
            // reads the flag when the ad is hidden.
            AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd ad, Map response)
                {
                    Console.debug("AppLovinVideoHelper", "userRewardVerified");
                    rewarded.set(true);
                }

                @Override
                public void userOverQuota(AppLovinAd ad, Map response)
                {
                    Console.debug("AppLovinVideoHelper", "userOverQuota");
                    rewarded.set(false);
                }

                @Override
                public void userRewardRejected(AppLovinAd ad, Map response)
                {
                    Console.debug("AppLovinVideoHelper", "userRewardRejected");
                    rewarded.set(false);
                }

                @Override
                public void validationRequestFailed(AppLovinAd ad, int responseCode)
                {
                    Console.debug("AppLovinVideoHelper", "validationRequestFailed");
                    rewarded.set(false);
                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd ad)
                {
                    Console.debug("AppLovinVideoHelper", "userDeclinedToViewAd");
                    rewarded.set(false);
                }
            };

            // Configure the Ad Video Playback Listener
            AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad)
                {
                    Console.debug("AppLovinVideoHelper", "videoPlaybackBegan");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched)
                {
                    Console.debug("AppLovinVideoHelper", "videoPlaybackEnded");
                }
            };

            // Configure the Ad Display Listener
            AppLovinAdDisplayListener adListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad)
                {
                    Console.debug("AppLovinVideoHelper", "adDisplayed");
                }

                @Override
                public void adHidden(AppLovinAd ad)
                {
                    Console.debug("AppLovinVideoHelper", "adHidden");
                    // Hiding is the single end-of-video signal: notifyVideoEnd pays the reward
                    // only if userRewardVerified ran before this point.
                    notifyVideoEnd();
                }
            };

            // Configure the Ad Click Listener
            AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad)
                {
                    Console.debug("AppLovinVideoHelper", "adClicked");
                }
            };

            // The placement ID comes from getPlacementId, so strPlacementTag plays no part in
            // which placement is shown.
            this.rewardedAd.show(this.activity, this.getPlacementId(), rewardListener, videoListener, adListener, clickListener);
        }

        // When nothing was shown, this returns the flag as left by an earlier show, which is still
        // true if that ad has not yet been hidden.
        return this.playing.get();
    }
}
