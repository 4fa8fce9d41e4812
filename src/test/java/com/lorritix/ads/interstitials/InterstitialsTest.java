/*
 * Exercises the Google and Facebook interstitial interfaces on the engine thread, with engine
 * settings interstitial.<placement> giving each placement its ad unit. A request loads at most one
 * ad per unit and reports availability. Showing puts the test ad up as an AlertDialog, and
 * dismissing it reports a close. The two interfaces differ after a show: the Google side keeps
 * answering true, while the Facebook side drops the ad.
 */
package com.lorritix.ads.interstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorritix.engine.Engine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {
    /**
     * Prefixes of the two engine calls the tests compare; each full call string is the prefix, the
     * arguments and a closing parenthesis.
     */
    private static final String AVAILABLE = "InterstitialAdsNativeInterface.nativeSetNetworkAdAvailable(";
    private static final String CLOSED = "InterstitialAdsNativeInterface.nativeOnInterstitialClosed(";

    /** What the engine was told, without the unit look-ups. */
    private static List<String> reports() {
        List<String> calls = Engine.takeCalls();
        // Everything else in the log is dropped, so a list comparison fails only on these two
        // kinds of call.
        calls.removeIf(call -> !call.startsWith(AVAILABLE) && !call.startsWith(CLOSED));
        return calls;
    }

    /** The user closes the test ad on screen. */
    private static void closeAd() {
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        // Clicks the positive button, then idles so the close report is posted before reports()
        // reads the log.
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertFalse(ad.isShowing());
    }

    @Test
    public void googleLoadsOncePerUnitShowsAndLoadsAnewAfterAShow() {
        Engine.set("interstitial.level_end", "google_unit");
        // Both placements share one unit, which is why level_start's request and show use the ad
        // already loaded for level_end.
        Engine.set("interstitial.level_start", "google_unit");
        Engine.launch();
        Engine.takeCalls();

        Engine.onEngine(() -> GoogleInterstitialNativeInterface.requestInterstitial("level_end"));
        // Repeating a request loads nothing new, and level_start's request reports nothing because
        // its unit already holds an ad.
        Engine.onEngine(() -> GoogleInterstitialNativeInterface.requestInterstitial("level_end"));
        Engine.onEngine(() -> GoogleInterstitialNativeInterface.requestInterstitial("level_start"));
        assertEquals(List.of(AVAILABLE + "level_end, true)"), reports());

        // Closing reports the placement of the request that loaded the ad.
        assertTrue(Engine.onEngine(() -> GoogleInterstitialNativeInterface.showInterstitial("level_start")));
        // Showing reports nothing until the dialog is dismissed.
        assertEquals(List.of(), reports());
        closeAd();
        assertEquals(List.of(CLOSED + "level_end)"), reports());

        // The shown ad is used up: showing it again closes at once, and the next request loads anew.
        assertTrue(Engine.onEngine(() -> GoogleInterstitialNativeInterface.showInterstitial("level_start")));
        // With the ad used up, show still returns true and reports a close at once, under the
        // placement it was asked for.
        assertEquals(List.of(CLOSED + "level_start)"), reports());
        Engine.onEngine(() -> GoogleInterstitialNativeInterface.requestInterstitial("level_start"));
        // Although level_start made this request, availability is again reported for level_end.
        assertEquals(List.of(AVAILABLE + "level_end, true)"), reports());
    }

    @Test
    public void facebookLoadsOncePerUnitShowsAndIsDroppedOnDismissal() {
        Engine.set("interstitial.level_end", "fb_unit");
        Engine.launch();
        Engine.takeCalls();

        Engine.onEngine(() -> FacebookInterstitialNativeInterface.requestInterstitial("level_end"));
        // The repeated request loads nothing more.
        Engine.onEngine(() -> FacebookInterstitialNativeInterface.requestInterstitial("level_end"));
        assertEquals(List.of(AVAILABLE + "level_end, true)"), reports());

        assertTrue(Engine.onEngine(() -> FacebookInterstitialNativeInterface.showInterstitial("level_end")));
        assertEquals(List.of(), reports());
        closeAd();
        assertEquals(List.of(CLOSED + "level_end)"), reports());

        // The Facebook side drops its ad on dismissal, so a second show is refused instead of
        // closing at once.
        assertFalse(Engine.onEngine(() -> FacebookInterstitialNativeInterface.showInterstitial("level_end")));
        // A request after the show loads a fresh ad and reports it.
        Engine.onEngine(() -> FacebookInterstitialNativeInterface.requestInterstitial("level_end"));
        assertEquals(List.of(AVAILABLE + "level_end, true)"), reports());
    }

    @Test
    public void showingWhatWasNeverRequestedOrHasNoUnitIsRefused() {
        Engine.set("interstitial.level_end", "some_unit");
        Engine.launch();
        Engine.takeCalls();

        // Neither interface shows a placement that was never requested, even though it has a unit.
        assertFalse(Engine.onEngine(() -> GoogleInterstitialNativeInterface.showInterstitial("level_end")));
        assertFalse(Engine.onEngine(() -> FacebookInterstitialNativeInterface.showInterstitial("level_end")));
        // no_unit has no interstitial setting, so these requests load nothing and report nothing.
        Engine.onEngine(() -> GoogleInterstitialNativeInterface.requestInterstitial("no_unit"));
        Engine.onEngine(() -> FacebookInterstitialNativeInterface.requestInterstitial("no_unit"));
        assertFalse(Engine.onEngine(() -> GoogleInterstitialNativeInterface.showInterstitial("no_unit")));
        assertFalse(Engine.onEngine(() -> FacebookInterstitialNativeInterface.showInterstitial("no_unit")));
        assertEquals(List.of(), reports());
        // No dialog was ever created, so nothing appeared on screen.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
