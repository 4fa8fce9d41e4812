/*
 * Stand-in for Fabric (io.fabric.sdk.android): starting the kits only logs their names. Crash
 * reporting is not rebuilt.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "start " + kit.getClass().getSimpleName());
        }
    }
}
