/* Part of the engine stand-in: the native methods of LocalNotificationNativeInterface. */
package com.lorritix.engine;

import com.lorritix.notification.LocalNotificationNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalNotificationNativeInterface.class)
public class ShadowLocalNotificationNativeInterface {
    @Implementation
    protected static void nativeAppStartedFromNotification(String notificationId, String notificationTitle, String notificationContent, String notificationGroup, String notificationType, long fireTimestamp) {
        Engine.record("LocalNotificationNativeInterface.nativeAppStartedFromNotification", notificationId, notificationTitle, notificationContent, notificationGroup, notificationType, fireTimestamp);
    }

    @Implementation
    protected static String nativeGetTextForKey(String key) {
        Engine.record("LocalNotificationNativeInterface.nativeGetTextForKey", key);
        return Engine.get("text." + key, "");
    }

    @Implementation
    protected static String nativeGetTextForKeyWithRankAndName(String key) {
        Engine.record("LocalNotificationNativeInterface.nativeGetTextForKeyWithRankAndName", key);
        return Engine.get("text." + key, "");
    }
}
