/*
 * Stand-in for the Crashlytics NDK kit (com.crashlytics.android.ndk): a kit that does nothing.
 * Crash reporting is not rebuilt.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
