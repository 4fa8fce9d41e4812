/*
 * Stand-in for the BridaNo SDK's screen base (com.bridano.sdkandroid.core): the campaign and settings
 * a screen shows, and the Back press its activity forwards.
 */
package com.bridano.sdkandroid.core;

import android.app.Fragment;

public class BaseFragment extends Fragment {
    protected Campaign campaign;
    protected AppSettings settings;

    /** Back leaves the ad, with whatever close status the screen has set so far. */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
