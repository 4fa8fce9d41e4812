/*
 * Stand-in for the BridaNo SDK's error reporter (com.bridano.sdkandroid.core): reports are logged
 * (android.util.Log), not sent.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance(Context context) {
        return INSTANCE;
    }

    public void report(Throwable error, StackTraceElement[] stackTrace, Campaign campaign) {
        Log.e("BridaNo", "error report: " + error + " at " + (stackTrace.length > 1 ? stackTrace[1] : "?") + " - " + campaign, error);
    }
}
