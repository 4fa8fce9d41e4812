/*
 * Checks ShareNativeInterface.share. Installed apps that answer text/plain sends are offered in a
 * chooser that is limited to an allowed list of packages, and each target gets either text alone
 * or text with a picture. The picture is written to external storage and deleted once the chooser
 * returns. shareTargets fakes those apps through OsUtilsHelperTest.installApp.
 */
package com.lorritix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;
import com.lorritix.helpers.OsUtilsHelperTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareNativeInterfaceTest {

    private static void shareTargets(String... packageNames) throws Exception {
        for (String packageName : packageNames) {
            OsUtilsHelperTest.installApp(packageName, Intent.ACTION_SEND, "text/plain");
        }
    }

    @Test
    public void sharesTextAndPictureToTheAllowedAppsThenDeletesThePicture() throws Exception {
        CriminalCaseLauncher game = Engine.launch();
        // The last package is installed but left out of the chooser, as the expected map shows.
        shareTargets("com.facebook.katana", "com.twitter.android", "com.facebook.orca", "com.whatsapp");

        Engine.onEngine(() -> ShareNativeInterface.share("Solve it on Facebook", "Solve it", "Share with"));

        File picture = new File(Environment.getExternalStorageDirectory(), "criminalcase.jpg");
        // share writes the picture before starting the chooser, and the file must be non-empty.
        assertTrue(picture.length() > 0);
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Share with", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Map<String, String> targets = new TreeMap<String, String>();
        // The chooser's main intent is itself a target, so it is merged with the initial intents
        // before checking.
        List<Parcelable> offered = new ArrayList<Parcelable>(List.of(chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)));
        offered.add(chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable target : offered) {
            Intent send = (Intent) target;
            // A TreeMap keyed by package fixes the order of toString, so the expected string does
            // not depend on the chooser's order.
            targets.put(send.getPackage(), send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT)
                    + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // Two packages get the first text with no stream, and one gets the second text with the
        // picture as an image/jpeg file stream.
        assertEquals("{com.facebook.katana=android.intent.action.SEND text/plain Solve it on Facebook null, "
                + "com.facebook.orca=android.intent.action.SEND text/plain Solve it on Facebook null, "
                + "com.twitter.android=android.intent.action.SEND image/jpeg Solve it file:///sdcard/criminalcase.jpg}", targets.toString());

        // Returning RESULT_OK for request code 1 is what makes the picture get deleted.
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Engine.idle();
        assertFalse(picture.exists());
    }

    @Test
    public void nothingStartsWithoutAnAllowedApp() throws Exception {
        CriminalCaseLauncher game = Engine.launch();
        // Neither package is allowed: one is absent from the list, and the other only extends an
        // allowed name, so matching is exact.
        shareTargets("com.whatsapp", "com.twitter.android.lite");

        Engine.onEngine(() -> ShareNativeInterface.share("Solve it on Facebook", "Solve it", "Share with"));

        // Neither a chooser for result nor a plain activity is started.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
