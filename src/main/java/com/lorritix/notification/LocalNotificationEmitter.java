/*
 * Broadcast receiver that turns an incoming alarm intent into a posted status-bar notification.
 * onReceive reads id, title, content and group, falling back to the alternate keys when a main key
 * is absent. It then builds a launcher intent carrying those values plus a fire timestamp and type
 * "local", and styles the notification by Android version and by whether a big picture loads. A
 * per-group counter in private SharedPreferences drives the badge number. Each notification is
 * posted under its group tag with id 1, so a later one in the same group replaces the earlier one.
 * resetNotifications clears both the posted notifications and the counters.
 */
package com.lorritix.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorritix.game.CriminalCaseLauncher;
import com.lorritix.mysteriesofthepastandroid.R;

import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotificationEmitter extends BroadcastReceiver {
	/**
	 * Extra keys also used by LocalNotificationHelper when it builds the alarm intent and by the
	 * push service, so renaming one changes what every side reads.
	 */
	public static String NOTIFICATION_VIBRATION = "vibration";
	public static String NOTIFICATION_SOUND = "sound";
	public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_TAG = "notificationTag";
    public static String NOTIFICATION_ID = "notificationId";
    public static String NOTIFICATION_TITLE = "notificationTitle"; 
    public static String NOTIFICATION_CONTENT = "notificationContent";
    public static String NOTIFICATION_BIG_PICTURE_PATH = "notificationBigPicturePath";
    public static String NOTIFICATION_GROUP = "notificationGroup";
    public static String NOTIFICATION_FIRE_TS = "fire_ts";
    public static String NOTIFICATION_TYPE = "notificationType";
    

    // Fallback keys, read when the main keys are missing
    public static String NOTIFICATION_ID_ALT = "id";
    public static String NOTIFICATION_TITLE_ALT = "title";
    public static String NOTIFICATION_CONTENT_ALT = "message";
    public static String NOTIFICATION_GROUP_ALT = "type";
    private static String PREFS_NAME = "com.lorritix.criminalcase.notificationEmitter";
    
    /**
     * Recomputed at the start of each onReceive and read by both the icon choice and the style
     * choice.
     */
    private boolean isLollipop;
    
	@Override
    public void onReceive(Context context, Intent intent) {
        isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Each field prefers the main key and reads the alternate key only when the main one
        // returns null; an empty string under the main key is kept as is.
        String notificationId = intent.getStringExtra(NOTIFICATION_ID);
        if (notificationId == null) {
            notificationId = intent.getStringExtra(NOTIFICATION_ID_ALT);
        }
        String notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE);
        if (notificationTitle == null) {
            notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE_ALT);
        }
        String notificationContent = intent.getStringExtra(NOTIFICATION_CONTENT);
        if (notificationContent == null) {
            notificationContent = intent.getStringExtra(NOTIFICATION_CONTENT_ALT);
        }

        String notificationBigPicturePath = intent.getStringExtra(NOTIFICATION_BIG_PICTURE_PATH);
        String notificationGroup = intent.getStringExtra(NOTIFICATION_GROUP);
        if (notificationGroup == null) {
            notificationGroup = intent.getStringExtra(NOTIFICATION_GROUP_ALT);
        }
        // Sound defaults to off when the extra is absent, whereas vibration below is set for every
        // notification regardless of NOTIFICATION_VIBRATION.
        boolean notificationSound = intent.getBooleanExtra(NOTIFICATION_SOUND, false);
        
        Intent launchIntent = new Intent(context, CriminalCaseLauncher.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // SINGLE_TOP with CLEAR_TOP reuses a running launcher activity instead of stacking a new
        // one, and in that case the extras arrive through onNewIntent.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        Long fireTimestamp = Long.valueOf(System.currentTimeMillis());
        launchIntent.putExtra(NOTIFICATION_FIRE_TS, fireTimestamp);
        launchIntent.putExtra(NOTIFICATION_TYPE, "local");
        launchIntent.putExtra(NOTIFICATION_TITLE, notificationTitle);
        launchIntent.putExtra(NOTIFICATION_GROUP, notificationGroup);
        launchIntent.putExtra(NOTIFICATION_ID, notificationId);
        
        // The request code is the id's hashCode, or 0 for a null id, so different ids keep
        // separate pending intents. FLAG_UPDATE_CURRENT makes a repeat of the same id replace the
        // stored extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, (notificationId != null ? notificationId.hashCode() : 0), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setContentIntent(pIntent)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(notificationTitle)
        .setContentText(notificationContent);
        if (isLollipop){
            // Small Icon
            builder.setSmallIcon(R.drawable.notification_icon);
            // Small icon Color
            builder.setColor(0xFFE20B00);
        } else {
            builder.setSmallIcon(R.drawable.notification_icon_pre_lollipop);
        }
        
        // attachBigPicture runs first on every version. Only when it returns false on Lollipop or
        // later are the large icon and text style added, because a second setStyle would replace
        // the picture style.
        if (!attachBigPicture(builder, notificationBigPicturePath) && isLollipop) {
            // Large icon
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon));
            // Expandable text
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent));
        }
        if (notificationSound){
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        builder.setVibrate(new long[] {100, 500});
        
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // read current counter for this notification type
        int previousCount = prefs.getInt(notificationGroup, 0);
        int currentCount = previousCount + 1;// increase counter by one
        
        // Save the new value of the counter for this notification type
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(notificationGroup, currentCount);
        // commit writes synchronously, so the new count is stored before the notification is
        // posted.
        editor.commit();
        
        // Set a notification number once more than one notification of this type has fired
        if (previousCount > 0)
        {
                builder.setNumber(currentCount);
        }
        
        Notification notification = builder.build();
        // The tag is the group and the id is the constant 1, so each group shows at most one
        // notification: a new one replaces the old while its counter keeps rising.
        notificationManager.notify(notificationGroup, 1, notification);	
    }
    
    /**
     * Loads the asset, scales it down when needed and sets it as a BigPictureStyle, returning true
     * only when a bitmap was attached. Any exception while opening, decoding or scaling, including
     * a null bitmap from decoding, returns false so that the caller falls back to the text style.
     */
    private static boolean attachBigPicture(NotificationCompat.Builder builder, String bigPicturePath) {
        Bitmap bigPictureBitmap = null;
        if (bigPicturePath != null && !bigPicturePath.isEmpty()) {
            try {
                InputStream pictureStream = Cocos2dxActivity.getContext().getAssets().open(bigPicturePath);
                bigPictureBitmap = BitmapFactory.decodeStream(pictureStream);
                pictureStream.close();
                int heightInDP = 256;
                // Example: a 1024-pixel-tall image gives ceil(1024/256) = 4. At density 2.0 it is
                // scaled by 0.5 to 512 pixels tall; at density 4.0 it is left unscaled.
                int level = (int) Math.ceil(bigPictureBitmap.getHeight() / (double) heightInDP);
                float density = Cocos2dxActivity.getContext().getResources().getDisplayMetrics().density;

                if (density < level) {
                    float scale = density / (float) level;
                    bigPictureBitmap = Bitmap.createScaledBitmap(bigPictureBitmap, (int) (scale * bigPictureBitmap.getWidth()), (int) (scale * bigPictureBitmap.getHeight()),
                            true);
                }
            } catch (Exception e) {
                return false;
            }
        }
        if (bigPictureBitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bigPictureBitmap);
            builder.setStyle(bigPictureStyle);
            return true;
        }
        return false;
    }
    
    /**
     * Cancels every notification posted by this app, push ones included, and wipes all group
     * counters so the next notification in any group again shows no number.
     */
    public static void resetNotifications(Activity activity) 
    {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            
            // Clean the notification counters in sharedPrefs
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
    } /* resetNotifications */
}
