/*
 * Schedules and cancels local notifications by setting AlarmManager alarms whose broadcast goes to
 * LocalNotificationEmitter. Ids with an alarm set are kept as a string set in private
 * SharedPreferences. Scheduling skips an id that matches a stored one, and cancelling removes
 * matching ids after cancelling their alarms. onCreate must run before scheduling or cancelling,
 * because it sets the alarm manager and the preferences that those methods use.
 */
package com.lorritix.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.lorritix.helpers.BaseHelper;
import com.lorritix.mysteriesofthepastandroid.R;
import com.lorritix.utils.Console;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotificationHelper extends BaseHelper {
	private static String NOTIFICATION_ACTION = "com.lorritix.criminalcase.notifications";
	private static String PENDING_PREFS_NAME = "com.lorritix.criminalcase.pendingNotifications";
	private static String PENDING_IDS_KEY = "pendingNotificationIDs";
	
	private static LocalNotificationHelper instance = null;
	private AlarmManager alarmManager;
	private SharedPreferences prefs;
	
    public static LocalNotificationHelper getInstance()
    {
    	if (instance == null) {
    		instance = new LocalNotificationHelper();
    	}
    	return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The null check makes repeated onCreate calls keep the first alarm manager and
    	// preferences.
    	if (alarmManager == null) {
			alarmManager = (AlarmManager)(activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
			prefs = activity.getSharedPreferences(PENDING_PREFS_NAME, Context.MODE_PRIVATE);
		}
    }
    
    @Override
    public void onDestroy() {
    	LocalNotificationEmitter.resetNotifications(activity);
    }
    
    /**
     * 
     * @param group The group of the notification
     * 
     * @param notificationId This parameter represents the unique identifier of the notification
     * @param title The title of the notification.
     * @param sound TRUE if the notification should play a sound
     * @param content The text contained within the notification
     * @param timeFromNowInSeconds The amount of time, in seconds, before this notification fires.
     */
    public void scheduleNotification(final String group, final String notificationId, final String title, final boolean sound, final String content, final int timeFromNowInSeconds, final String picturePath, final int repeatInSeconds) {
    	// The pending check and the alarm setup run on the UI thread, immediately if the caller is
    	// already on it. An id that already contains a stored pending id is skipped, so scheduling
    	// it again neither reschedules nor updates it.
    	final LocalNotificationHelper self = this;
    	activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				if (!self.isPendingNotification(notificationId)) {
					self.setAlarm(group, notificationId, timeFromNowInSeconds, repeatInSeconds, title, sound, content, picturePath);
				}
		    }
		});
    }

    private void setAlarm(String group, String notificationId, int timeFromNowInSeconds, int repeatInSeconds, String title, boolean sound, String content, String picturePath) {
		addPendingId(notificationId);

		
	    Intent intent = new Intent(Cocos2dxActivity.getContext(), LocalNotificationEmitter.class);
	    intent.putExtra(LocalNotificationEmitter.NOTIFICATION_GROUP, group);
	    intent.putExtra(LocalNotificationEmitter.NOTIFICATION_ID, notificationId);
	    // title must be non-null; an empty title is replaced by the app name string resource.
	    if (title.isEmpty()){
	    	intent.putExtra(LocalNotificationEmitter.NOTIFICATION_TITLE, Cocos2dxActivity.getContext().getString(R.string.app_name));
	    } else {
	    	intent.putExtra(LocalNotificationEmitter.NOTIFICATION_TITLE, title);
	    }
	    intent.putExtra(LocalNotificationEmitter.NOTIFICATION_CONTENT, content);
	   
	    intent.putExtra(LocalNotificationEmitter.NOTIFICATION_BIG_PICTURE_PATH, picturePath);
	    intent.putExtra(LocalNotificationEmitter.NOTIFICATION_SOUND, sound);
	    
	    intent.setAction(NOTIFICATION_ACTION);
	    intent.putExtra(LocalNotificationEmitter.NOTIFICATION_TAG, notificationId);
	    // Using the id as the data URI makes intents for different ids unequal under
	    // Intent.filterEquals, so each id gets its own PendingIntent despite the shared request
	    // code 0. buildIntent repeats this action and data so that cancelling finds the same one.
	    intent.setData(Uri.parse(notificationId));
	    
	    // FLAG_CANCEL_CURRENT drops any earlier pending intent for the same id, so the alarm
	    // carries the extras built here.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(Cocos2dxActivity.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

	    // Seconds are widened to long before multiplying, so large values do not overflow int:
	    // 3,000,000 seconds becomes 3,000,000,000 ms, above the int maximum.
	    Long mseconds = (long)timeFromNowInSeconds * 1000;
	    Long mrepeat = (long)repeatInSeconds * 1000;
	    long triggerTimeMs = System.currentTimeMillis() + mseconds;
	    try {
	    	// A repeatInSeconds of 0 sets a one-shot alarm, and any other value a repeating one
	    	// with that interval. RTC does not wake the device, so an alarm that falls due during
	    	// sleep is delivered when the device next wakes.
	    	if (repeatInSeconds == 0) {
	    		alarmManager.set(AlarmManager.RTC, triggerTimeMs, pendingIntent);
	    	} else {
	    		alarmManager.setRepeating(AlarmManager.RTC, triggerTimeMs, mrepeat, pendingIntent);
	    	}
	    } catch (Exception e) {
	    	//failed to schedule
	    	Console.debug("LocalNotificationHelper", e.getMessage());
	    }
    }

    /**
     * Matches by case-insensitive substring: a stored id is cancelled when it contains any given
     * string, so "daily" cancels "daily_1" and "DAILY_bonus". The edited copy of the set is
     * written back in one commit at the end, even when nothing matched.
     */
    public void cancelNotifications(String[] groups) {
    	Set<String> ids = this.getPendingIds();
    	Iterator<String> it = ids.iterator();
    	while (it.hasNext()) {
    		String pid = it.next();
    		
    		boolean found = false;
    		for (String gid : groups) {
    			if (pid.toLowerCase().contains(gid.toLowerCase())) {
    				alarmManager.cancel(getPendingIntent(pid));
    				found = true;
    			}
    		}
    		
    		if (found) {
    			it.remove();
    		}
		}
    	this.savePendingIds(ids);
    }
    
    /**
     * Uses the same substring match, so one id also cancels every stored id that contains it.
     */
    public void cancelNotification(String id) {
    	this.cancelNotifications(new String[] {id});
    }

    private Intent buildIntent(String notificationId) {
		Intent intent = new Intent(Cocos2dxActivity.getContext(), LocalNotificationEmitter.class);
		intent.setAction(NOTIFICATION_ACTION);
		intent.putExtra(LocalNotificationEmitter.NOTIFICATION_TAG, notificationId);
		intent.setData(Uri.parse(notificationId));
		return intent;
	}
    
    /**
     * FLAG_UPDATE_CURRENT returns the existing matching pending intent or creates one, and
     * AlarmManager.cancel then matches it against the scheduled alarm.
     */
    private PendingIntent getPendingIntent(String notificationId) {
    	Intent intent = this.buildIntent(notificationId);
    	return PendingIntent.getBroadcast(Cocos2dxActivity.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Copies the stored set, because the set from getStringSet must not be modified in place;
     * callers edit the copy and save it.
     */
    private Set<String> getPendingIds() {
    	HashSet<String> emptySet = new HashSet<String>();
    	return new HashSet<String>(prefs.getStringSet(PENDING_IDS_KEY, emptySet));
    }
    
    private void savePendingIds(Set<String> ids) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(PENDING_IDS_KEY, ids);
		editor.commit();
    }
    
    /**
     * Reads, copies, adds and commits in one step; adding an id already present leaves the stored
     * set unchanged.
     */
    private void addPendingId(String id) {
		HashSet<String> emptySet = new HashSet<String>();
		Set<String> ids = new HashSet<String>(prefs.getStringSet(PENDING_IDS_KEY, emptySet));  
		ids.add(id);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(PENDING_IDS_KEY, ids);
		editor.commit();
    }
    
    /**
     * Checks whether the given id contains any pending notification id.
     */
    private boolean isPendingNotification(String id)
    {
    	// The containment runs the opposite way to cancelNotifications: the new id must contain a
    	// stored id. A stored "daily" blocks "daily_2" and "Daily_3", and the loop stops at the
    	// first match.
    	boolean pending = false;
    	Set<String> ids = getPendingIds();
    	
    	Iterator<String> it = ids.iterator();
    	while (it.hasNext() && !pending) {
    		String cid = it.next();
    		if (id.toLowerCase().contains(cid.toLowerCase())) {
    			pending = true;
    		}
    	}
    	
    	return pending;
    }
}
