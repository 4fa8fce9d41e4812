/*
 * Static platform queries and UI actions for a Cocos2d-x activity. They cover device and app facts
 * (network type, model, locale, version, identifiers, memory, screen diagonal), proxy settings,
 * store and browser links, email, price formatting and dialogs tied to native callbacks.
 * setActivity must run first, because nearly every method reads the static activity. Screen size
 * and advertising ID are computed by fetchScreenSizeInInches and cacheGoogleAdvertisingId and only
 * stored for their getters, which return 0 or "" until then. Dialogs and activity launches are
 * posted to the UI thread, and the mail-error callback is sent back on the GL thread.
 */
package com.lorritix.helpers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorritix.utils.Console;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class OsUtilsHelper
{

	/**
	 * Written only by fetchScreenSizeInInches.
	 */
	private static float screenSizeInches;
	private static Cocos2dxActivity activity;
    /**
     * Volatile because the background thread in cacheGoogleAdvertisingId writes it while other
     * threads read it; it stays "" until that thread finishes, or when the lookup fails.
     */
    private static volatile String googleAdvertisingId = "";
	
	public static void setActivity(Cocos2dxActivity pActivity)
	{
		activity = pActivity;
	}
		
	/**
	 * Any active network type other than Wi-Fi or mobile, such as Ethernet, also yields 0.
	 */
	public static int getNetworkStatus()
	{
		ConnectivityManager myConnManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo myNetworkInfo = myConnManager.getActiveNetworkInfo();

		// 0 = disconnected | 1 = wifi | 2 = mobile
		int retVal = 0;
		if (myNetworkInfo != null)
		{
			if ( myNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI )
			{
				retVal = 1;
			}
			else if( myNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE )
			{
				retVal = 2;
			}
		}

		return retVal;
	}
		
	public static String getProductModel()
	{
		return android.os.Build.PRODUCT;
	}
	
	public static String getManufacturer()
	{
		return android.os.Build.MANUFACTURER;
	}
	
	public static String getAppName()
	{
		ApplicationInfo info = activity.getApplicationInfo();
		int stringId = info.labelRes;
		String appName = activity.getString(stringId);
		return appName;
	}
	
	
    /**
     * Returns versionName, or "" when the package lookup fails.
     */
    public static String getAppVersion()
    {
        String v = "";
        try
        {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            v = pInfo.versionName;
        }
        catch (NameNotFoundException e)
        {
            Console.log("OsUtilsHelper", e.getMessage(), Console.Level.ERROR);
        }
        return v;
    }
	
    /**
     * Joined as language_country, e.g. en_US; a locale without a country gives a trailing
     * underscore, e.g. "fr_".
     */
    public static String getDeviceLocale()
    {
    	Locale locale = activity.getResources().getConfiguration().locale;
    	String country = locale.getCountry();
    	String lang = locale.getLanguage();
        return lang + "_" + country;
    }
    
    public static long now()
    {
        return System.currentTimeMillis();
    }

    /**
     * A missing http.proxyHost property yields "" rather than null.
     */
    public static String getProxyHostname()
    {
        String proxyHostname;

        try
        {
            proxyHostname = System.getProperty("http.proxyHost");
        }
        catch (NullPointerException npe)
        {
            proxyHostname = null;
        }
        catch (IllegalArgumentException iae)
        {
            proxyHostname = null;
        }

        if (proxyHostname == null)
        {
            proxyHostname = "";
        }

        return proxyHostname;
    }

    /**
     * Integer.parseInt throws NumberFormatException, an IllegalArgumentException, for a missing or
     * non-numeric property, so "8080" gives 8080 while null or "abc" give -1.
     */
    public static int getProxyPort()
    {
        int proxyPort;

        try
        {
            proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
        }
        catch (NullPointerException npe)
        {
            proxyPort = -1;
        }
        catch (IllegalArgumentException iae)
        {
            proxyPort = -1;
        }

        if (Double.isNaN(proxyPort))
        {
            proxyPort = -1;
        }

        return proxyPort;
    }

    public static void openUrl(String url)
    {
        String qual = url;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            qual = "http://" + url;
        }
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(qual));

        // The intent is built on the caller's thread and started on the UI thread.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                activity.startActivity(intent);
            }
        });
    }
    
    public static boolean isSDKVersionGreaterThan(int version)
    {
    	// The comparison is strict: when SDK_INT equals version, the result is false.
    	return (android.os.Build.VERSION.SDK_INT > version);
    }
    
    /**
     * Tries to get the full physical resolution via reflection, with getRawWidth/getRawHeight on
     * API 14–16 and getRealSize from API 17. It keeps the DisplayMetrics size if reflection fails
     * or on older versions.
     */
    public static void fetchScreenSizeInInches()
    {
		DisplayMetrics dm = new DisplayMetrics();
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) // Only supported after Ice Cream Sandwich
		{
			try
			{
				screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			}
			catch (Exception e)
			{
				// nothing to do, keep the metrics size
			}
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) // Supported from Jelly Bean MR1
		{
			try
			{
				Point largestSize = new Point();				
				Display.class.getMethod("getRealSize", Point.class).invoke(display, largestSize);
				screenWidth = largestSize.x;
				screenHeight = largestSize.y;
			}
			catch (Exception e)
			{
				
			}
		}

		// Pixels divided by dpi give inches per axis; e.g. 1080x1920 at 480 dpi gives 2.25 and
		// 4.0, and sqrt(5.0625 + 16) ≈ 4.589, which rounds to 4.6.
		double screenWidthInchesSquared = Math.pow(screenWidth / dm.xdpi, 2);
		double screenHeightInchesSquared = Math.pow(screenHeight / dm.ydpi, 2);
		double screenSizeInchesFloat = Math.sqrt(screenWidthInchesSquared + screenHeightInchesSquared);
		// Multiplying by 10, rounding and dividing by 10 keeps one decimal place.
		screenSizeInches = (float)(Math.round(screenSizeInchesFloat * 10.0) / 10.0);
    }
    
    public static float getScreenSizeInches()
    {
    	return screenSizeInches;
    }

    public static String getDeviceMacAddress()
    {
        WifiManager wimanager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wimanager.getConnectionInfo().getMacAddress();
        // A null MAC from the Wi-Fi service is reported as "".
        if (macAddress == null)
        {
            Console.debug("OsUtilsHelper", "MAC address is not available.");
            macAddress = "";
        }
        return macAddress;
    }

    public static String getDeviceIMEI()
    {
        String deviceImei = "";
        // Any exception here, such as a SecurityException when the phone-state permission is
        // missing, is logged and leaves "".
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceImei = telephonyManager.getDeviceId();
            if (deviceImei == null)
            {
                Console.debug("OsUtilsHelper", "IMEI is not available.");
                deviceImei = "";
            }
        }
        catch (Exception e)
        {
            Console.log("OsUtilsHelper::getDeviceIMEI() - ", e.getMessage(), Console.Level.ERROR);
        }
        return deviceImei;
    }

    public static String getDeviceAndroidID()
    {
        // A null ANDROID_ID is turned into "".
        String androidID = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
        if (androidID == null)
        {
            Console.debug("OsUtilsHelper", "Android ID is not available");
            androidID = "";
        }
        return androidID;
    }
	
	/**
	 * Tries the first URL and falls back to the second only when no activity handles the first; a
	 * failure on the second escapes to the caller. This runs on the caller's thread, not via
	 * runOnUiThread.
	 */
	public static void goToGameStorePage(final String googleMarketUrl, final String amazonUrl)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googleMarketUrl)));
		}
		catch (android.content.ActivityNotFoundException e)
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(amazonUrl)));
		}
	}
	
	 /**
	  * Native callbacks called directly from the two-button dialog's click handlers on the UI
	  * thread.
	  */
	 public static native void nativeOK();
	 public static native void nativeCancel();
	
	public static void showInvalidVersionAlert(final String title, final String message, final String button, final String googleMarketUrl, final String amazonUrl)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title)
				   .setMessage(message)
				   .setNeutralButton(button, new DialogInterface.OnClickListener()
				   {
					public void onClick(DialogInterface dialog, int id)
					{
						// The dialog is left cancelable, so Back closes it without opening the
						// store.
						dialog.dismiss();
						goToGameStorePage(googleMarketUrl, amazonUrl);
					}
				   });
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	public static void showNativeMessagePopupWith2Buttons(final String title, final String message, final String okString, final String cancelString)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Not cancelable, so the dialog ends only through one of its two buttons, each of
				// which notifies native code before dismissing.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title)
					   .setMessage(message)
					   .setCancelable(false)
					   .setPositiveButton(okString, new DialogInterface.OnClickListener()
				   {
					   public void onClick(DialogInterface dialog, int id)
					   {
						   nativeOK();
						   dialog.dismiss();
					   }
				   })
					   .setNegativeButton(cancelString, new DialogInterface.OnClickListener()
				   {
					   public void onClick(DialogInterface dialog, int id)
					   {
						   nativeCancel();
						   dialog.dismiss();
					   }
				   });

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	public static native void nativeOnMailError();
	
	public static void composeEmail(final String address, final String emailSubject, final String emailBody)
	{
		// Plain-text ACTION_SEND with a single recipient; a newline is appended to the body.
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String[] addresses = {address};
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody + "\n");
		
		// Prefer the Gmail app, then the default Android mail app
		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		ResolveInfo best = null;
		// A handler whose package contains com.google.android.gm replaces any earlier choice, and
		// the last such handler wins. A com.google.android.email handler is kept only when no gm
		// handler exists. With neither, no class is set and the system resolves the intent.
		for (final ResolveInfo info : matches)
		{
		    if (info.activityInfo.packageName.toLowerCase().contains("com.google.android.gm"))
		    {
		    	best = info;
		    }
		    
		    if (best == null && info.activityInfo.packageName.toLowerCase().contains("com.google.android.email"))
		    {
		    	best = info; // default android mail app
		    }
		}
		if (best != null)
		{
		    intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		}
		
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					activity.startActivity(intent);
				}
				catch (android.content.ActivityNotFoundException e)
				{
					// When no app can take the intent, the native mail-error callback runs on the
					// GL thread.
					activity.runOnGLThread(new Runnable()
					{
						public void run()
						{
							nativeOnMailError();
						}
					});
				}
			}
		});
				
	}
	
	/**
	 * Rewrites http.agent: e.g. "Dalvik/X (Linux; U; Android N; Device Build/B)" loses everything
	 * before "(" to "CriminalCase/" plus the version and a space. The part from the first ")" on
	 * becomes "; ", and the locale and ")" are appended, giving "CriminalCase/V (Linux; U; Android
	 * N; Device Build/B; en_US)".
	 */
	public static String getUserAgent()
	{
		String userAgent = System.getProperty("http.agent");
		userAgent = userAgent.replaceFirst("^[^\\(]*", "CriminalCase/" + getAppVersion() + " ");
		userAgent = userAgent.replaceFirst("\\).*$", "; ");
		userAgent = userAgent + getDeviceLocale() + ")";
		
		return userAgent;
	}
    
	public static String getOSVersion()
	{
	    return android.os.Build.VERSION.RELEASE; 
	}
	
    /**
     * Currency.getInstance throws IllegalArgumentException for an unknown code. For known codes,
     * the device locale sets the layout and the product currency sets the symbol; e.g. 9.99 with
     * MXN under en_US formats as "MXN9.99".
     */
    public static String getFormattedPrice(double productPrice, String productCurrency)
    {
    	// Formats the productPrice param for the user locale, using the productCurrency param
		Locale locale = activity.getResources().getConfiguration().locale;
		NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
		String currencySymbol = Currency.getInstance(productCurrency).getSymbol(locale);
		
		// These currencies are shown with their ISO code instead of their symbol
		if (productCurrency.equals("ARS") ||
		    productCurrency.equals("CLP") ||
		    productCurrency.equals("COP") ||
		    productCurrency.equals("SVC") ||
		    productCurrency.equals("MXN"))
		{
			currencySymbol = productCurrency;
		}
		
		DecimalFormat decimalFormat = (DecimalFormat)formatter;
		// getDecimalFormatSymbols returns a copy, so the changed symbol takes effect only after
		// setDecimalFormatSymbols.
		DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
		decimalFormatSymbols.setCurrencySymbol(currencySymbol);
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
		String price = formatter.format(productPrice);
		
		return price;
    }
    
	public static void cacheGoogleAdvertisingId()
	{
		// The advertising ID lookup blocks, so it runs on a new thread; any caught failure prints
		// a stack trace and stores "".
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String advertisingId = "";
				try
				{
		            Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxActivity.getContext());
		            if (adInfo != null)
		            {
				        advertisingId = adInfo.getId();
		            }
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (GooglePlayServicesNotAvailableException e)
				{
					// Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
					e.printStackTrace();
				}
				catch (GooglePlayServicesRepairableException e)
				{
					// Google Play services is available, but there is still an error connecting to it (e.g., not signed in).
					e.printStackTrace();
				}
				
				setGoogleAdvertisingId(advertisingId);
			}
		}).start();
	}
	
	public static void setGoogleAdvertisingId(String pGoogleAdvertisingId)
	{
		googleAdvertisingId = pGoogleAdvertisingId;
	}
	
	public static String getGoogleAdvertisingId()
	{
		return googleAdvertisingId;
	}
	
	// Gets total memory of the device in MBytes
	public static long getDeviceTotalMemory()
	{
		// Before API 16, reads the first line of /proc/meminfo, e.g. "MemTotal: 2048000 kB" gives
		// 2048000 / 1024 = 2000 MB, and yields 0 if the file read fails. From API 16, totalMem
		// bytes are divided by 1048576 with truncation, e.g. 3000000000 gives 2861.
		long totalMemory = 0;
		
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
	    {
	    	try
	    	{
				final String PROC_FILE = "/proc/meminfo";
		    	FileReader fileReader = new FileReader(PROC_FILE);
		    	BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
		    	
		    	String firstLine = bufferedReader.readLine();
		    	String[] firstLineArray = firstLine.split("\\s+");
		    	Long memoryKB = Long.valueOf(firstLineArray[1]); // total memory in KB
		 
		    	bufferedReader.close();
		    	
		    	totalMemory = memoryKB / 1024; // total memory converted to MB
	    	}
	    	catch(IOException e)
	    	{
	    	}
	    }
	    else
	    {
	        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	        ActivityManager activityManager = (ActivityManager)activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(memoryInfo);
        	totalMemory = memoryInfo.totalMem / (1024 * 1024);
	        totalMemory = Math.round(totalMemory);
	    }
	    
	    return totalMemory;
	}
	
	/**
	 * True when the package manager knows the name; an unknown name throws NameNotFoundException
	 * and returns false.
	 */
	public static boolean isAppInstalledOnDevice(String packageName)
	{
		PackageManager pm = activity.getPackageManager();
		boolean app_installed = false;
		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		
		return app_installed;	
		
	}
}
