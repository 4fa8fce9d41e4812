/*
 * Lets native code fetch the push registration id from the PushNotificationHelper singleton.
 */
package com.lorritix.notification;

public class PushNotificationNativeInterface {
	
	public static String getDeviceToken() {
		return PushNotificationHelper.getInstance().getRegistrationId();
	}
}
