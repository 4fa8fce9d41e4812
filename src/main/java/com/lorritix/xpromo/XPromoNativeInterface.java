/*
 * Static bridge to the StoreHelper singleton; nativeOnStoreClosed is implemented in native code
 * and called from StoreHelper.onResume after a store page was opened.
 */
package com.lorritix.xpromo;

public class XPromoNativeInterface {
	public static boolean isAppInstalledOnDevice(String bundleID) {
		return StoreHelper.getInstance().isAppInstalled(bundleID);
	}
	public static void openInAppStore(String bundleID,boolean amazon) {
		StoreHelper.getInstance().openInAppStore(bundleID,amazon);
	}

    native static public void nativeOnStoreClosed();
}
