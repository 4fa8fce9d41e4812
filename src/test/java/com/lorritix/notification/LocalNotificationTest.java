/*
 * Exercises local notifications through Robolectric's alarm and notification shadows.
 * createNotification runs through Engine.onEngine, then the alarm is found by the id saved as its
 * intent's data string and fired, and the posted notification is read back by group tag and id 1.
 * The launch fixture runs before each test and binds both shadows to the launched game, so every
 * helper reads the same managers. The tests cover alarm timing, posted content, the intent that
 * reopens the game, deletion by substring, and per-group counters that the game's destruction
 * clears.
 */
package com.lorritix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorritix.engine.Engine;
import com.lorritix.game.CriminalCaseLauncher;
import com.lorritix.mysteriesofthepastandroid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private CriminalCaseLauncher game;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void launch() {
        game = Engine.launch();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The body is always "Body " plus the id, and the delay is always 3600, which the first test
     * shows to be seconds.
     */
    private static void create(String group, String id, String title, boolean sound, String picture, int repeat) {
        Engine.onEngine(() -> LocalNotificationNativeInterface.createNotification(group, id, title, sound, "Body " + id, 3600, picture, repeat));
    }

    /** Fires the alarm scheduled for the id, as the device does when its time comes. */
    private Notification fire(String id, String group) {
        // Every alarm whose data string equals the id is fired, and the match is exact and
        // case-sensitive.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (id.equals(shadowOf(alarm.operation).getSavedIntent().getDataString())) {
                alarms.fireAlarm(alarm);
            }
        }
        // The notification is looked up with the group as tag and 1 as id, so a group holds one
        // slot and a later post replaces the earlier one.
        Engine.idle();
        return shown.getNotification(group, 1);
    }

    private List<String> scheduled() {
        List<String> ids = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getDataString());
        }
        // A null comparator sorts by natural order, so assertions don't depend on the shadow's
        // alarm order; "Daily_1" sorts before "weekly" because uppercase letters come first.
        ids.sort(null);
        return ids;
    }

    @Test
    public void createdNotificationIsPostedByItsAlarmAndOpensTheGame() {
        long now = ShadowSystem.currentTimeMillis();
        create("report", "daily_1", "Title", true, "", 0);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The 3600-second delay becomes 3,600,000 ms added to the clock read before create, so the
        // clock must not move in between.
        assertEquals(now + 3600 * 1000L, alarm.triggerAtTime);
        // A repeat of 0 gives a one-shot alarm.
        assertEquals(0, alarm.interval);
        Notification n = fire("daily_1", "report");
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body daily_1", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        // The first notification of a group carries number 0, while its second carries 2, as the
        // second half asserts.
        assertEquals(0, n.number);
        assertNotNull(n.sound);
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(CriminalCaseLauncher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // the group's next one replaces it, numbered; an empty title is the app's name, a picture path gives the big picture
        create("report", "daily_2", "", false, "data/content/logo.png", 86400);
        // A repeat of 86400 becomes an interval of 86,400,000 ms, so repeat is also in seconds.
        assertEquals(86400 * 1000L, alarms.peekNextScheduledAlarm().interval);
        n = fire("daily_2", "report");
        // Still one notification is posted, because daily_2 took daily_1's tag and id.
        assertEquals(1, shown.size());
        assertEquals(game.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, n.number);
        assertNull(n.sound);
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void tappingTheNotificationTellsTheRunningGameWhichOneOpenedIt() {
        create("report", "daily_1", "Title", false, "", 0);
        Notification n = fire("daily_1", "report");
        // The assertion below expects this same value as the fire time handed to the engine.
        long firedAt = ShadowSystem.currentTimeMillis();
        // Drains the calls made so far, so the assertion sees only those caused by tapping.
        Engine.takeCalls();

        // The content intent's saved intent is delivered as a new intent to the running launcher.
        Engine.controller().newIntent(shadowOf(n.contentIntent).getSavedIntent());
        Engine.idle();
        // the code passes (type, group, id, title, content, fire time) into the engine's (id, title, content, group, type, time)
        assertEquals(List.of("LocalNotificationNativeInterface.nativeAppStartedFromNotification(local, report, daily_1, Title, null, " + firedAt + ")"),
                Engine.takeCalls());
    }

    @Test
    public void pendingIdsBlockTheirExtensionsUntilDeletedBySubstring() {
        create("report", "Daily_1", "T", false, "", 0);
        create("report", "daily_1_more", "T", false, "", 0);
        create("event", "weekly", "T", false, "", 0);
        // daily_1_more is refused while Daily_1 is pending, so an id that extends a pending one is
        // blocked, regardless of case.
        assertEquals(List.of("Daily_1", "weekly"), scheduled());

        // "DAILY" removes Daily_1, so deletion matches by substring and ignores case.
        Engine.onEngine(() -> LocalNotificationNativeInterface.deleteNotification("DAILY"));
        assertEquals(List.of("weekly"), scheduled());
        // With Daily_1 gone, the extension is accepted.
        create("report", "daily_1_more", "T", false, "", 0);
        // Each pattern is applied: "none" matches nothing, while "EEK" matches inside "weekly".
        Engine.onEngine(() -> LocalNotificationNativeInterface.deleteNotifications(new String[] {"none", "EEK"}));
        assertEquals(List.of("daily_1_more"), scheduled());
    }

    @Test
    public void countersRunPerGroupAndTheGamesEndClearsThemButNotTheAlarms() {
        create("report", "a", "T", false, "", 0);
        create("report", "b", "T", false, "", 0);
        create("event", "c", "T", false, "", 0);
        create("report", "d", "T", false, "", 0);
        fire("a", "report");
        // Counters run per group: report's second firing carries 2, while event's first carries 0.
        assertEquals(2, fire("b", "report").number);
        assertEquals(0, fire("c", "event").number);
        assertEquals(2, shown.size());

        // Finishing and destroying the launcher removes the posted notifications and resets the
        // counters, yet alarm d stays scheduled and, when fired, is numbered as a group's first
        // again.
        game.finish();
        Engine.controller().pause().stop().destroy();
        Engine.idle();
        assertEquals(0, shown.size());
        assertEquals(List.of("d"), scheduled());
        assertEquals(0, fire("d", "report").number);
    }

    @Test
    public void emitterReadsTheAltKeysWhenTheMainOnesAreMissing() {
        // Only the alternate keys are set: "title", "message" and "type". The posted
        // notification's tag is the type, "news", and the id reaches the content intent as
        // notificationId.
        game.sendBroadcast(new Intent(game, LocalNotificationEmitter.class).putExtra("id", "x1").putExtra("title", "Alt title")
                .putExtra("message", "Alt text").putExtra("type", "news"));
        Engine.idle();

        Notification n = shown.getNotification("news", 1);
        assertEquals("Alt title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alt text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("x1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notificationId"));
    }
}
