/*
 * Tests GoogleVideoHelper through AdRun. A loaded ad is reported under the tag that was requested
 * and rewards when the focus returns after a full watch. One load runs at a time and is reported
 * under the latest tag requested, a failed load reports unavailable, and an early close sends only
 * the next-ad call.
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
public class GoogleVideoHelperTest {
    @Before
    public void start() {
        // Only adx_1 has a placement; adx_2 is left without one.
        Engine.set("placement.adx_1", "adx-unit");
        Engine.launch();
        Engine.takeCalls();
        init("adx");
    }

    @Test
    public void aLoadedAdIsAvailableUnderTheRequestedTagAndAWatchedVideoRewardsOnResume() {
        request("adx", "adx_1");
        assertEquals(List.of(available("adx_1", true)), sent());

        assertTrue(play("adx", "adx_1"));
        assertEquals(List.of(REWARD, NEXT), watchAway());
    }

    @Test
    public void oneLoadAtATimeReportedUnderTheLatestTagAndAFailedLoadIsUnavailable() {
        assertFalse(play("adx", "adx_1"));
        // adx_2 has no placement, so its load fails and it is reported unavailable.
        request("adx", "adx_2");
        assertEquals(List.of(available("adx_2", false)), sent());

        // Two requests in one engine turn: the single load's result is reported under the latest
        // tag, adx_2.
        Engine.onEngine(() -> {
            AdNativeInterface.requestVideoAd("adx", "adx_1");
            AdNativeInterface.requestVideoAd("adx", "adx_2");
        });
        assertEquals(List.of(available("adx_2", true)), sent());

        // The one loaded ad plays under adx_1 although it was reported under adx_2.
        assertTrue(play("adx", "adx_1"));
        closeEarly();
        assertEquals(List.of(NEXT), sent());
    }
}
