/*
 * Lazily created singleton that sends install, launch, revenue and custom events to AppsFlyer, and
 * custom events to the Facebook app events logger. onCreate must run first, with the inherited
 * activity already set: it reads the AppsFlyer key from the string resource "appsflyer_api_key"
 * into the static apiKey and creates facebookLogger. The AppsFlyer methods return without effect
 * while activity is null. trackFacebookEvent has no such check and relies on the facebookLogger
 * created in onCreate.
 */
package com.lorritix.tracking;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.helpers.OsUtilsHelper;
import com.lorritix.utils.Console;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper extends BaseHelper {

    private static AppsFlyerHelper instance    = null;
    private static String apiKey;
    private AppEventsLogger facebookLogger;
    
    public static AppsFlyerHelper getInstance() {
        if (instance == null)
            instance = new AppsFlyerHelper();
        return instance;
    }

    private AppsFlyerHelper() {
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	int id = activity.getResources().getIdentifier("appsflyer_api_key", "string", activity.getPackageName() );
        // getIdentifier returns 0 when the resource is absent; apiKey then keeps its earlier
        // value, which is null on first use.
        if (id != 0) {
        	apiKey = activity.getResources().getString(id);
        }
        
    	AppEventsLogger.activateApp(getActivity().getApplication());
    	facebookLogger  = AppEventsLogger.newLogger(getActivity().getApplicationContext());
    }

    @Override
    public void onStart() {
        
    }
    
    @Override
    public void onResume() {}
    
    
    
	public void init() {
		if(activity != null) {
			 AppsFlyerLib.getInstance().startTracking(activity.getApplication(), apiKey);
			 
			 AppsFlyerLib.getInstance().setAndroidIdData(OsUtilsHelper.getDeviceAndroidID());
			 AppsFlyerLib.getInstance().setImeiData(OsUtilsHelper.getDeviceIMEI());
		}
		
	}
    
    public void trackLaunch() {
		if(activity != null) {
	        Context ctx = activity.getApplicationContext();
	        AppsFlyerLib.getInstance().trackAppLaunch(ctx, apiKey);
		}
	}

    public void trackRevenue(double revenue,String currencyIsoCode) {
		if(activity != null) {
    		Console.debug("TrackingHelper", "TrackingHelper::appFlyerTrackRevenue") ;

    		Context ctx = activity.getApplicationContext();
    		AppsFlyerLib.getInstance().setCurrencyCode(currencyIsoCode);
	        Map<String, Object> eventvalue = new HashMap<String, Object>();
	        eventvalue.put("af_currency",currencyIsoCode);
	     	// For example, trackRevenue(4.99, "USD") sends a "Sale" event with af_currency "USD"
	     	// and af_revenue 4.99, after also setting the library's currency code.
	     	eventvalue.put("af_revenue", revenue);
    		AppsFlyerLib.getInstance().trackEvent(ctx, "Sale", eventvalue);
		}
    }

	public void trackEvent(String eventName) {
      	if(activity != null) {
    		Console.debug("TrackingHelper", "TrackingHelper::appsFlyerTrackEvent - " + eventName) ;

        	Context ctx = activity.getApplicationContext();
            AppsFlyerLib.getInstance().trackEvent(ctx, eventName, null);
    	}
	}
    
    public void trackFacebookEvent(String eventName,HashMap<String, String> cParameters) {

    	Bundle parameters = new Bundle();
    	// cParameters must not be null. Each entry is copied into the Bundle as a string, and an
    	// empty map sends the event with an empty Bundle.
    	if(cParameters.size()>0) {
    		for (Map.Entry<String, String> entry : cParameters.entrySet()) {
    		    String key = entry.getKey();
    		    String value = entry.getValue();
    		    parameters.putString(key, value);
    		}
    	}
    	
    	facebookLogger.logEvent(eventName,parameters);
    }
}
