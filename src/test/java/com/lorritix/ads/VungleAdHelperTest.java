/*
 * Checks the helper under the "vungle" tag. The placement setting is added only after launch, so
 * each test's own init is the one that succeeds. After that init, availability is reported under
 * vungle_1. A watched video rewards and moves on, and one closed early only moves on.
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
public class VungleAdHelperTest {
    @Before
    public void start() {
        // At launch the engine has no vungle_1 placement yet, so Vungle's init fails then.
        Engine.launch();
        Engine.takeCalls();
        Engine.set("placement.vungle_1", "VUNGLE_PLACEMENT");
    }

    @Test
    public void initMakesThePlacementAvailableUnderVungle1AndAWatchedVideoRewardsOnResume() {
        // Before the test's own init, nothing can play.
        assertFalse(play("vungle", "vungle_1"));
        init("vungle");
        assertEquals(List.of(available("vungle_1", true)), sent());

        // vungle_2 plays as well, so play does not compare the id with the placement init
        // reported.
        assertTrue(play("vungle", "vungle_2"));
        assertEquals(List.of(REWARD, NEXT), watchAway());
    }

    @Test
    public void aVideoClosedEarlyOnlyMovesOn() {
        init("vungle");
        // Drops the init report so only the close-early result remains.
        sent();
        assertTrue(play("vungle", "vungle_1"));
        closeEarly();
        assertEquals(List.of(NEXT), sent());
    }
}
