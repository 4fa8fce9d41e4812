package com.lorritix.ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.k;
import com.ironsource.mediationsdk.sdk.w;
import com.lorritix.helpers.OsUtilsHelper;
import com.lorritix.utils.Console;

/**
 * ironSource rewarded-video helper. The SDK pushes availability changes, so requestAd is not
 * overridden.
 */
public class SupersonicVideoHelper extends BaseAdNetworkHelper implements w
{
    private static SupersonicVideoHelper instance = null;

    public static SupersonicVideoHelper getInstance()
    {
        if(null == instance)
        {
            instance = new SupersonicVideoHelper();
        }

        return instance;
    }

    @Override
    public void init()
    {
        Console.debug("SupersonicVideoAdHelper", "initialize");
        // Unlike the other helpers, this does not check activity, and it sets initialized without
        // waiting for any SDK callback.
        IronSource.a(getInstance());

        String userId = OsUtilsHelper.getGoogleAdvertisingId();
        // An empty advertising ID is replaced, so a non-empty user ID is always passed on.
        if (userId.isEmpty())
        {
            userId = "UNKNOWN_USER";
        }
        IronSource.a(userId);

        final String appKey = "YOUR_IRONSOURCE_APP_KEY";

        IronSource.a(this.activity, appKey);
        this.initialized.set(true);
    }

    @Override
    public boolean playAd(String strPlacementTag)
    {
        Console.debug("SupersonicVideoAdHelper", "playVideoAd");
        // playing is set without checking availability, so this always returns true.
        this.playing.set(true);

        IronSource.a();

        return this.playing.get();
    }

    @Override
    public void pause()
    {
        IronSource.b(this.activity);
    }

    @Override
    public void resume()
    {
        if (this.initialized.get() && null != this.activity)
        {
            IronSource.a(this.activity);
        }
    }

    @Override
    public void h()
    {
        Console.debug("SupersonicVideoAdHelper", "onRewardedVideoAdOpened");
    }

    @Override
    public void i()
    {
        Console.debug("SupersonicVideoAdHelper", "onRewardedVideoAdClosed");
        this.notifyVideoEnd();
    }

    @Override
    public void b(boolean canShowAds)
    {
        Console.debug("SupersonicVideoAdHelper", "onVideoAvailabilityChanged -> " + canShowAds);
        // Always reported under the fixed tag "supersonic_1", whatever tag the game used in init.
        this.setAvailability("supersonic_1", canShowAds);
    }

    @Override
    public void a(k placement)
    {
        this.rewarded.set(true);
    }

    @Override
    public void e(com.ironsource.mediationsdk.logger.b error) {

        Console.debug("SupersonicVideoAdHelper", "onRewardedVideoShowFail " + error.b());
        // A show failure ends the video the same way a close does, so native code moves to the
        // next ad. No reward is given unless a(k) already ran.
        this.notifyVideoEnd();
    }

}
