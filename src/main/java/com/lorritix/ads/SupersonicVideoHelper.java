/*
 * Shows ironSource rewarded video. init registers this helper as the listener, sets a user ID and
 * initializes the SDK, then marks the network ready at once without waiting for a callback. There
 * is no requestAd override; availability arrives through onRewardedVideoAvailabilityChanged and is
 * always reported under the tag "supersonic_1". pause and resume pass the activity lifecycle to
 * the SDK.
 */
package com.lorritix.ads;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.lorritix.helpers.OsUtilsHelper;
import com.lorritix.utils.Console;

public class SupersonicVideoHelper extends BaseAdNetworkHelper implements RewardedVideoListener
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
        // The listener is registered before IronSource.init, so availability callbacks raised
        // during init reach this helper.
        IronSource.setRewardedVideoListener(getInstance());

        String userId = OsUtilsHelper.getGoogleAdvertisingId();
        // An empty advertising ID is replaced by "UNKNOWN_USER", so the user ID is never set to an
        // empty string.
        if (userId.isEmpty())
        {
            userId = "UNKNOWN_USER";
        }
        IronSource.setUserId(userId);

        final String appKey = "YOUR_IRONSOURCE_APP_KEY";

        IronSource.init(this.activity, appKey);
        this.initialized.set(true);
    }

    /**
     * Always sets playing and returns true without checking availability. If the show fails,
     * onRewardedVideoAdShowFailed ends the video.
     */
    @Override
    public boolean playAd(String strPlacementTag)
    {
        Console.debug("SupersonicVideoAdHelper", "playVideoAd");
        this.playing.set(true);

        IronSource.showRewardedVideo();

        return this.playing.get();
    }

    @Override
    public void pause()
    {
        IronSource.onPause(this.activity);
    }

    @Override
    public void resume()
    {
        if (this.initialized.get() && null != this.activity)
        {
            IronSource.onResume(this.activity);
        }
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        Console.debug("SupersonicVideoAdHelper", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Console.debug("SupersonicVideoAdHelper", "onRewardedVideoAdClosed");
        this.notifyVideoEnd();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean canShowAds)
    {
        Console.debug("SupersonicVideoAdHelper", "onVideoAvailabilityChanged -> " + canShowAds);
        // Goes through setAvailability, so while paused the report waits in the queue until
        // onResume.
        this.setAvailability("supersonic_1", canShowAds);
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        // Read by notifyVideoEnd when the close callback runs.
        this.rewarded.set(true);
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {

        Console.debug("SupersonicVideoAdHelper", "onRewardedVideoShowFail " + error.getErrorMessage());
        // A show failure ends the video the same way a close does, so native code moves to the
        // next ad. No reward is given unless onRewardedVideoAdRewarded already ran.
        this.notifyVideoEnd();
    }

}
