/*
 * Exercises the file helpers against the launched game's files directory: copying an asset over a
 * file, wiping local content, the temporary path and the low-space dialog's callback to the
 * engine. Each helper runs on the engine thread through onEngine, and the assertions read its
 * return value.
 */
package com.lorritix.helpers;

import static com.lorritix.engine.Engine.onEngine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsHelperTest {

    @Test
    public void appFilesAreReplacedWipedAndRestored() throws Exception {
        CriminalCaseLauncher game = Engine.launch();
        File cert = new File(game.getFilesDir(), "ca-bundle.pem");
        File saved = new File(game.getFilesDir(), "saves/slot1/game.dat");
        // Creates the saves directories so that writing the nested file succeeds.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[] {1});
        Files.write(cert.toPath(), new byte[] {2});

        assertTrue(onEngine(() -> FileUtilsHelper.copyFileToSD("data/app/cert/ca-bundle.pem", cert.getPath())));
        assertArrayEquals(game.getAssets().open("data/app/cert/ca-bundle.pem").readAllBytes(), Files.readAllBytes(cert.toPath()));
        // Deleting the copy first means the later length check can only pass if the wipe puts the
        // file back.
        cert.delete();
        assertTrue(onEngine(() -> FileUtilsHelper.wipeAppLocalContent(game.getFilesDir().getPath())));
        // The whole saves tree is gone, not just slot1.
        assertFalse(saved.getParentFile().getParentFile().exists());
        assertTrue(cert.length() > 0);
        assertTrue(new File(game.getFilesDir(), "data/content/logo.png").length() > 0);
        assertEquals(game.getCacheDir().getAbsolutePath(), onEngine(FileUtilsHelper::getTemporaryPath));

        // Drains earlier engine calls so the final list holds only the dismissal.
        Engine.takeCalls();
        onEngine(() -> FileUtilsHelper.showLowDiskspaceWarning("Low space", "Free some space"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertEquals(List.of("FileUtilsHelper.nativeOnLowDiskspaceWarningDismissed()"), Engine.takeCalls());
    }

    @Test
    public void aMissingAssetCopiesNothingAndRemovesTheOldFile() {
        CriminalCaseLauncher game = Engine.launch();
        File logo = new File(game.getFilesDir(), "data/content/logo.png");

        // The asset does not exist, so the copy reports false, and afterwards there is no file at
        // the target path.
        assertFalse(onEngine(() -> FileUtilsHelper.copyFileToSD("data/content/missing.png", logo.getPath())));
        assertFalse(logo.exists());
    }
}
