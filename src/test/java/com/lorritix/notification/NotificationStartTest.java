/*
 * Launches the game with an intent that carries notification extras and keeps only the calls to
 * LocalNotificationNativeInterface, to check what the engine is told about a start from a
 * notification.
 */
package com.lorritix.notification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationStartTest {

    private static List<String> started(Intent intent) {
        // setClass aims the given intent at the launcher, so its extras arrive as the launch
        // intent.
        Engine.launch(intent.setClass(RuntimeEnvironment.getApplication(), CriminalCaseLauncher.class));
        List<String> calls = Engine.takeCalls();
        calls.removeIf(call -> !call.startsWith("LocalNotificationNativeInterface."));
        return calls;
    }

    @Test
    public void startFromANotificationDefaultsTheGroupAndTheFireTime() {
        // No group or fire-time extra is given, so the group defaults to "report" and the time to
        // 0.
        assertEquals(List.of("LocalNotificationNativeInterface.nativeAppStartedFromNotification(push, report, id7, T, C, 0)"),
                started(new Intent().putExtra("notificationType", "push").putExtra("notificationId", "id7")
                        .putExtra("notificationTitle", "T").putExtra("notificationContent", "C")));
    }

    @Test
    public void startWithoutANotificationTypeTellsNothing() {
        // notificationType marks a notification start, and without it nothing is reported, even
        // when an id and a group are present.
        assertEquals(List.of(), started(new Intent().putExtra("notificationId", "id7").putExtra("notificationGroup", "report")));
    }
}
