/*
 * Checks how App Links data reaches the engine. appLink builds a view intent for the launcher with
 * an al_applink_data bundle holding a target_url. That URL goes to nativeSetLaunchUrl once, on the
 * next resume. A later intent replaces the pending URL, an intent without the bundle leaves it in
 * place, and a resume with nothing pending sends nothing.
 */
package com.lorritix.facebook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    private static Intent appLink(String url) {
        Bundle data = new Bundle();
        data.putString("target_url", url);
        return new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), CriminalCaseLauncher.class)
                .putExtra("al_applink_data", data);
    }

    private static List<String> launchUrls() {
        return Engine.takeCalls().stream().filter(call -> call.startsWith("FacebookNativeInterface.nativeSetLaunchUrl"))
                .collect(Collectors.toList());
    }

    private static void resume() {
        // Losing and then regaining window focus is what counts as a resume here; idling runs what
        // that posts.
        Engine.controller().windowFocusChanged(false).windowFocusChanged(true);
        Engine.idle();
    }

    @Test
    public void appLinkAtStartOrInANewIntentReachesTheEngineOnceOnTheNextResume() {
        Engine.launch(appLink("https://game.example/case/1"));
        // Launch brings its own resume, so the start-up URL arrives without a separate one.
        assertEquals(List.of("FacebookNativeInterface.nativeSetLaunchUrl(https://game.example/case/1)"), launchUrls());

        Engine.controller().newIntent(appLink("https://game.example/case/2"));
        Engine.controller().newIntent(new Intent(Intent.ACTION_VIEW)); // no App Links data: the pending URL stays
        Engine.idle();
        // New intents only store the URL; nothing is sent until a resume.
        assertEquals(List.of(), launchUrls());

        resume();
        assertEquals(List.of("FacebookNativeInterface.nativeSetLaunchUrl(https://game.example/case/2)"), launchUrls());
        resume();
        // The first resume used up the URL, so a second resume sends nothing.
        assertEquals(List.of(), launchUrls());
    }
}
