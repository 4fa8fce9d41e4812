/*
 * Tests AppLovinVideoHelper through AdRun. A loaded ad is reported under the tag that was
 * requested and rewards only when the focus returns after a full watch. Only one load runs at a
 * time, and an early close sends just the next-ad call.
 */
package com.lorritix.ads;

import static com.lorritix.ads.AdRun.NEXT;
import static com.lorritix.ads.AdRun.REWARD;
import static com.lorritix.ads.AdRun.available;
import static com.lorritix.ads.AdRun.closeEarly;
import static com.lorritix.ads.AdRun.init;
import static com.lorritix.ads.AdRun.play;
import static com.lorritix.ads.AdRun.request;
import static com.lorritix.ads.AdRun.sent;
import static com.lorritix.ads.AdRun.watchAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorritix.engine.Engine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinVideoHelperTest {
    @Before
    public void start() {
        // Tag applovin_1 is mapped to a placement before launch; takeCalls drops the calls made by
        // launch so that sent() starts empty.
        Engine.set("placement.applovin_1", "rv_placement");
        Engine.launch();
        Engine.takeCalls();
        init("applovin");
    }

    @Test
    public void aLoadedAdIsAvailableUnderTheRequestedTagAndAWatchedVideoRewardsOnResume() {
        request("applovin", "applovin_1");
        assertEquals(List.of(available("applovin_1", true)), sent());

        assertTrue(play("applovin", "applovin_1"));
        assertEquals(List.of(REWARD, NEXT), watchAway());
    }

    @Test
    public void oneLoadAtATimeAndAVideoClosedEarlyOnlyMovesOn() {
        // Nothing has been requested yet, so play is refused.
        assertFalse(play("applovin", "applovin_1"));
        // Two requests in one engine turn: only applovin_1 is reported, so the second does not
        // start a load while the first runs.
        Engine.onEngine(() -> {
            AdNativeInterface.requestVideoAd("applovin", "applovin_1");
            AdNativeInterface.requestVideoAd("applovin", "applovin_2");
        });
        assertEquals(List.of(available("applovin_1", true)), sent());

        // The one loaded ad plays under applovin_2 although it was reported under applovin_1.
        assertTrue(play("applovin", "applovin_2"));
        closeEarly();
        // An early close sends NEXT without REWARD.
        assertEquals(List.of(NEXT), sent());
    }
}
