/*
 * Runs the four crash-report calls on the engine thread and checks that each reaches the log under
 * the Crashlytics tag, in call order and with its prefix.
 */
package com.lorritix.helpers;

import static org.junit.Assert.assertEquals;

import com.lorritix.engine.Engine;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilsJNITest {

    @Test
    public void crashReportsReachCrashlytics() {
        Engine.launch();
        Engine.onEngine(() -> {
            CrashUtilsJNI.setUserIdentifier("player-42");
            CrashUtilsJNI.setUserName("Ann");
            CrashUtilsJNI.logForCrash("entered scene 3");
            CrashUtilsJNI.logException("scene 3 failed");
        });

        // The exception call is given only a message, and the expected entry shows that message
        // wrapped as a java.lang.Exception.
        assertEquals(List.of("user id: player-42", "user name: Ann", "log: entered scene 3", "exception: java.lang.Exception: scene 3 failed"),
                ShadowLog.getLogsForTag("Crashlytics").stream().map(log -> log.msg).collect(Collectors.toList()));
    }
}
