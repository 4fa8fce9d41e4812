/*
 * Static bridge between native game code and the Java billing helper. The native declarations are
 * implemented in the native library, and each static method is an entry point that forwards to the
 * IABHelper singleton. updateProductInfo, restorePurchases and autoRetryUnconsumedPurchases first
 * ask canMakePurchases and do nothing when it returns false. Buying and the consume calls forward
 * without that check. The support-status pair reads or refreshes the level held by the helper's
 * service connection.
 */
package com.lorritix.iab;

import com.lorritix.utils.Console;

public class IABNativeInterface {

	/**
	 * JNI binds these by class, name and parameter types, so the native implementations must match
	 * these signatures exactly.
	 */
	public native static void nativeOnProductInfoReceived(final String productID, final String productTitle, final String productDescription, final double price, final String currency);
	public native static void nativeOnBuyProductCancelled();
	public native static void nativeOnBuyProductError();
	public native static void nativeOnBuyProductSuccessful(final String orderID, final String receiptBase64, final String signature, final String purchaseState, final String productID);
	public native static void nativeOnUserInitiatedRetrySuccessful();
	public native static void nativeOnRestoreSuccessful(final String[] receiptBase64, final String[] signature);
	public native static void nativeOnRestoreFailed();
	public native static void nativeOnRestoreNoProductsToRestore();
	public native static void nativeOnConsumePurchasesFailed(boolean willRetry);
	public native static void nativeAbortTransactions();
	public native static void nativeDeliverConsumedPurchases(final String[] data);
	public native static void nativeSetGoogleAccountAddress(final String email);
	public native static void nativeVerifyAndConsumeOnRetry(final String hash, final String base64EncodedReceipt, final String signature, final String purchaseState, final String productID, boolean canDeliver);
	
	/**
	 * Forwards straight to the helper with no availability check, unlike the product-info, restore
	 * and retry entry points.
	 */
	static public void buyProduct(final String productID, final String dp) {
	    IABHelper.getInstance().buyProduct(productID, dp);
	}
	
	static public void updateProductInfo(final String productID) {
	    Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::updateProductInfo");
        if (IABNativeInterface.canMakePurchases()) {
            IABHelper.getInstance().updateProductInfo(productID);
        }
    }

    static public void restorePurchases() {
        Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::restorePurchases");
        if (IABNativeInterface.canMakePurchases()) {
            IABHelper.getInstance().restorePurchases();
        }
    }

    /**
     * No availability check here; the hash is passed unchanged to the helper's consumeProduct.
     */
    static public void consumeProductAndDeliver(final String hash) {
        Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductAndDeliver");
        IABHelper.getInstance().consumeProduct(hash);
    }

    /**
     * Same forwarding as consumeProductAndDeliver, but to the helper's consumeProductQuietly.
     */
    static public void consumeProductWithoutDelivering(final String hash) {
        Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductWithoutDelivering");
        IABHelper.getInstance().consumeProductQuietly(hash);
    }

    static public void consumeProductOnRetry(final String hash, final boolean shouldDeliver) {
        Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductOnRetry");
        IABHelper.getInstance().consumeProductWithFlag(hash, shouldDeliver);
    }
    
    /**
     * Consumes every unconsumed purchase through the helper, with no availability check and no
     * per-purchase selection.
     */
    static public void debugConsumeAllIncludingPets() {
    	Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::debugConsumeAllIncludingPets  -  The call to this method should be removed now that it has been executed!");
    	IABHelper.getInstance().consumeAllUnconsumed();
    }
    
    static public void autoRetryUnconsumedPurchases() {
    	Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::autoRetryUnconsumedPurchases");
        if (IABNativeInterface.canMakePurchases()) {
        	IABHelper.getInstance().beginAutomaticRetry();
        }
    }
	
	/**
	 * Acts as the gate for the three guarded entry points, so a false here turns them into no-ops.
	 */
	static public boolean canMakePurchases() {
	    Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::canMakePurchases");
		return IABHelper.getInstance().isBillingAvailable();
	}
	
	static public void showErrorDialogAndAbort(String title, String message) {
	    Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::showErrorDialogAndAbort");
		 IABHelper.getInstance().showErrorDialogAndAbort(title, message);
	}
	
	/**
	 * Returns the level last computed rather than checking again; call updateBillingSupportStatus
	 * first if the service state may have changed.
	 */
	static public int getBillingSupportStatus() {
        Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::getBillingSupportStatus");
		return IABHelper.getInstance().getServiceConnection().getSupportLevel();
	}
	
	/**
	 * Refreshes the stored level so that a following getBillingSupportStatus sees the current
	 * result.
	 */
	static public void updateBillingSupportStatus() {
        Console.debug("IABNativeInterface", "[IAB] IABNativeInterface::updateBillingSupportStatus");
		IABHelper.getInstance().getServiceConnection().checkBillingSupport();
	}
}
