/*
 * Gives every ad network helper a shared lifecycle. Subclasses override init, requestAd, playAd,
 * pause and resume; the final methods here run those calls on the UI thread and send results to
 * native code on the GL thread. State is kept in atomic flags shared across threads: initialized
 * gates requests and plays, rewarded decides whether the end of a video pays, playing reports
 * whether a show began, and paused diverts native dispatches into pendingTasks until onResume
 * replays them.
 */
package com.lorritix.ads;

import com.lorritix.helpers.BaseHelper;
import com.lorritix.utils.Console;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseAdNetworkHelper extends BaseHelper
{
    /**
     * Set by each subclass once its SDK is ready; until then requestVideo, playVideo,
     * notifyVideoEnd, onPause and onResume do nothing.
     */
    protected AtomicBoolean initialized = new AtomicBoolean(false);
    protected AtomicBoolean rewarded = new AtomicBoolean(false);
    protected AtomicBoolean paused = new AtomicBoolean(false);
    protected AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * Created only when setup's UI-thread task runs with an activity present, so it stays null
     * before that; onResume checks for null before draining it.
     */
    protected Queue<Runnable> pendingTasks;
    protected String networkName = "";

    public void init()
    {

    }

    public void requestAd(String strPlayerProfileTag)
    {

    }

    public boolean playAd(String strPlacementTag)
    {
        return false;
    }

    public void pause()
    {

    }

    public void resume()
    {

    }

    /**
     * Stores the tag and posts the work to the UI thread. If there is no activity when the task
     * runs, neither the queue nor init is set up.
     */
    public final void setup(final String strNetworkTag)
    {
        this.networkName = strNetworkTag;

        // Make sure to call init on UI thread
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != activity)
                {
                    pendingTasks = new LinkedList<>();
                    init();
                }
            }
        });
    }

    /**
     * Ignored until the network is initialized. requestAd runs later on the UI thread, so this
     * returns at once.
     */
    public final void requestVideo(final String strPlayerProfileTag)
    {
        if (null != activity && this.initialized.get())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    requestAd(strPlayerProfileTag);
                }
            });
        }
    }

    /**
     * Blocks the calling thread until the UI thread has run playAd. Android's runOnUiThread runs
     * the task at once when called from the UI thread, so such a call does not wait on itself.
     */
    public final boolean playVideo(final String strPlacementTag)
    {
        boolean played = false;
        if (null != this.activity && this.initialized.get())
        {
            // Cleared before each play so that a reward from an earlier video is not paid again
            // when this one ends.
            this.rewarded.set(false);
            FutureTask<Boolean> futureTask = new FutureTask<>(
                new Callable<Boolean>()
                {
                    @Override
                    public Boolean call() throws Exception
                    {
                        return playAd(strPlacementTag);
                    }
                });

            this.activity.runOnUiThread(futureTask);
            try
            {
                // The first get waits for playAd; the second returns the same stored result
                // without running it again.
                Console.debug("BaseAdNetworkHelper", "dispatchPlayVideo -> " + futureTask.get());
                played = futureTask.get();

            } catch (Exception ex)
            {
                // An exception thrown by playAd, or an interrupted wait, counts as not played.
                played = false;
            }
        }
        return played;
    }

    @Override
    public void onPause()
    {
        // pause runs only after init, and paused is set first so that dispatches arriving from
        // this point are queued.
        if (this.initialized.get() && null != this.activity)
        {
            this.paused.set(true);
            this.pause();
        }
    }

    @Override
    public void onResume()
    {
        if (this.initialized.get() && null != this.activity)
        {
            this.paused.set(false);
            this.resume();
            if (null != this.pendingTasks)
            {
                Runnable task;
                // Queued dispatches are posted to the GL thread in the order they were queued, and
                // the queue ends up empty.
                while (null != (task = this.pendingTasks.poll()))
                {
                    this.runOnGlThread(task);
                }
            }
        }
    }

    /**
     * The dispatch clears playing, pays the reward if one was recorded, and always asks for the
     * next ad. For example, with rewarded true native code receives nativeRewardUser and then
     * nativeNextAd; with false it receives only nativeNextAd.
     */
    public final void notifyVideoEnd()
    {
        if (null != this.activity  && this.initialized.get())
        {
            final Runnable dispatch = new Runnable()
            {
                @Override
                public void run()
                {
                    Console.debug("BaseAdNetworkHelper", "dispatchVideoEnd");
                    playing.set(false);

                    if (rewarded.get())
                    {
                        AdNativeInterface.nativeRewardUser();
                    }
                    AdNativeInterface.nativeNextAd();
                }
            };
            // While paused, the dispatch waits in pendingTasks until onResume posts it.
            if (this.paused.get())
            {
                this.pendingTasks.offer(dispatch);
                Console.debug("BaseAdNetworkHelper", "queue dispatchVideoEnd");
            }
            else
            {
                this.runOnGlThread(dispatch);
            }
        }
    }

    /**
     * Unlike notifyVideoEnd, this runs without checking the activity or the initialized flag.
     */
    public final void setAvailability(final String strNetworkTag, final boolean bAvailable)
    {
        final Runnable dispatch = new Runnable()
        {
            @Override
            public void run()
            {
                AdNativeInterface.nativeSetNetworkAvailability(strNetworkTag, bAvailable);
            }
        };

        if (this.paused.get())
        {
            Console.debug("BaseAdNetworkHelper", "queue setVideoAvailability");
            this.pendingTasks.offer(dispatch);
        }
        else
        {
            this.runOnGlThread(dispatch);
        }
    }

}
