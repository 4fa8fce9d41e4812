/*
 * Checks the rating prompt end to end. Each test launches the game, has the engine thread show the
 * alert through ask, clicks a button with press and then asks again. A prompt that is suppressed
 * creates no new dialog, so ShadowAlertDialog still returns the earlier one. assertSame therefore
 * means no new alert appeared, and assertNotSame means one did.
 */
package com.lorritix.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterHelperTest {

    private static AlertDialog ask(boolean laterEnabled) {
        Engine.onEngine(() -> AppRaterHelper.showRatingAlert("Enjoying it?", "Rate us", "Yes", "Later", "No", laterEnabled));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that work the click posts runs before the assertions read its effects.
        Engine.idle();
    }

    @Test
    public void yesOpensTheStorePageAndTheAlertNeverShowsAgain() {
        CriminalCaseLauncher game = Engine.launch();
        AlertDialog alert = ask(true);
        press(alert, AlertDialog.BUTTON_POSITIVE);

        assertEquals("market://details?id=com.lorritix.mysteriesofthepastandroid", shadowOf(game).getNextStartedActivity().getDataString());
        assertSame(alert, ask(true));
    }

    @Test
    public void yesOnADeviceWithoutAStoreAppStillNeverAsksAgain() {
        CriminalCaseLauncher game = Engine.launch();
        // With activity checking on, nothing resolves the store link, so the Yes path must survive
        // a failed launch and still record the answer.
        shadowOf(game.getApplication()).checkActivities(true);
        AlertDialog alert = ask(true);
        press(alert, AlertDialog.BUTTON_POSITIVE);

        assertSame(alert, ask(true));
    }

    @Test
    public void laterAsksAgainOnlyWhenEnabledAndNoNeverAsksAgain() {
        CriminalCaseLauncher game = Engine.launch();
        AlertDialog first = ask(false);
        // With laterEnabled false the Later button still exists but is hidden.
        assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        first.dismiss();

        AlertDialog later = ask(true);
        press(later, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog again = ask(true);
        assertNotSame(later, again);
        press(again, AlertDialog.BUTTON_NEGATIVE);

        assertSame(again, ask(true));
        // Neither Later nor No opened any activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
