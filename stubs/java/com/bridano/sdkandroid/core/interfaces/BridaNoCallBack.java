/*
 * Stand-in for the BridaNo SDK's app callback (com.bridano.sdkandroid.core.interfaces), as the app
 * implements it.
 */
package com.bridano.sdkandroid.core.interfaces;

import com.bridano.sdkandroid.core.BridaNoBase;

import java.util.HashMap;

public interface BridaNoCallBack {
    void bridaNoCampaignsUpdate();

    void bridaNoViewWillAppear();

    void bridaNoViewDidDisappearWithViewInformation(HashMap<BridaNoBase.VCData, String> viewInformation);

    void bridaNoDidValidateView(HashMap<BridaNoBase.VCData, String> viewInformation);
}
