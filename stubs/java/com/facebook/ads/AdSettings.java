/*
 * Stand-in for the Facebook Audience Network SDK's settings (com.facebook.ads): the test devices the
 * app declares are kept and logged; the stand-in serves only test ads anyway.
 */
package com.facebook.ads;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> sTestDevices = new LinkedHashSet<>();

    public static void addTestDevice(String deviceHash) {
        sTestDevices.add(deviceHash);
        Log.d("FacebookAdSettings", "test devices: " + sTestDevices);
    }
}
