/*
 * Checks XPromoNativeInterface's installed-app check and the store link it opens for a bundle id.
 * It also checks that the engine is told only once that the store closed when the game's window
 * regains focus. opened() runs openInAppStore through the engine and returns the data URI of the
 * activity started.
 */
package com.lorritix.xpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;
import com.lorritix.helpers.OsUtilsHelperTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XPromoNativeInterfaceTest {

    private static String opened(CriminalCaseLauncher game, String bundleId, boolean amazon) {
        // checkActivities(true) makes an unresolvable start fail, so the chosen URI must match an
        // installed handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Engine.onEngine(() -> XPromoNativeInterface.openInAppStore(bundleId, amazon));
        return shadowOf(game).getNextStartedActivity().getDataString();
    }

    @Test
    public void opensTheStoreAndTellsTheEngineOnceWhenTheGameIsBack() throws Exception {
        CriminalCaseLauncher game = Engine.launch();
        // Only a handler for the market scheme is installed, so the store link uses that scheme.
        OsUtilsHelperTest.installApp("com.android.vending", Intent.ACTION_VIEW, "market");
        assertTrue(Engine.onEngine(() -> XPromoNativeInterface.isAppInstalledOnDevice("com.android.vending")));
        assertFalse(Engine.onEngine(() -> XPromoNativeInterface.isAppInstalledOnDevice("com.other.game")));
        Engine.takeCalls();

        assertEquals("market://details?id=com.other.game", opened(game, "com.other.game", false));
        // Focus is lost and regained twice, yet nativeOnStoreClosed is expected once.
        for (int resumes = 0; resumes < 2; resumes++) {
            Engine.controller().windowFocusChanged(false);
            Engine.idle();
            Engine.controller().windowFocusChanged(true);
            Engine.idle();
        }

        assertEquals(1, Collections.frequency(Engine.takeCalls(), "XPromoNativeInterface.nativeOnStoreClosed()"));
    }

    @Test
    public void withoutAStoreAppTheStorePageOpensOnTheWeb() throws Exception {
        CriminalCaseLauncher game = Engine.launch();
        // Only http and https resolve, so the web page is opened: https by default, or http when
        // the amazon flag is set.
        OsUtilsHelperTest.installApp("com.browser", Intent.ACTION_VIEW, "http");
        OsUtilsHelperTest.installApp("com.browser", Intent.ACTION_VIEW, "https");

        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", opened(game, "com.other.game", false));
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.other.game", opened(game, "com.other.game", true));
    }
}
