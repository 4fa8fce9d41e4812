/*
 * Covers push registration and delivery. tokenAfterStart fakes a device with Play services and
 * stores a registration id and version code in the "CriminalCase" preferences, then launches the
 * game and asks the engine for the token. The stored id is kept only while the stored version
 * equals the app's version code, which these tests show is 1. push sends an ordered broadcast to
 * PushNotificationReceiver and then runs the service that the receiver started. The test then
 * reads the posted notification and the intent it opens.
 */
package com.lorritix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorritix.engine.Engine;
import com.lorritix.engine.PlayServicesDevice;
import com.lorritix.game.CriminalCaseLauncher;
import com.lorritix.mysteriesofthepastandroid.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CriminalCase", Context.MODE_PRIVATE);
    }

    /** A device with Play services that registered "old-id" under the app's version code. */
    private static String tokenAfterStart(int storedVersion) {
        PlayServicesDevice.install();
        // commit writes synchronously, so both values are stored before the launch reads them.
        stored().edit().putString("registration_id", "old-id").putInt("appVersion", storedVersion).commit();
        Engine.launch();
        return Engine.onEngine(() -> PushNotificationNativeInterface.getDeviceToken());
    }

    @Test
    public void storedIdIsReusedWhileTheVersionCodeIsUnchanged() {
        // Version 1 matches the app's version code, so no new registration happens.
        assertEquals("old-id", tokenAfterStart(1));
    }

    @Test
    public void newVersionCodeRegistersAgainInTheBackground() {
        String token = tokenAfterStart(0);

        // A stored version of 0 differs, so a fresh, non-empty token replaces old-id, and both the
        // token and version code 1 are written back.
        assertFalse(token.isEmpty() || token.equals("old-id"));
        assertEquals(token, stored().getString("registration_id", null));
        assertEquals(1, stored().getInt("appVersion", 0));
    }

    @Test
    public void withoutPlayServicesNothingRegisters() {
        Engine.launch();

        // Without PlayServicesDevice.install() the token is null and nothing is stored.
        assertNull(Engine.onEngine(() -> PushNotificationNativeInterface.getDeviceToken()));
        assertFalse(stored().contains("registration_id"));
    }

    /** GCM delivers the push as an ordered broadcast to the receiver, which starts the service; the device runs it. */
    private static void push(Context app, Intent push) {
        app.sendOrderedBroadcast(push.setClass(app, PushNotificationReceiver.class).setAction("com.google.android.c2dm.intent.RECEIVE"), null);
        Engine.idle();
        // The receiver only starts the service, so the started intent is taken and the service is
        // built and run by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PushNotificationIntentService.class, service).create().startCommand(0, 1);
        Engine.idle();
    }

    @Test
    public void gcmPushIsPostedAndOpensTheGameWithItsExtras() {
        CriminalCaseLauncher game = Engine.launch();
        ShadowNotificationManager shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));

        // No title extra is given, so the app's name is used; sound "1" gives a sound and no
        // vibration pattern.
        push(game, new Intent().putExtra("notificationContent", "News").putExtra("notificationGroup", "event").putExtra("sound", "1"));
        Notification n = shown.getAllNotifications().get(0);
        long firedAt = ShadowSystem.currentTimeMillis();
        String appName = game.getString(R.string.app_name);
        assertEquals(appName, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.sound);
        assertNull(n.vibrate);

        Engine.takeCalls();
        Engine.controller().newIntent(shadowOf(n.contentIntent).getSavedIntent());
        Engine.idle();
        // The id is null because the push had none, the type is push, and the group comes from
        // notificationGroup.
        assertEquals(List.of("LocalNotificationNativeInterface.nativeAppStartedFromNotification(push, event, null, " + appName + ", News, " + firedAt + ")"),
                Engine.takeCalls());

        // A deleted_messages push posts nothing, so the count stays at 1.
        push(game, new Intent().putExtra("message_type", "deleted_messages").putExtra("notificationContent", "Gone"));
        assertEquals(1, shown.size());
    }
}
