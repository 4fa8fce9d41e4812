package com.lorritix.ads;

import com.applovin.sdk.m;
import com.lorritix.utils.Console;

import java.util.Map;

/**
 * AppLovin rewarded-video helper. It holds one ad object at a time and always shows the placement
 * mapped to "applovin_1", whatever tag the game passes.
 */
public class AppLovinVideoHelper extends BaseAdNetworkHelper
{
    private static AppLovinVideoHelper instance = null;

    private com.applovin.adview.d rewardedAd;
    /**
     * Set by requestAd and cleared in either load callback, so a second load cannot start while
     * one is in flight.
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
        if (null != this.activity)
        {
            Console.debug("AppLovinVideoHelper", "init");

            // Without an activity, initialized stays false and the base class skips every later
            // request or play.
            m.b(this.activity.getApplicationContext());

            initialized.set(true);
        }
    }

    private String getPlacementId()
    {
        // The profile tag is fixed, so every show uses the same placement ID regardless of the tag
        // passed to playAd.
        return AdNativeInterface.nativeGetPlacementIdForPlayerProfile("applovin_1");
    }

    @Override
    public void requestAd(final String tag)
    {
        Console.debug("AppLovinVideoHelper", "requestVideoAd");

        // A new load starts only when none is in progress and there is no ad object yet or
        // rewardedAd.a() returns false. Otherwise the call does nothing and availability is not
        // reported again.
        if (!loading && (null == this.rewardedAd || !this.rewardedAd.a()))
        {
            loading = true;
            this.rewardedAd = com.applovin.adview.d.a(this.activity.getApplicationContext());
            this.rewardedAd.a(new com.applovin.sdk.d() {
                @Override
                public void a(com.applovin.sdk.a ad)
                {
                    loading = false;
                    // Native calls are posted to the GL thread, as everywhere in these helpers.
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
                public void a(int code)
                {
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

        // When there is no ad object or rewardedAd.a() returns false, nothing is shown and the
        // current playing flag is returned.
        if(null != this.rewardedAd  && rewardedAd.a())
        {
            this.playing.set(true);

            // Only a(ad, Map) sets rewarded, and the other four callbacks clear it. notifyVideoEnd
            // reads the flag when the ad is hidden.
            com.applovin.sdk.e rewardListener = new com.applovin.sdk.e() {
                @Override
                public void a(com.applovin.sdk.a ad, Map response)
                {
                    Console.debug("AppLovinVideoHelper", "userRewardVerified");
                    rewarded.set(true);
                }

                @Override
                public void b(com.applovin.sdk.a ad, Map response)
                {
                    Console.debug("AppLovinVideoHelper", "userOverQuota");
                    rewarded.set(false);
                }

                @Override
                public void c(com.applovin.sdk.a ad, Map response)
                {
                    Console.debug("AppLovinVideoHelper", "userRewardRejected");
                    rewarded.set(false);
                }

                @Override
                public void a(com.applovin.sdk.a ad, int responseCode)
                {
                    Console.debug("AppLovinVideoHelper", "validationRequestFailed");
                    rewarded.set(false);
                }

                @Override
                public void b_(com.applovin.sdk.a ad)
                {
                    Console.debug("AppLovinVideoHelper", "userDeclinedToViewAd");
                    rewarded.set(false);
                }
            };

            // Configure the Ad Video Playback Listener
            com.applovin.sdk.i videoListener = new com.applovin.sdk.i() {
                @Override
                public void c(com.applovin.sdk.a ad)
                {
                    Console.debug("AppLovinVideoHelper", "videoPlaybackBegan");
                }

                @Override
                public void a(com.applovin.sdk.a ad, double percentViewed, boolean fullyWatched)
                {
                    Console.debug("AppLovinVideoHelper", "videoPlaybackEnded");
                }
            };

            // Configure the Ad Display Listener
            com.applovin.sdk.c adListener = new com.applovin.sdk.c() {
                @Override
                public void b(com.applovin.sdk.a ad)
                {
                    Console.debug("AppLovinVideoHelper", "adDisplayed");
                }

                @Override
                public void a_(com.applovin.sdk.a ad)
                {
                    Console.debug("AppLovinVideoHelper", "adHidden");
                    // Hiding the ad is the only end-of-video signal here. It clears playing,
                    // grants the reward if set, then asks native code for the next ad.
                    notifyVideoEnd();
                }
            };

            // Configure the Ad Click Listener
            com.applovin.sdk.b clickListener = new com.applovin.sdk.b() {
                @Override
                public void a(com.applovin.sdk.a ad)
                {
                    Console.debug("AppLovinVideoHelper", "adClicked");
                }
            };

            // playing was set before this call, so the value returned below is true even if
            // display callbacks arrive later.
            this.rewardedAd.a(this.activity, this.getPlacementId(), rewardListener, videoListener, adListener, clickListener);
        }

        return this.playing.get();
    }
}
