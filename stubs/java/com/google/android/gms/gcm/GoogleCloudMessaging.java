/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): registration goes through the
 * device's Play services package and hands back a registration id made here (no GCM server is
 * reached); getMessageType reads the message type of a received push.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String TAG = "GoogleCloudMessaging";
    private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Blocking: registers the app for the senders and returns a new registration id. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // Made locally from a random UUID with its dashes removed, giving 32 hex characters; the
        // library gets the id from the GCM servers through Play services.
        String registrationId = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "registered " + context.getPackageName() + " for " + String.join(",", senderIds) + ": " + registrationId);
        return registrationId;
    }

    /** "gcm" for a push message, the sent "message_type" for other GCM events, null for an intent that is no push. */
    public String getMessageType(Intent intent) {
        if (!RECEIVE_ACTION.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : "gcm";
    }
}
