/*
 * Stand-in for the BridaNo SDK's log helper (com.bridano.sdkandroid.core): it writes to the device
 * log (android.util.Log).
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

public class LogUtil {
    public enum LogLevel { LOG_ERROR, LOG_DEV }

    /** remote: whether the line would also go to the SDK's log server, which the stand-in does not reach. */
    public static void log(boolean remote, String tag, String message, LogLevel level) {
        Log.println(level == LogLevel.LOG_ERROR ? Log.ERROR : Log.DEBUG, tag, message);
    }
}
