/*
 * Stand-in for the BridaNo SDK's font helper (com.bridano.sdkandroid): the SDK's own typeface is not
 * shipped, so its texts get the system's condensed bold face.
 */
package com.bridano.sdkandroid;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper {
    public static void applyFont(TextView view) {
        if (view != null) {
            view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        }
    }
}
