/*
 * Checks the helper under the "unity" tag, where engine settings map unity_1 to the unit
 * rewardedVideo and that unit to the report name unity_1. Init alone reports the placement
 * available, with no request or clock advance. A completed video rewards and then moves on,
 * closing early only moves on, and a placement with no unit mapping refuses to play.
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
public class UnityVideoAdHelperTest {
    @Before
    public void start() {
        // The stand-in's test game has the one placement "rewardedVideo".
        Engine.set("placement.unity_1", "rewardedVideo");
        Engine.set("tag.unity.rewardedVideo", "unity_1");
        Engine.launch();
        Engine.takeCalls();
        // Init in set-up makes the availability report the first thing each test can read with
        // sent().
        init("unity");
    }

    @Test
    public void aReadyPlacementIsAvailableUnderTheEnginesTagAndACompletedVideoRewardsOnResume() {
        assertEquals(List.of(available("unity_1", true)), sent());

        assertTrue(play("unity", "unity_1"));
        assertEquals(List.of(REWARD, NEXT), watchAway());
    }

    @Test
    public void onlyACompletedVideoRewardsAndAnUnreadyPlacementDoesNotPlay() {
        // Discards the availability report from init.
        sent();
        // unity_2 has no placement setting, so it is never ready and play returns false.
        assertFalse(play("unity", "unity_2"));

        assertTrue(play("unity", "unity_1"));
        closeEarly();
        assertEquals(List.of(NEXT), sent());
    }
}
