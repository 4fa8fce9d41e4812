/*
 * Tests FacebookVideoHelper through AdRun. Availability is reported under the tag the engine maps
 * back from the placement through a tag.fb. key. A loaded placement is not requested again until
 * its video closes, and after an error the placement's entry is dropped, so a new request tries
 * again.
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
public class FacebookVideoHelperTest {
    @Before
    public void start() {
        Engine.set("placement.fb_1", "fb_placement");
        // The reverse mapping from placement fb_placement to tag fb_1 names the ad in availability
        // reports.
        Engine.set("tag.fb.fb_placement", "fb_1");
        Engine.launch();
        Engine.takeCalls();
        init("fb");
    }

    @Test
    public void aLoadedAdIsAvailableUnderTheEnginesTagAndAWatchedVideoRewardsOnResume() {
        request("fb", "fb_1");
        assertEquals(List.of(available("fb_1", true)), sent());

        assertTrue(play("fb", "fb_1"));
        assertEquals(List.of(REWARD, NEXT), watchAway());
    }

    @Test
    public void aLoadedPlacementIsNotLoadedAgainUntilItsVideoIsClosed() {
        assertFalse(play("fb", "fb_1"));
        request("fb", "fb_1");
        // The repeat request for the placement already loaded sends nothing.
        request("fb", "fb_1");
        assertEquals(List.of(available("fb_1", true)), sent());

        assertTrue(play("fb", "fb_1"));
        closeEarly();
        assertEquals(List.of(NEXT), sent());
        // Once its video has closed, the placement loads again and reports once more.
        request("fb", "fb_1");
        assertEquals(List.of(available("fb_1", true)), sent());
    }

    @Test
    public void thePlacementsEntryIsDroppedAfterAnError() {
        Engine.set("tag.fb.", "fb_2");
        request("fb", "fb_2");
        request("fb", "fb_2");
        // Both requests fail and report fb_2 unavailable; the second is not ignored like a repeat,
        // because the first error dropped the entry.
        assertEquals(List.of(available("fb_2", false), available("fb_2", false)), sent());
    }
}
