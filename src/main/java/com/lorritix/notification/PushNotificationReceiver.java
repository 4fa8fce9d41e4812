/*
 * Wakeful receiver that redirects each incoming push broadcast to PushNotificationIntentService,
 * holding a wake lock while the service starts, and reports RESULT_OK back to the broadcaster.
 */
package com.lorritix.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class PushNotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	ComponentName comp = new ComponentName(context.getPackageName(), PushNotificationIntentService.class.getName());
        
        // Setting the component on the received intent keeps all its extras for the service to
        // read.
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
