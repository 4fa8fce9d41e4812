/*
 * Drives the rewarded-video helper under the "supersonic" tag through the AdRun helpers on a
 * freshly launched engine. Nothing plays before init. After init, availability is pushed under
 * supersonic_1 without any request. A video watched to the end and left reports REWARD then NEXT,
 * while one closed early reports only NEXT.
 */
package com.lorritix.ads;

import static com.lorritix.ads.AdRun.NEXT;
import static com.lorritix.ads.AdRun.REWARD;
import static com.lorritix.ads.AdRun.available;
import static com.lorritix.ads.AdRun.closeEarly;
import static com.lorritix.ads.AdRun.init;
import static com.lorritix.ads.AdRun.play;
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
public class SupersonicVideoHelperTest {
    @Before
    public void start() {
        // Launch leaves calls in the engine's log, so they are taken here and each test's sent()
        // sees only what that test caused.
        Engine.launch();
        Engine.takeCalls();
    }

    @Test
    public void initPushesAvailabilityUnderSupersonic1AndAWatchedVideoRewardsOnResume() {
        init("supersonic");
        assertEquals(List.of(available("supersonic_1", true)), sent());

        assertTrue(play("supersonic", "supersonic_1"));
        assertEquals(List.of(REWARD, NEXT), watchAway());
    }

    @Test
    public void aVideoClosedEarlyOnlyMovesOnAndNothingPlaysBeforeInitOrForAnUnknownTag() {
        assertFalse(play("supersonic", "supersonic_1"));
        // An unknown tag refuses to play even for a placement name the real tag would accept.
        assertFalse(play("nope", "supersonic_1"));
        assertEquals(List.of(), sent());

        init("supersonic");
        // Drops the availability report from init, so the last assertion sees only what closing
        // early sent.
        sent();
        assertTrue(play("supersonic", "supersonic_1"));
        closeEarly();
        assertEquals(List.of(NEXT), sent());
    }
}
