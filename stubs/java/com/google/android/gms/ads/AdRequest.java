/*
 * Stand-in for the Google Mobile Ads SDK's ad request (com.google.android.gms.ads): it holds the
 * test devices and network extras the game adds, shown in the stand-in ads' logs.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The test devices and extras only show in toString, with no getters such as the SDK's
 * getNetworkExtrasBundle.
 */
public class AdRequest {
    private final List<String> mTestDevices;
    private final Map<Class<?>, Bundle> mNetworkExtras;

    private AdRequest(Builder builder) {
        mTestDevices = Collections.unmodifiableList(new ArrayList<>(builder.mTestDevices));
        mNetworkExtras = Collections.unmodifiableMap(new HashMap<>(builder.mNetworkExtras));
    }

    @Override
    public String toString() {
        return "AdRequest{testDevices=" + mTestDevices + ", networkExtras=" + mNetworkExtras.keySet() + "}";
    }

    public static class Builder {
        private final List<String> mTestDevices = new ArrayList<>();
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
