/*
 * Stand-in for the BridaNo SDK's shared constants (com.bridano.sdkandroid.core): the keys and status
 * codes of the view information handed to BridaNoCallBack.
 */
package com.bridano.sdkandroid.core;

public class BridaNoBase {
    public enum VCData { VC_DATA_STATUS_CODE }

    public enum VCStatusCode { VC_STATUS_CODE_SUCCESS, VC_STATUS_CODE_CANCEL, VC_STATUS_CODE_ERROR }
}
