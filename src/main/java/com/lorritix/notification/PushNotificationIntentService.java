/*
 * Background service that turns a received cloud message into a status-bar notification.
 * onHandleIntent asks GoogleCloudMessaging for the message type and shows a notification only for
 * a non-empty bundle of type "gcm". showPushNotification copies all message extras into a launcher
 * intent, adds the fire timestamp, type "push" and a default title, and posts under a random id.
 * Sound and vibration depend on the mere presence of their string keys, not on their values.
 */
package com.lorritix.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorritix.game.CriminalCaseLauncher;
import com.lorritix.mysteriesofthepastandroid.R;

public class PushNotificationIntentService extends IntentService {

    public PushNotificationIntentService() {
        super("PushNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An empty bundle, or any message type other than "gcm", is dropped without a
        // notification.
        if (!extras.isEmpty()) {
            if ("gcm".equals(messageType)) {
                showPushNotification(extras);
            }
        }
    }

	private void showPushNotification(Bundle extras) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, CriminalCaseLauncher.class);
        // A random code from 0 to 99999 serves as both the pending-intent request code and the
        // notification id.
        int iRandomCode = (int)(Math.random() * 100000);
        // Copying every extra passes all message fields on to the launched activity; the title
        // default below is added only when the message has none.
        intent.putExtras(extras);
        
        // Common fields to Local Notification and Push Notification:
        Long fireTimestamp = Long.valueOf(System.currentTimeMillis());
        intent.putExtra(LocalNotificationEmitter.NOTIFICATION_FIRE_TS, fireTimestamp);
        intent.putExtra(LocalNotificationEmitter.NOTIFICATION_TYPE, "push");
        
        if (extras.getString(LocalNotificationEmitter.NOTIFICATION_TITLE) == null) {
        	intent.putExtra(LocalNotificationEmitter.NOTIFICATION_TITLE, this.getString(R.string.app_name));
        }
        
        // The request code changes per message, so FLAG_UPDATE_CURRENT does not overwrite another
        // message's extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, iRandomCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        String message = extras.getString(LocalNotificationEmitter.NOTIFICATION_CONTENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	// Large icon
        	builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_large_icon));
        	// Icon
        	builder.setSmallIcon(R.drawable.notification_icon);
    		// Icon Color
        	builder.setColor(0xFFE20B00);
        	// Expandable text
        	builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        	
        }else{
        	// Icon
        	builder.setSmallIcon(R.drawable.notification_icon_pre_lollipop);
        }

        // Only presence is checked, so any string value, even "false", turns sound on; a value
        // stored as another type reads as null and leaves sound off.
        if (extras.getString(LocalNotificationEmitter.NOTIFICATION_SOUND) != null) {
        	builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        if (extras.getString(LocalNotificationEmitter.NOTIFICATION_VIBRATION) != null) {
            builder.setVibrate(new long[] {100, 500});
        }
        
        builder.setContentText(message);
        
        // Follows the same title rule as the launch intent: the message title if present,
        // otherwise the app name.
        if (extras.getString(LocalNotificationEmitter.NOTIFICATION_TITLE) != null) {
        	builder.setContentTitle(extras.getString(LocalNotificationEmitter.NOTIFICATION_TITLE));
        } else {
        	builder.setContentTitle(this.getString(R.string.app_name));
        }
        
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		Notification notification = builder.build();
        // Posted untagged under a random id, unlike local notifications, which replace one another
        // per group, so push notifications accumulate.
        notificationManager.notify(iRandomCode, notification);
	}
}
