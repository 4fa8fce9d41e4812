/*
 * Static pass-throughs to Crashlytics that first echo each value to the debug console under the
 * "CrashUtils" tag. Identifier and name label later crash reports, logForCrash adds a log line to
 * them, and logException records a non-fatal report.
 */
package com.lorritix.helpers;

import com.crashlytics.android.Crashlytics;
import com.lorritix.utils.Console;

public class CrashUtilsJNI
{
	public static void setUserIdentifier(String userId)
	{
		Console.debug("CrashUtils", "Setting Crashlytics User Identifier to: " + userId);		
		Crashlytics.setUserIdentifier(userId);
	}
	
	public static void setUserName(String userName)
	{
		Console.debug("CrashUtils", "Setting Crashlytics User Name to: " + userName);
		Crashlytics.setUserName(userName);
	}
	
	public static void logForCrash(String message)
	{
		Console.debug("CrashUtils", "Adding Crashlytics Log: " + message);
		Crashlytics.log(message);
	}
	
	public static void logException(String message)
	{
		Console.debug("CrashUtils", "Crashlytics Exception: " + message);
		// The text is wrapped in a new Exception, so the recorded stack trace is that of this
		// method rather than of the caller.
		Crashlytics.logException(new Exception(message));
	}
}
