/*
 * Routes tagged messages to android.util.Log at the given level, with debug as a shortcut for
 * Level.DEBUG; with the build name fixed to "prod", log writes nothing.
 */
package com.lorritix.utils;

import android.util.Log;

public class Console
{
	public enum Level
	{
		ERROR,
		WARNING,
		DEBUG
	}

	public static void debug(String inTag, String inMsg)
	{
		Console.log(inTag, inMsg, Console.Level.DEBUG);
	}

	public static void log(String inTag, String inMsg, Console.Level inLogLevel)
	{
		// logging is disabled for prod builds
		String buildFileName = "prod".toLowerCase();
		boolean bDebug = !buildFileName.equals("prod");
		if (bDebug) {
		switch (inLogLevel)
		{
		case DEBUG :
			Log.d(inTag, inMsg);
			break;

		case WARNING :
			Log.w(inTag, inMsg);
			break;

		case ERROR :
			Log.e(inTag, inMsg);
			break;
		}
		}
	}
}
