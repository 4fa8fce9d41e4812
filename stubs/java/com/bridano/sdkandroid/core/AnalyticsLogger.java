/*
 * Stand-in for the BridaNo SDK's analytics logger (com.bridano.sdkandroid.core): log lines are
 * written to the device log (android.util.Log), not sent to the log server.
 */
package com.bridano.sdkandroid.core;

import android.util.Log;

public class AnalyticsLogger {
    public enum LogType { ERROR, VIEWLANDING }

    public enum Severity { ERROR }

    public enum LogCategory { Error }

    public static void log(LogType type, Severity severity, String key, String message, String details, String logUrl) {
        Log.i("BridaNo", "analytics " + type + " " + severity + " key=" + key + " " + message + " (" + details + ") -> " + logUrl);
    }

    public static void log(Severity severity, LogCategory category, String apiKey, String message, String details, String errorCode) {
        Log.i("BridaNo", "analytics " + severity + " " + category + " key=" + apiKey + " " + message + " (" + details + ") code=" + errorCode);
    }
}
