/*
 * Routes calls from native code to one singleton helper per ad network, chosen by network tag, and
 * declares the native functions those helpers call back into. Each public method looks up the
 * helper with getHelper and does nothing when the tag matches none; in that case playVideoAd
 * returns false. A network must be set up with init before requestVideoAd or playVideoAd has any
 * effect, because the helper's requestVideo and playVideo check its initialized flag, which only
 * init sets.
 */
package com.lorritix.ads;

public class AdNativeInterface
{
    /**
     * Hands the tag to the helper's setup, which stores it as the network name and posts the
     * helper's init to the UI thread, so this returns before init runs.
     */
    public static void init(String strNetworkTag)
    {
        BaseAdNetworkHelper helper = getHelper(strNetworkTag);
        if (null != helper)
        {
            helper.setup(strNetworkTag);
        }
    }

    public static void requestVideoAd(String strNetworkTag, String strPlayerProfileTag)
    {
        BaseAdNetworkHelper helper = getHelper(strNetworkTag);
        if (null != helper)
        {
            helper.requestVideo(strPlayerProfileTag);
        }
    }

    /**
     * Returns false for an unknown tag; otherwise returns the helper's playVideo result, which
     * blocks until the UI thread has run that network's playAd.
     */
    public static boolean playVideoAd(String strNetworkTag, String strPlacementTag)
    {
        boolean bPlayed = false;
        BaseAdNetworkHelper helper = getHelper(strNetworkTag);
        if (null != helper)
        {
            bPlayed = helper.playVideo(strPlacementTag);
        }
        return bPlayed;
    }

    /**
     * Sets up each of the eight networks in turn. Each setup is only posted to the UI thread, so
     * none is initialized yet when this returns.
     */
    public static void initializeAll()
    {
        init("supersonic");
        init("tapjoy");
        init("adx");
        init("unity");
        init("applovin");
        init("bridano");
        init("fb");
        init("vungle");
    }

    /**
     * Tags are matched case-sensitively with equals on strNetworkTag, so "FB" gives null, and a
     * null tag throws NullPointerException rather than returning null.
     */
    private static BaseAdNetworkHelper getHelper(String strNetworkTag)
    {
        BaseAdNetworkHelper helper = null;
        if (strNetworkTag.equals("supersonic"))
        {
            helper = SupersonicVideoHelper.getInstance();
        }
        else if (strNetworkTag.equals("tapjoy"))
        {
            helper = TapjoyVideoHelper.getInstance();
        }
        else if (strNetworkTag.equals("adx"))
        {
            helper = GoogleVideoHelper.getInstance();
        }
        else if (strNetworkTag.equals("unity"))
        {
            helper = UnityVideoAdHelper.getInstance();
        }
        else if (strNetworkTag.equals("applovin"))
        {
            helper = AppLovinVideoHelper.getInstance();
        }
        else if (strNetworkTag.equals("bridano"))
        {
            helper = BridaNoAdHelper.getInstance();
        }
        else if (strNetworkTag.equals("fb"))
        {
            helper = FacebookVideoHelper.getInstance();
        }
        else if (strNetworkTag.equals("vungle"))
        {
            helper = VungleAdHelper.getInstance();
        }

        return helper;
    }

    /**
     * nativeGetTagForVideoPlacementId maps a placement ID back to a player profile tag; the
     * Facebook helper treats an empty result as no tag and reports nothing.
     */
    public static native String nativeGetTagForVideoPlacementId(String strPlacementId, String strNetworkTag);
    public static native String nativeGetPlacementIdForPlayerProfile(String strPlacementTag);
    public static native void nativeSetNetworkAvailability(final String strNetworkTag, final boolean bAvailable);
    public static native void nativeRewardUser();
    public static native void nativeNextAd();
}
