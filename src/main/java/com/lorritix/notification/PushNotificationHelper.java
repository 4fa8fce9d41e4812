/*
 * Keeps one process-wide helper that gets a GCM registration ID for the device and caches it in
 * shared preferences, tied to the app version code. onCreate checks Play Services and reads the
 * stored ID through getStoredRegistrationId. Only when that comes back empty does it start
 * registerInBackground. That task asks GCM for a new ID on a worker thread, hands it back to the
 * singleton through setRegistrationId and saves it with storeRegistrationId. The ID and the
 * version code are written together, so a version change on a later launch throws the ID away and
 * causes a fresh registration.
 */
package com.lorritix.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorritix.core.CriminalCase;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.utils.Console;

import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushNotificationHelper extends BaseHelper
{
    /**
     * Created lazily by getInstance with no synchronization; the background task reaches this same
     * object through getInstance.
     */
    private static PushNotificationHelper instance = null;
    private GoogleCloudMessaging gcmClient;
    private Context context;
    private String registrationId;

    private AtomicInteger pendingRequests = new AtomicInteger();

    public static PushNotificationHelper getInstance()
    {
        if (instance == null)
        {
            instance = new PushNotificationHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set before checkPlayServices and the preference reads that follow; the background
        // registration uses the cocos2d-x activity context instead.
        context = CriminalCase.getContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices())
        {
            gcmClient = GoogleCloudMessaging.getInstance(context);
            registrationId = getStoredRegistrationId(context);

            // getStoredRegistrationId never returns null, so the empty check is enough; empty
            // covers both "nothing stored" and "stored under another version".
            if (registrationId.isEmpty())
            {
                registerInBackground();
            }
        }
        else
        {
            Console.debug("PushNotificationHelper", "No valid Google Play Services found.");
        }
    }

    public GoogleCloudMessaging getGcmClient()
    {
        return gcmClient;
    }

    public void setRegistrationId(String newRegistrationId)
    {
        registrationId = newRegistrationId;
    }

    public String getRegistrationId()
    {
        return registrationId;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If the
     * error is user-recoverable, an error dialog is created for it.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS makes this return false, recoverable or not, so onCreate
        // skips all GCM setup on that launch.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000);
            }
            else
            {
                Console.debug("PushNotificationHelper", "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }

    private String getStoredRegistrationId(Context context)
    {
        final SharedPreferences prefs = getGcmPreferences(context);
        // A missing key and a stored empty string are treated the same way.
        String registrationIdLocal = prefs.getString("registration_id", "");
        if (registrationIdLocal.isEmpty())
        {
            Console.debug("PushNotificationHelper", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // An ID saved without a version reads back as Integer.MIN_VALUE. Example: stored 41 and
        // current 42 differ, so the method returns empty and onCreate registers again.
        int currentVersion = CriminalCase.getAppVersionCode();
        if (registeredVersion != currentVersion)
        {
            Console.debug("PushNotificationHelper", "App version changed.");
            return "";
        }
        return registrationIdLocal;
    }

    private SharedPreferences getGcmPreferences(Context context)
    {
        // Reads and writes both go through this one private file, named by CriminalCase's simple
        // class name.
        return context.getSharedPreferences(CriminalCase.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private void registerInBackground()
    {
        // Registration runs off the UI thread because register is a blocking network call; the
        // String result is never used, since there is no onPostExecute.
        new AsyncTask<Void, Void, String>()
        {

            @Override
            protected String doInBackground(Void... params)
            {
                String regId = "";
                try
                {
                    // The singleton's client is null when onCreate did not take the Play Services
                    // branch; a new client is then built from the cocos2d-x context.
                    GoogleCloudMessaging gcmLocal = PushNotificationHelper.getInstance().getGcmClient();
                    if (gcmLocal == null)
                    {
                        gcmLocal = GoogleCloudMessaging.getInstance(Cocos2dxActivity.getContext());
                    }
                    String SENDER_ID = "YOUR_GCM_SENDER_ID";
                    // If this throws, regId stays "" and nothing is stored, so the next onCreate
                    // tries again.
                    regId = gcmLocal.register(SENDER_ID);

                    // We got the ID
                    PushNotificationHelper.getInstance().setRegistrationId(regId);

                    // Persist the registration ID locally
                    storeRegistrationId(Cocos2dxActivity.getContext(), regId);
                }
                catch (Exception ex)
                {
                    // The exception is logged and swallowed, so the task returns the empty string.
                    Console.debug("PushNotificationHelper", ex.getMessage());
                }
                return regId;
            }

        }.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId)
    {
        final SharedPreferences prefs = getGcmPreferences(context);
        // Saving the current version code next to the ID is what lets getStoredRegistrationId
        // reject the ID after an update.
        int appVersion = CriminalCase.getAppVersionCode();
        Console.debug("PushNotificationHelper", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, which is done here on the background thread.
        editor.commit();
    }

}
