/*
 * Checks CriminalCaseLauncher's start-up and lifecycle as the engine sees them. lifecycle() keeps
 * only calls whose text starts with CriminalCase., so the asserts compare the launcher's own
 * traffic in order. At launch the class loader is set before the first resume, and bundled files
 * are copied into the app's files directory.
 */
package com.lorritix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CriminalCaseTest {

    private static List<String> lifecycle(List<String> calls) {
        calls.removeIf(call -> !call.startsWith("CriminalCase."));
        return calls;
    }

    @Test
    public void startCopiesTheBundledFilesAndResumesTheEngineOnFocus() throws Exception {
        CriminalCaseLauncher game = Engine.launch();

        List<String> calls = lifecycle(Engine.takeCalls());
        // Exactly two calls, with the class loader handed over before the first resume.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("CriminalCase.setMainClassLoader("));
        assertEquals("CriminalCase.nativeResume()", calls.get(1));
        // The certificate bundle is copied byte for byte to the top of the files directory, not
        // under its asset path.
        assertArrayEquals(game.getAssets().open("data/app/cert/ca-bundle.pem").readAllBytes(),
                Files.readAllBytes(new File(game.getFilesDir(), "ca-bundle.pem").toPath()));
        // Other content keeps its asset path under the files directory.
        assertTrue(new File(game.getFilesDir(), "data/content/logo.png").length() > 0);
    }

    @Test
    public void lifecycleReachesTheEngineInTheOrderOfTheComments() {
        CriminalCaseLauncher game = Engine.launch();
        Engine.takeCalls();

        // Only pause, stop, low memory and destroy reach the engine: the focus losses add nothing,
        // and finish reports nothing of its own before destroy.
        Engine.controller().windowFocusChanged(false).pause().stop();
        game.onLowMemory();
        game.finish();
        Engine.controller().windowFocusChanged(false).destroy();
        // Runs anything the callbacks posted before the log is read.
        Engine.idle();

        assertEquals(List.of("CriminalCase.nativePause()", "CriminalCase.nativeStop()", "CriminalCase.nativeLowMemory()",
                "CriminalCase.nativeDestroy()"), lifecycle(Engine.takeCalls()));
    }
}
