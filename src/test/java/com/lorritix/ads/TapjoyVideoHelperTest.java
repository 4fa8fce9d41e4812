/*
 * Checks the helper under the "tapjoy" tag, whose reports are named through two engine settings:
 * placement.<id> gives a request's unit, and tag.tapjoy.<unit> gives the name availability is
 * reported under. Content becomes ready only after CONTENT_MS of main-looper time, so each request
 * is followed by Engine.advance. One placement is held from its request until its video is
 * dismissed. A request that fails, or whose content is not ready in time, is reported unavailable.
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

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyVideoHelperTest {
    /** How long the stand-in's content takes to be ready after a request, on the main looper's clock. */
    private static final long CONTENT_MS = 1000;

    @Before
    public void start() {
        // tj_1 resolves to the unit video_unit, and that unit to tapjoy_1, the name every tj_1
        // report below carries.
        Engine.set("placement.tj_1", "video_unit");
        Engine.set("tag.tapjoy.video_unit", "tapjoy_1");
        Engine.launch();
        Engine.takeCalls();
        // Init runs here, so every test starts with the helper ready and no placement requested.
        init("tapjoy");
    }

    @Test
    public void readyContentIsAvailableUnderTheEnginesTagAndAWatchedVideoRewardsOnResume() {
        request("tapjoy", "tj_1");
        Engine.advance(CONTENT_MS);
        assertEquals(List.of(available("tapjoy_1", true)), sent());

        assertTrue(play("tapjoy", "tj_1"));
        assertEquals(List.of(REWARD, NEXT), watchAway());
    }

    @Test
    public void theHeldPlacementRefusesRequestsUntilItsVideoIsDismissed() {
        // Nothing has been requested yet, so there is no content to play.
        assertFalse(play("tapjoy", "tj_1"));
        request("tapjoy", "tj_1");
        Engine.advance(CONTENT_MS);
        // Discards the tapjoy_1 report so the next assertion sees only tj_2's answer.
        sent();

        // While tj_1 is held, tj_2 is answered unavailable at once, without any clock advance.
        request("tapjoy", "tj_2");
        assertEquals(List.of(available("tj_2", false)), sent());

        assertTrue(play("tapjoy", "tj_1"));
        closeEarly();
        assertEquals(List.of(NEXT), sent());
        // Once the video is dismissed, the same placement can be requested again and loads as
        // before.
        request("tapjoy", "tj_1");
        Engine.advance(CONTENT_MS);
        assertEquals(List.of(available("tapjoy_1", true)), sent());
    }

    @Test
    public void aFailedRequestIsReportedUnavailableAndLetsGoOfItsPlacement() {
        // The failed request below is reported under this key, the one whose unit part is empty.
        Engine.set("tag.tapjoy.", "tapjoy_0");
        request("tapjoy", "tj_none"); // no placement id: the request fails
        assertEquals(List.of(available("tapjoy_0", false)), sent());

        // The failure let go of the placement, so tj_1 loads normally afterwards.
        request("tapjoy", "tj_1");
        Engine.advance(CONTENT_MS);
        assertEquals(List.of(available("tapjoy_1", true)), sent());
    }

    @Test
    public void contentNotReadySixSecondsAfterTheRequestIsReportedUnavailable() throws Exception {
        request("tapjoy", "tj_1");
        // The main looper's clock stands still, so the content is not ready; the timer runs on real time.
        Thread.sleep(5000);
        // Idling runs whatever the timer has posted by now; five seconds in, no report is expected
        // yet.
        Engine.idle();
        assertEquals(List.of(), sent());
        List<String> got = new ArrayList<>();
        // Polls every 100 ms for up to five more seconds and stops at the first report, so the
        // timeout is caught some time after the six-second mark without one long fixed sleep.
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            Thread.sleep(100);
            Engine.idle();
            got.addAll(sent());
        }
        assertEquals(List.of(available("tapjoy_1", false)), got);
    }
}
