/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): it
 * checks whether the device has Play services, i.e. whether the package com.google.android.gms is
 * installed and enabled, and builds the dialog that sends the user to install or enable it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class GooglePlayServicesUtil {
    private static final String TAG = "GooglePlayServicesUtil";
    private static final String PACKAGE = "com.google.android.gms";
    // codes for a device without usable Play services
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_DISABLED = 3;

    public static int isGooglePlayServicesAvailable(Context context) {
        int result;
        try {
            // Only installation and the enabled flag are checked here; the library also checks the
            // installed version and can report that an update is required, which this stub never
            // does.
            boolean enabled = context.getPackageManager().getApplicationInfo(PACKAGE, 0).enabled;
            result = enabled ? ConnectionResult.SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            result = SERVICE_MISSING;
        }
        Log.i(TAG, "Play services availability: " + result);
        return result;
    }

    /**
     * True only for the missing and disabled codes here, whereas the library also counts an
     * update-required code as recoverable.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        // the user can install or enable the package
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_DISABLED;
    }

    /** A dialog whose button opens the Play services page (missing) or its app settings (disabled); null when nothing can be done. */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        final boolean missing = errorCode == SERVICE_MISSING;
        final Intent fix = missing
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE))
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE));
        return new AlertDialog.Builder(activity)
                .setMessage(missing ? "This app needs Google Play services, which is not installed on your device."
                        : "This app needs Google Play services, which is disabled on your device.")
                .setPositiveButton(missing ? "Get Google Play services" : "Enable Google Play services",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    activity.startActivityForResult(fix, requestCode);
                                } catch (ActivityNotFoundException e) {
                                    Log.w(TAG, "nothing can open " + fix.getData());
                                }
                            }
                        })
                .create();
    }
}
