/*
 * Shared steps for the rewarded-video helper tests. It runs AdNativeInterface calls on the engine
 * through Engine.onEngine, narrows the calls the engine received to availability, reward and
 * next-ad, and acts out the focus changes and the early close of a playing ad. Tests compare
 * sent() results with REWARD, NEXT and available() strings.
 */
package com.lorritix.ads;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.google.ads.mediation.TestAd;
import com.lorritix.engine.Engine;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The engine's and the player's part in the rewarded-video tests. */
final class AdRun {
    /**
     * The exact call strings the engine records, matched by equality in sent().
     */
    static final String REWARD = "AdNativeInterface.nativeRewardUser()";
    static final String NEXT = "AdNativeInterface.nativeNextAd()";

    private AdRun() {
    }

    /**
     * For example, available("fb_1", true) gives
     * AdNativeInterface.nativeSetNetworkAvailability(fb_1, true).
     */
    static String available(String tag, boolean available) {
        return "AdNativeInterface.nativeSetNetworkAvailability(" + tag + ", " + available + ")";
    }

    /** The availability, reward and next-ad calls the engine got since the last look. */
    static List<String> sent() {
        // takeCalls hands over what was recorded since the last look, so each call is returned
        // once and a later sent() sees only newer calls.
        List<String> calls = Engine.takeCalls();
        // Every call starting with nativeSet is kept, not only availability, together with exact
        // REWARD and NEXT.
        calls.removeIf(call -> !call.startsWith("AdNativeInterface.nativeSet") && !call.equals(REWARD)
                && !call.equals(NEXT));
        return calls;
    }

    static void init(String network) {
        Engine.onEngine(() -> AdNativeInterface.init(network));
    }

    static void request(String network, String profileTag) {
        Engine.onEngine(() -> AdNativeInterface.requestVideoAd(network, profileTag));
    }

    static boolean play(String network, String tag) {
        return Engine.onEngine(() -> AdNativeInterface.playVideoAd(network, tag));
    }

    static void focus(boolean hasFocus) {
        Engine.controller().windowFocusChanged(hasFocus);
        // idle lets the work posted by the focus change run before the test looks.
        Engine.idle();
    }

    /**
     * Watches the playing ad to its end while its screen holds the game's focus: nothing reaches the
     * engine until the focus comes back. Returns what reached it then.
     */
    static List<String> watchAway() {
        focus(false);
        Engine.advance(TestAd.PLAY_MS);
        assertEquals(List.of(), sent());
        focus(true);
        return sent();
    }

    /** The player closes the playing ad's screen early. */
    static void closeEarly() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The latest dialog's negative button is the ad's early close; idle lets its callbacks run
        // before sent() is read.
        Engine.idle();
    }
}
