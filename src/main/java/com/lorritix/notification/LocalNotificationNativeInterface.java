/*
 * Static entry points that native code calls to schedule and delete local notifications, each
 * forwarding to the LocalNotificationHelper singleton, alongside native declarations implemented
 * in the native library.
 */
package com.lorritix.notification;

public class LocalNotificationNativeInterface 
{
	public native static void nativeAppStartedFromNotification (final String notificationId, final String notificationTitle, final String notificationContent, final String notificationGroup, final String notificationType, final long fireTimestamp);
	public native static String nativeGetTextForKey(String key);
	public native static String nativeGetTextForKeyWithRankAndName(String key);

	public static void createNotification(String group, String notificationId, String title, boolean sound, String content, int timeFromNowInSeconds, String picturePath, int repeatInSeconds) {
		LocalNotificationHelper.getInstance().scheduleNotification(group, notificationId, title, sound, content, timeFromNowInSeconds, picturePath, repeatInSeconds);
	}

	/**
	 * Deleting uses the helper's substring match, so this also deletes every pending id that
	 * contains the given one.
	 */
	public static void deleteNotification(String notificationId) {
		LocalNotificationHelper.getInstance().cancelNotification(notificationId);
	}
	
	/**
	 * Each entry is matched as a substring against the stored ids, so group names can be passed
	 * here as well as full ids.
	 */
	public static void deleteNotifications(String[] ids) {
		LocalNotificationHelper.getInstance().cancelNotifications(ids);
	}
}
