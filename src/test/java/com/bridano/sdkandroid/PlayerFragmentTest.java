/*
 * Checks the BridaNo player screen's timing against a served campaign: controls that hide and come
 * back, when the close and Continue buttons appear, quartile and progress events tracked once
 * each, and closing when no campaign is given. Each test serves a campaign, opens PlayerActivity,
 * moves the clock with Engine.advance and reads views through shown().
 */
package com.bridano.sdkandroid;

import static com.lorritix.ads.BridaNoAdHelperTest.back;
import static com.lorritix.ads.BridaNoAdHelperTest.logged;
import static com.lorritix.ads.BridaNoAdHelperTest.open;
import static com.lorritix.ads.BridaNoAdHelperTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorritix.engine.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    private Activity screen;

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id; screen must have been set
     * by the test first.
     */
    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @After
    public void stopServing() {
        System.clearProperty("bridano.campaigns");
    }

    @Test
    public void controlsHideOnTheTimeoutAndShowOnATapCloseComesAfterTheSkipDelayAndContinueAfterTheGuaranteedPart() throws Exception {
        serve("autoLanding", false);
        screen = open();
        // With the served defaults (20 s video, 10 s guaranteed, skip after 5 s, controls hidden
        // after 3 s), 2.9 s is just before the controls hide.
        Engine.advance(2900);
        assertEquals(View.VISIBLE, shown(R.id.vc__player_top_textview));
        assertEquals(View.GONE, shown(R.id.vc__player_top_imageview));
        assertFalse(back(screen));
        // The count is of the guaranteed part: 10 s minus 2.9 s is 7.1, shown rounded up as 8.
        assertEquals("8", ((TextView) screen.findViewById(R.id.vc__time_left_textview)).getText().toString());
        // At 3.4 s the 3 s controls delay has passed, so the controls are hidden.
        Engine.advance(500);
        assertEquals(View.INVISIBLE, shown(R.id.vc__player_top_textview));
        assertEquals(View.INVISIBLE, shown(R.id.vc_play_pause_imageview));

        // The tap shows the controls again, but the close image stays gone at 3.4 s because the 5
        // s skip delay has not passed.
        screen.findViewById(R.id.vc__video_surface).performClick();
        assertEquals(View.VISIBLE, shown(R.id.vc__player_top_textview));
        assertEquals(View.GONE, shown(R.id.vc__player_top_imageview));
        // 5.4 s: past the skip delay, so the close image appears.
        Engine.advance(2000);
        assertEquals(View.VISIBLE, shown(R.id.vc__player_top_imageview));

        // At 10.4 s the guaranteed 10 s is over: close and countdown go, and Continue shows the
        // text from the settings string android_player_button_continue.
        Engine.advance(5000);
        assertEquals(View.GONE, shown(R.id.vc__player_top_imageview));
        assertEquals(View.GONE, shown(R.id.vc__time_left_textview));
        assertEquals(View.VISIBLE, shown(R.id.vc__player_continue));
        assertEquals("Continue", ((TextView) screen.findViewById(R.id.vc__player_continue_textview)).getText().toString());
        assertFalse(back(screen));

        // At 20.4 s the video has ended; with autoLanding false the landing does not open by
        // itself, so Continue stays and play/pause goes.
        Engine.advance(10000);
        assertEquals(View.VISIBLE, shown(R.id.vc__player_continue));
        assertEquals(View.GONE, shown(R.id.vc_play_pause_imageview));
        screen.findViewById(R.id.vc__player_continue).performClick();
        // idle runs the posted fragment transaction so the container holds the landing before the
        // check.
        Engine.idle();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.vc__container) instanceof LandingFragment);
    }

    @Test
    public void eachQuartileAndProgressIsTrackedOnceThroughAPause() throws Exception {
        // skipDisabled keeps the close image hidden even at 7 s, past the 5 s skip delay.
        serve("skipDisabled", true);
        screen = open();
        Engine.advance(7000);
        assertEquals(View.GONE, shown(R.id.vc__player_top_imageview));
        assertFalse(back(screen));
        screen.findViewById(R.id.vc_play_pause_imageview).performClick();
        // Paused for 5 s; playback then resumes and 14 s more brings it to 7 plus 14, 21 s, past
        // the 20 s end.
        Engine.advance(5000);
        screen.findViewById(R.id.vc_play_pause_imageview).performClick();
        Engine.advance(14000);

        List<String> events = logged("track");
        for (String event : new String[] {"AdImpression", "AdVideoPause", "AdVideoPlay", "AdVideoFirstQuartile", "AdVideoMidpoint",
                "AdVideoThirdQuartile", "AdVideoGuaranteedFirstQuartile", "AdVideoGuaranteedMidpoint",
                "AdVideoGuaranteedThirdQuartile", "AdVideoGuaranteedComplete", "AdVideoComplete", "AdVideoGuaranteedValidate"}) {
            // Each event must appear exactly once, so a pause or resume that tracks a quartile
            // again fails here.
            assertEquals(event, 1, Collections.frequency(events, event));
        }
        for (String prefix : new String[] {"AdVideoProgressXX ", "AdVideoGuaranteedProgressXX "}) {
            List<Integer> percents = progress(events, prefix);
            // A list equals its sorted, de-duplicated copy only if its values rise strictly, so a
            // repeated or backwards percentage after the pause fails.
            assertEquals(new ArrayList<>(new TreeSet<>(percents)), percents);
            // The quartile percentages are tracked by their own events, so they must not also show
            // up as progress values.
            assertTrue(Collections.disjoint(percents, List.of(25, 50, 75)));
        }
        // autoLanding is true by default, so the landing takes over once the video completes.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.vc__container) instanceof LandingFragment);
    }

    @Test
    public void withoutACampaignThePlayerClosesWithAnError() throws Exception {
        serve();
        // Built without the intent open() would pass, so the activity has no campaign even though
        // one is served.
        screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("AdImpression", "AdError"), logged("track"));
    }

    /**
     * Collects the number after the prefix of each matching event in log order; a suffix that is
     * not a number throws NumberFormatException.
     */
    private static List<Integer> progress(List<String> events, String prefix) {
        List<Integer> values = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(prefix)) {
                values.add(Integer.parseInt(event.substring(prefix.length())));
            }
        }
        return values;
    }
}
