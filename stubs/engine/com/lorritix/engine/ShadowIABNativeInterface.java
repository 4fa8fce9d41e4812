/* Part of the engine stand-in: the native methods of IABNativeInterface. */
package com.lorritix.engine;

import com.lorritix.iab.IABNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IABNativeInterface.class)
public class ShadowIABNativeInterface {
    @Implementation
    protected static void nativeOnProductInfoReceived(String productID, String productTitle, String productDescription, double price, String currency) {
        Engine.record("IABNativeInterface.nativeOnProductInfoReceived", productID, productTitle, productDescription, price, currency);
    }

    @Implementation
    protected static void nativeOnBuyProductCancelled() {
        Engine.record("IABNativeInterface.nativeOnBuyProductCancelled");
    }

    @Implementation
    protected static void nativeOnBuyProductError() {
        Engine.record("IABNativeInterface.nativeOnBuyProductError");
    }

    @Implementation
    protected static void nativeOnBuyProductSuccessful(String orderID, String receiptBase64, String signature, String purchaseState, String productID) {
        Engine.record("IABNativeInterface.nativeOnBuyProductSuccessful", orderID, receiptBase64, signature, purchaseState, productID);
    }

    @Implementation
    protected static void nativeOnUserInitiatedRetrySuccessful() {
        Engine.record("IABNativeInterface.nativeOnUserInitiatedRetrySuccessful");
    }

    @Implementation
    protected static void nativeOnRestoreSuccessful(String[] receiptBase64, String[] signature) {
        Engine.record("IABNativeInterface.nativeOnRestoreSuccessful", receiptBase64, signature);
    }

    @Implementation
    protected static void nativeOnRestoreFailed() {
        Engine.record("IABNativeInterface.nativeOnRestoreFailed");
    }

    @Implementation
    protected static void nativeOnRestoreNoProductsToRestore() {
        Engine.record("IABNativeInterface.nativeOnRestoreNoProductsToRestore");
    }

    @Implementation
    protected static void nativeOnConsumePurchasesFailed(boolean willRetry) {
        Engine.record("IABNativeInterface.nativeOnConsumePurchasesFailed", willRetry);
    }

    @Implementation
    protected static void nativeAbortTransactions() {
        Engine.record("IABNativeInterface.nativeAbortTransactions");
    }

    @Implementation
    protected static void nativeDeliverConsumedPurchases(String[] data) {
        Engine.record("IABNativeInterface.nativeDeliverConsumedPurchases", (Object) data);
    }

    @Implementation
    protected static void nativeSetGoogleAccountAddress(String email) {
        Engine.record("IABNativeInterface.nativeSetGoogleAccountAddress", email);
    }

    @Implementation
    protected static void nativeVerifyAndConsumeOnRetry(String hash, String base64EncodedReceipt, String signature, String purchaseState, String productID, boolean canDeliver) {
        Engine.record("IABNativeInterface.nativeVerifyAndConsumeOnRetry", hash, base64EncodedReceipt, signature, purchaseState, productID, canDeliver);
    }
}
