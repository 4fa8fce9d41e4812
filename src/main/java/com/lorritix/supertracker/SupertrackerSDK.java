/*
 * Collects device and app facts into static fields, hands the class loader to native code, and
 * starts native code once the advertising ID is fetched. initialize must run first. It fills
 * _application, _applicationInfo and the other statics that the remaining methods read, then calls
 * loadAdvertisingId. That method's AsyncTask runs AdvertisingIdFetcher on a worker thread, then in
 * onPostExecute stores the ID and calls delayedStart with it, or with an empty string after any
 * failure. installEventListener, getMetadataByName and the proxy and locale getters only read or
 * extend this prepared state.
 */
package com.lorritix.supertracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

public class SupertrackerSDK
{
    private static final String TAG = "SupertrackerSDK";
    /**
     * All state is static, so there is one SDK per process; running initialize again overwrites
     * these values.
     */
    private static String ANDROID_ID;
    private static String ADVERTISING_ID;
    private static String USER_UNIQUE_ID;
    private static String PACKAGE_NAME;
    private static String APP_FILES_PATH;
    private static String APP_NAME;
    private static String APP_VERSION;
    private static String APP_BUNDLE_VERSION;
    private static String CARRIER_NAME;

    // Local object references
    private static ActivityLifecycleHandler _activityCalbackHandler;
    private static NetworkStatusReceiver _networkReceiver;
    private static Application _application;
    private static ApplicationInfo _applicationInfo;
    private static Class _targetActivityClass;
    
    /**
     * Non-null once a fetch has started, which keeps loadAdvertisingId from starting a second
     * fetch.
     */
    private static AsyncTask<Void, Void, String> _advIDFetcher;

    public static void initialize(Activity activity)
    {
        // Store local references
        _application = activity.getApplication();
        // Kept for the lifecycle handler that installEventListener creates later.
        _targetActivityClass = activity.getClass();

        // Extract basic facts from the environment
        PACKAGE_NAME = _application.getPackageName();
        APP_FILES_PATH = _application.getApplicationContext().getFilesDir().getAbsolutePath();
        ANDROID_ID = Settings.Secure.getString( _application.getContentResolver(), Settings.Secure.ANDROID_ID );
        // A new random UUID on every initialize, so this value is not kept across restarts.
        USER_UNIQUE_ID = UUID.randomUUID().toString();
        
        try
        {
            // On NameNotFoundException the version fields stay null.
            PackageInfo pInfo = activity.getApplicationContext().getPackageManager().getPackageInfo( PACKAGE_NAME, 0 );
            APP_VERSION = pInfo.versionName;
            APP_BUNDLE_VERSION = Integer.toString( pInfo.versionCode );
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e( TAG, e.getMessage() );
        }

        try
        {
            _applicationInfo = _application.getPackageManager().getApplicationInfo( _application.getPackageName(), PackageManager.GET_META_DATA );
            int stringId = _applicationInfo.labelRes;
            // labelRes 0 means the label is a literal in nonLocalizedLabel; otherwise it is a
            // string resource resolved in the current locale. A null literal is caught below,
            // leaving APP_NAME null.
            APP_NAME = stringId == 0 ? _applicationInfo.nonLocalizedLabel.toString() : _application.getApplicationContext().getString( stringId );   // NullPointerException
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e( TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage() );
        }
        catch(NullPointerException e)
        {
            Log.e( TAG, "Failed to load meta-data, NullPointer: " + e.getMessage() );
        }

        TelephonyManager manager = (TelephonyManager) _application.getApplicationContext().getSystemService( Context.TELEPHONY_SERVICE );
        CARRIER_NAME = manager.getNetworkOperatorName();

        // Store the current ClassLoader in the native lib
        setMainClassLoader( activity.getClassLoader() );
        
        // The native start is delayed until the advertising ID has been fetched
        loadAdvertisingId();
    }
    
    /**
     * Both methods are implemented natively, so the native library must be loaded before
     * initialize runs.
     */
    private native static void setMainClassLoader(ClassLoader mainClassLoader);
    
    private native static void delayedStart(String advertisingId); 
    
    private static String loadAdvertisingId()
    {
        // The first call starts the fetch and returns empty. Later calls return the stored ID once
        // the task is FINISHED, a status AsyncTask sets only after onPostExecute has stored
        // ADVERTISING_ID, and return empty while the fetch is still running.
        if (_advIDFetcher == null) {
            // start fetching
            final Context context = _application.getApplicationContext();
            // doInBackground runs on a worker thread, which passes the fetcher's main-thread
            // check; onPostExecute runs on the main thread, so delayedStart is called there.
            _advIDFetcher = new AsyncTask<Void, Void ,String>() {
                protected String doInBackground(Void... params) {
                    String id = "";
                    try {
                        // Any failure, such as no Play Store or a failed bind, leaves the ID
                        // empty; the native start still happens, with that empty string.
                        id = AdvertisingIdFetcher.fetchAdvertisingId(context);
                    }
                    catch(Exception e) {
                        // ignore.
                    }
                    
                    return id;
                }

                protected void onPostExecute(String advertisingId) {
                    onIdFetched(advertisingId);
                }

                // When this async is finished (we fetched the advertisingId)
                // we call the native delayed start
                protected void onIdFetched(String advertisingId) {
                    ADVERTISING_ID = advertisingId;
                    delayedStart(ADVERTISING_ID);
                } 
            };
            _advIDFetcher.execute();
        }
        else if (_advIDFetcher.getStatus() == AsyncTask.Status.FINISHED)
        {
            // alright, we may already have fetched an ad ID...
            return ADVERTISING_ID;
        }
        
        // ... or the fetch is still running.
        return "";
    }
    
    // Installs the lifecycle (0) or network status (1) listener
    private static void installEventListener(int eventCategory, long deviceId)
    {
        // Only categories 0 and 1 do anything; other values are ignored. Each handler object is
        // created and registered once, so a later call changes nothing.
        switch( eventCategory )
        {
            case 0: // Android application lifecycle of all Activities created from the Main
                if (_activityCalbackHandler == null)
                {
                    _activityCalbackHandler = new ActivityLifecycleHandler( _targetActivityClass );
                    _application.registerActivityLifecycleCallbacks( _activityCalbackHandler );
                }
                break;

            case 1:
                if (_networkReceiver == null)
                {
                    // deviceId is captured only on the first call; later calls with another ID
                    // leave the existing receiver unchanged.
                    _networkReceiver = new NetworkStatusReceiver( deviceId );
                    _application.getApplicationContext().registerReceiver( _networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION) );
                }
                break;

            default:
                break;
        }
    }

    private static String getMetadataByName(String name)
    {
        // Needs initialize to have loaded _applicationInfo with GET_META_DATA. An absent key, or
        // a manifest with no meta-data at all, yields null.
        return _applicationInfo.metaData != null ? _applicationInfo.metaData.getString( name ) : null;
    }

    private static String getProxyHostName()
    {
        String host = null;

        try
        {
            // An unset property gives null, which is turned into an empty string below, so callers
            // never get null.
            host = System.getProperty( "http.proxyHost" );
        }
        catch(NullPointerException | IllegalArgumentException e)
        {
            // do nothing here
        }

        if (host == null)
        {
            host = "";
        }

        return host;
    }

    private static long getProxyPort()
    {
        long port = -1;
        try
        {
            String portString = System.getProperty( "http.proxyPort" );
            // An unset or non-numeric property makes parseLong throw NumberFormatException, a
            // subclass of IllegalArgumentException, so port stays -1.
            port = Long.parseLong( portString );
        }
        catch(NullPointerException | IllegalArgumentException e)
        {
            // do nothing here
        }

        if (Double.isNaN( port ))
        {
            port = -1;
        }

        return port;
    }

    private static String[] getCurrentDeviceLocale()
    {
        // Index 0 holds the language code and index 1 the country code; the country is empty when
        // the default locale has none.
        String[] locale = new String[2];
        Locale current = Locale.getDefault();
        locale[0] = current.getLanguage();
        locale[1] = current.getCountry();
        return locale;
    }
}
