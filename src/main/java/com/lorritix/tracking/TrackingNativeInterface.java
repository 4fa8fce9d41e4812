/*
 * Static entry points that forward each call to the AppsFlyerHelper singleton, which is created on
 * first use, so callers need no instance to reach the tracking methods.
 */
package com.lorritix.tracking;

import java.util.HashMap;

public class TrackingNativeInterface {

	public static void appsFlyerInit() {
		AppsFlyerHelper.getInstance().init();
	}

	public static void appsFlyerTrackLaunch() {
		AppsFlyerHelper.getInstance().trackLaunch();
	}

	public static void appsFlyerTrackEvent(String eventName) {
		AppsFlyerHelper.getInstance().trackEvent(eventName);
	}

	public static void appsFlyerTrackRevenue(double revenue, String currencyIsoCode) {
		AppsFlyerHelper.getInstance().trackRevenue(revenue,currencyIsoCode);
	}
	
	public static void facebookTrackEvent(String eventName, HashMap<String, String> cParameters) {
		AppsFlyerHelper.getInstance().trackFacebookEvent(eventName,cParameters);
	}
}
