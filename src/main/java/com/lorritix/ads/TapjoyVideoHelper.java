/*
 * Tapjoy rewarded video. init only connects to the SDK; onConnectSuccess registers the listeners
 * and sets initialized, so requests are ignored until the connection succeeds. requestAd creates
 * and requests one TJPlacement. onRequestSuccess starts a 6-second timer that reports the
 * placement unavailable unless onContentReady cancels it first and reports it available. playAd
 * shows ready content, onVideoComplete records the reward, and onContentDismiss clears the
 * placement and calls notifyVideoEnd.
 */
package com.lorritix.ads;

import com.lorritix.utils.Console;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tapjoy rewarded-video helper. It holds at most one placement at a time, from the request until
 * that placement is dismissed or its request fails.
 */
public class TapjoyVideoHelper extends BaseAdNetworkHelper implements TJConnectListener, TJEarnedCurrencyListener,
        TJGetCurrencyBalanceListener, TJPlacementListener, TJVideoListener
{
    private static TapjoyVideoHelper instance = null;

    private TJPlacement placement = null;
    /**
     * A new Timer is made for each successful request; it is cancelled either by the timeout
     * itself or by onContentReady.
     */
    private Timer timeoutTimer;

    public static TapjoyVideoHelper getInstance()
    {
        if (null == instance)
        {
            instance = new TapjoyVideoHelper();
        }

        return instance;
    }

    @Override
    public void init()
    {
        Console.debug("TapjoyVideoAdHelper", "init");
        Tapjoy.connect(this.activity, "YOUR_TAPJOY_SDK_KEY", TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, TapjoyVideoHelper.getInstance());
    }

    @Override
    public void requestAd(String strPlayerProfileTag)
    {
        // While a placement is held, even a ready one, a new request reports the requested tag as
        // unavailable instead of requesting again.
        if (null == this.placement)
        {
            Console.debug("TapjoyVideoAdHelper", "requestVideoAd");

            String strPlacementId = AdNativeInterface.nativeGetPlacementIdForPlayerProfile(strPlayerProfileTag);
            // The placement ID comes from native code for the profile tag, and this singleton
            // receives the placement callbacks.
            this.placement = new TJPlacement(this.activity, strPlacementId, TapjoyVideoHelper.getInstance());
            this.placement.requestContent();
        }
        else
        {
            this.setAvailability(strPlayerProfileTag, false);
        }
    }

    @Override
    public boolean playAd(String strPlacementTag)
    {
        Console.debug("TapjoyVideoAdHelper", "playVideoAd");

        // With no placement, or content not ready, nothing is shown and the current playing flag
        // is returned.
        if (null != this.placement && this.placement.isContentReady())
        {
            this.playing.set(true);
            this.placement.showContent();
        }

        return this.playing.get();
    }

    @Override
    public void onConnectSuccess()
    {
        Console.debug("TapjoyVideoAdHelper", "onConnectSuccess");
        Tapjoy.setVideoListener(TapjoyVideoHelper.getInstance());
        Tapjoy.setEarnedCurrencyListener(TapjoyVideoHelper.getInstance());
        this.initialized.set(true);
    }

    @Override
    public void onConnectFailure()
    {
        Console.debug("TapjoyVideoAdHelper", "onConnectFailure");
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement)
    {
        Console.debug("TapjoyVideoAdHelper", "onRequestSuccess");

        // Callbacks for any placement other than the one held are ignored.
        if (tjPlacement == this.placement)
        {
            // The Timer runs its task on its own thread, so onContentRequestTimeout runs off the
            // UI thread about 6000 ms after this point.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Console.debug("TapjoyVideoAdHelper", "Content Request Timeout Fired!");
                    onContentRequestTimeout();
                }
            }, 6000);
        }
    }

    /**
     * Reports the placement's tag as unavailable but keeps the placement, so later requestAd calls
     * keep reporting unavailable until it is dismissed or fails.
     */
    private void onContentRequestTimeout()
    {
        // The timer has done its one task, so its thread is let go.
        this.timeoutTimer.cancel();
        // Mark the requested content as not available
        this.setAvailability(AdNativeInterface.nativeGetTagForVideoPlacementId(this.placement.getName(), "tapjoy"), false);
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError)
    {
        Console.debug("TapjoyVideoAdHelper", "onRequestFailure");
        // A failed request lets go of its placement, so a later request can start a new one.
        if (tjPlacement == this.placement)
        {
            this.placement = null;
            this.setAvailability(AdNativeInterface.nativeGetTagForVideoPlacementId(tjPlacement.getName(), "tapjoy"), false);
        }
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement)
    {
        Console.debug("TapjoyVideoAdHelper", "onContentReady");

        if (tjPlacement == this.placement)
        {
            // Content that is ready within 6 seconds cancels the timer, so no unavailable report
            // follows the available one.
            this.timeoutTimer.cancel();
            this.setAvailability(AdNativeInterface.nativeGetTagForVideoPlacementId(this.placement.getName(), "tapjoy"), true);
        }
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement)
    {
        Console.debug("TapjoyVideoAdHelper", "onContentShow");
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement)
    {
        Console.debug("TapjoyVideoAdHelper", "onContentDismiss");
        // Only the held placement ends the video; clearing it lets the next requestAd create a new
        // one.
        if (this.placement == tjPlacement)
        {
            this.placement = null;
            this.notifyVideoEnd();
        }
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s)
    {
        Console.debug("TapjoyVideoAdHelper", "onPurchaseRequest");
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i)
    {
        Console.debug("TapjoyVideoAdHelper", "onRewardRequest");
    }

    @Override
    public void onEarnedCurrency(String currency, int amount)
    {
        // Earned currency is only logged; the reward flag comes from onVideoComplete.
        Console.debug("TapjoyVideoAdHelper", "onEarnedCurrency " + currency + " " + amount);
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currency, int amount)
    {
        Console.debug("TapjoyVideoAdHelper", "onGetCurrencyBalanceResponse " + currency + " " + amount);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error)
    {
        Console.debug("TapjoyVideoAdHelper", "onGetCurrencyBalanceResponseFailure");
    }

    @Override
    public void onVideoStart()
    {
        Console.debug("TapjoyVideoAdHelper", "onVideoStart");
    }

    @Override
    public void onVideoError(int i)
    {
        Console.debug("TapjoyVideoAdHelper", "onVideoError");
    }

    @Override
    public void onVideoComplete()
    {
        Console.debug("TapjoyVideoAdHelper", "onVideoComplete");
        // Read by notifyVideoEnd when the content is dismissed.
        this.rewarded.set(true);
    }
}
