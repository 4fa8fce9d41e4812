package com.lorritix.xpromo;

import com.lorritix.helpers.BaseHelper;
import com.lorritix.helpers.OsUtilsHelper;

/**
 * Opens store pages and reports back to native code when the app is resumed after such an
 * opening.
 */
public class StoreHelper extends BaseHelper {

    private static StoreHelper instance = null;
    private boolean pendingStoreCallback = false;

    public static StoreHelper getInstance() {
        if (instance == null)
            instance = new StoreHelper();
        return instance;
    }

	public boolean isAppInstalled(String bundleID) {
		return OsUtilsHelper.isAppInstalledOnDevice(bundleID);
	}

	/**
	 * Each branch gives an app-scheme URI first and a web URL second for the same bundleID.
	 */
	public void openInAppStore(String bundleID,boolean amazon) {
		if(amazon)
		{
			OsUtilsHelper.goToGameStorePage("amzn://apps/android?p="+bundleID, "http://www.amazon.com/gp/mas/dl/android?p="+bundleID);	
		} else
		{
			OsUtilsHelper.goToGameStorePage("market://details?id="+bundleID, "https://play.google.com/store/apps/details?id="+bundleID);	
		}
		
		// Set after the store call, so onResume knows a store page was opened.
		this.pendingStoreCallback = true;
	}

    @Override
    public void onResume() {
        // The flag is cleared after queuing, so the callback fires once per opening. Two openings
        // before one onResume give a single callback.
        if (this.pendingStoreCallback) {
            runOnGlThread(new Runnable() {@Override public void run() {
                XPromoNativeInterface.nativeOnStoreClosed();
            }});
            this.pendingStoreCallback = false;
        }
    }

}
