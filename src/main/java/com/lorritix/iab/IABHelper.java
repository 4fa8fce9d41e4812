/*
 * Connects the game's native code to the Google Play In-app Billing service. onStart binds to the
 * service only when the Play Store resolves it, and every billing call then goes through
 * serviceConnection.getService(), logging and stopping when it is null. Purchases start in
 * buyProduct and finish in onActivityResult, which reports success, cancel or error. Restores,
 * retries and consumes each query getPurchases, parse each purchase JSON for productId, and use
 * product-ID prefixes to decide what they touch. Results reach native code only through
 * IABNativeInterface calls posted via runOnGlThread, while the service queries run inside
 * runOnUiThread or a worker thread.
 */
package com.lorritix.iab;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.lorritix.core.CriminalCase;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.helpers.CrashUtilsJNI;
import com.lorritix.helpers.OsUtilsHelper;
import com.lorritix.utils.Console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks onStart, onStop and onActivityResult override BaseHelper; the billing flows rely
 * on onStart having bound the service and on the inherited activity field being set.
 */
public class IABHelper extends BaseHelper
{
    ////////////////////////////////////////////////////
    //GLOBALS
    private static final int MAX_GETSKU_PRODUCTS = 20; //max products per call to getSkuDetails

    public static String NO_GOOGLE_ACCOUNT = "NO_GOOGLE_ACCOUNT";

    /**
     * Created lazily by getInstance and then shared by every caller, including the worker thread
     * started in updateProductInfo.
     */
    private static IABHelper instance = null;
    /**
     * Set only in onStart, true when a service resolves for the billing bind intent;
     * isBillingAvailable requires it together with the connection's support level.
     */
    private boolean connected = false;
    /**
     * One connection object lives as long as the instance; onStart binds it, onStop unbinds it,
     * and every billing call checks its current service for null before use.
     */
    private BillingServiceConnection serviceConnection = new BillingServiceConnection();
    public BillingServiceConnection getServiceConnection()
    {
        return serviceConnection;
    }

    ///////////////////////////////////////////////////////
    // UTILITY FUNCTIONS
    public static IABHelper getInstance()
    {
        // Created on the first call; later calls return the same object, so connected and
        // serviceConnection are shared by all callers.
        if(instance == null) {
    		instance = new IABHelper();
    	}
    	
    	return instance;
    }

    /**
     * Only place where connected is set and the connection is bound, so billing calls made before
     * it find no service and return after logging.
     */
    @Override
    public void onStart()
    {
        // if in-app purchasing is not available, do not create reference to Google IAB service
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package makes queryIntentServices, and the
        // later bind, target only that app's billing service.
        serviceIntent.setPackage("com.android.vending");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(serviceIntent, 0);
        // A null or empty result means no installed app offers the service, so no bind is
        // attempted and isBillingAvailable stays false.
        if (list != null && !list.isEmpty()) {
            connected = true;
            serviceConnection.bind(activity, serviceIntent);
        }
        else {
            Console.log("IABHelper", "GooglePlay in-app Billing not available!", Console.Level.ERROR);
            connected = false;
        }
    }

    @Override
    public void onStop()
    {
        // Unbind from service.
        try
        {
            // Skips unbinding when there is no activity; any exception from unbind, such as when
            // nothing was bound, is logged and sent to the crash log instead of propagating.
            if(null != serviceConnection && null != activity) {
                serviceConnection.unbind();
            }
        }
        catch (Exception ex)
        {
            Console.log("IABHelper", "[IAB] IABHelper::onStop  -  Encountered an exception.", Console.Level.ERROR);
            ex.printStackTrace();
            CrashUtilsJNI.logForCrash("IABHelper::OnStop() was called and tried to unbind the IABService, but no service was bound!");
        }
    }

    ///////////////////////////////////////////////////////
    // MAIN FUNCTIONS
    // Call getService().getBuyIntent() to purchase an item. The result will be given via OnActivityResult().
    // Wrap this call in a try /catch block to avoid failures when the user doesn't have the service.
    // A successful purchase results in a RESULT_OK onActivityResult message.
    public void buyProduct(final String productID, final String payload)
    {
        Console.debug("IABHelper", "[IAB] IABHelper::buyProduct  -  productID = " + productID);

        // create product purchase request
        Console.debug("IABHelper", "[IAB] IABHelper::buyProduct  -  package name = " + activity.getPackageName());

        if(serviceConnection.getService()!= null)
        {
            try
            {
                // API version 3 and item type inapp; payload is handed to Google Play and comes
                // back as developerPayload in the purchase JSON that onActivityResult reads.
                Bundle buyIntentBundle = serviceConnection.getService().getBuyIntent(3, activity.getPackageName(),
                        productID, "inapp", payload);

                Console.debug("IABHelper", "[IAB] IABHelper::buyProduct  -  buyIntentBundle response code = " +
                        buyIntentBundle.getInt("RESPONSE_CODE") );
                // Code 0 is the billing OK response; a code other than 0 or 7 ends here with only
                // the debug log above, and no native callback is made.
                if(buyIntentBundle.getInt("RESPONSE_CODE") == 0)
                {
                    // launch google play purchase dialog
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    if(pendingIntent!= null) {
                        // Request code 10501 is the one onActivityResult checks; any other value
                        // here would leave the purchase result unhandled.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10501, new Intent(), 0, 0 , 0);

                    }else {
                        Console.log("IABHelper", "[IAB] IABHelper::buyProduct  -  pendingIntent is null!",
                                Console.Level.ERROR);
                    }
                }
                else if(buyIntentBundle.getInt("RESPONSE_CODE") == 7)
                {
                    // Item already owned
                    // Call beginUserInitiatedRetry to see if we have an issue consuming purchases
                    beginUserInitiatedRetry(productID);

                }
            }
            catch(Exception ex)
            {
                // Catches remote and intent-sender failures alike; no native callback follows, so
                // native code sees neither success nor error for this attempt.
                Console.log("IABHelper", "[IAB] IABHelper::buyProduct  -  Encountered an exception.", Console.Level.ERROR);
                ex.printStackTrace();
            }
        } else {
            // Without a bound service the request is dropped after logging, again with no native
            // callback.
            Console.log("IABHelper", "[IAB] IABHelper::buyProduct  -  mServiceConnection.getService() " +
                    "returned null", Console.Level.ERROR);
        }
    }

    // Call this after a successful buy product has finished
    // Signals native code so the appropriate items can be given to the user.
    void onBuyProductSuccessful(final String productID, final String purchaseData, final String signature, final String orderId, final String developerPayload)
    {
        // Called from onActivityResult only after a productId was parsed; the five values, where
        // orderId and developerPayload may be null, are captured as finals and forwarded unchanged
        // through runOnGlThread.
        Console.debug("IABHelper", "[IAB] IABHelper::onBuyProductSuccessful  -  productID: " +
                productID);
        
        // pass string product name to game code
        runOnGlThread(new Runnable()
        {
            public void run()
            {
                IABNativeInterface.nativeOnBuyProductSuccessful(productID, purchaseData, signature, orderId, developerPayload);
            }
        });
    	
    }

    // Call this after buying is cancelled by the user
    // Signals the native code that the user has cancelled the purchase
    void onBuyProductCancelled()
    {
        // Reached when the purchase activity returns result code 0; no product information is
        // passed on.
        Console.debug("IABHelper", "[IAB] IABHelper::onBuyProductCancelled");
        
        runOnGlThread(new Runnable()
        {
            public void run()
            {
                IABNativeInterface.nativeOnBuyProductCancelled();
            }
        });
    	
    }

    // Call this if an error occurred during buying
    // Signals the native code that an error has occurred
    void onBuyProductError()
    {
        // Used both for result codes other than OK and cancel and for an OK result whose JSON
        // yielded no productId.
        Console.debug("IABHelper", "[IAB] IABHelper::onBuyProductError");
        
        runOnGlThread(new Runnable()
        {
            public void run()
            {
                IABNativeInterface.nativeOnBuyProductError();
            }
        });
    }

	///////////////////////////////////////////////////
	// Restore Purchases
	// This will check google play for purchases the user already owns
	public void restorePurchases()
	{
		// The query runs inside runOnUiThread, so this returns before any result; the outcome
		// comes later through one of the three onRestore callbacks, or none when no service is
		// bound.
		Console.debug("IABHelper", "[IAB] IABHelper::restorePurchases");

		runOnUiThread(new Runnable(){

            @Override
            public void run()
            {
                 if(serviceConnection.getService()!= null) {
                     try
                     {
                         // The continuation token is empty, so only the first page of owned items
                         // returned by getPurchases is examined.
                         Bundle purchasesBundle = serviceConnection.getService().getPurchases(3, activity.getPackageName(), "inapp", "");

                         Console.debug("IABHelper", "[IAB] IABHelper::restorePurchases  -  purchasesBundle response code = " + purchasesBundle.getInt("RESPONSE_CODE"));

                         // Any non-zero response code maps to onRestoreFailed.
                         if (purchasesBundle.getInt("RESPONSE_CODE") != 0)
                             onRestoreFailed();
                         else {
                             ArrayList<String> purchaseDataList =  purchasesBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                             // An empty owned list gives onRestoreNoProductsToRestore; a non-empty
                             // list with no pet products still goes to onRestoreSuccessful, with
                             // two empty arrays.
                             if(purchaseDataList.size() == 0)
                             {
                                 onRestoreNoProductsToRestore();
                             } else {
                                 // productIds and purchaseDatas are appended together, so index i
                                 // in one always matches index i in the other when handed to
                                 // native code.
                                 List<String> productIds = new ArrayList<String>();
                                 List<String> purchaseDatas = new ArrayList<String>();

                                 // pass restored purchases back to C++ in one collection
                                 for(String purchaseData : purchaseDataList){
                                     JSONObject jo = null;

                                     // Parse purchaseData to get the product name
                                     if(purchaseData != null)
                                         jo = new JSONObject(purchaseData);

                                     String product = null;

                                     if(jo != null)
                                         product = jo.getString("productId");

                                     // The filter below keeps only IDs whose first three
                                     // characters are pet, e.g. pet_dog is restored while
                                     // coin_pack is skipped.
                                     Console.debug("IABHelper", "[IAB] IABHelper::restorePurchases  -  Found product to restore: " + product);

                                     // only pets are restored
                                     if(product != null && product.substring(0,3).equals("pet")) {
                                         productIds.add(product);
                                         purchaseDatas.add(purchaseData);
                                     }
                                 }

                                 onRestoreSuccessful(productIds.toArray(new String[productIds.size()]), purchaseDatas.toArray(new String[purchaseDatas.size()]));
                             }
                         }

                     }
                     catch (Exception ex)
                     {
                         // Any exception, including a JSON error on a single entry, abandons the
                         // whole restore and reports onRestoreFailed, so no partial list is sent.
                         Console.log("IABHelper", "[IAB] IABHelper::restorePurchases  -  Encountered an exception.", Console.Level.ERROR);
                         ex.printStackTrace();
                         onRestoreFailed();
                     }
                 } else {
                     // On this path no restore callback is posted at all.
                     Console.log("IABHelper", "[IAB] IABHelper::restorePurchases  -  mServiceConnection" +
                             ".getService() returned null", Console.Level.ERROR);
                 }
            }
		});
	}

	// Call this after a successful restore result
	void onRestoreSuccessful(final String[] productIDs, final String[] purchaseData)
	{
        // Both arrays are passed on as given; callers keep them parallel by index.
        Console.debug("IABHelper", "[IAB] IABHelper::onRestoreSuccessful");
		
		// call a cpp function to pass back the list of products
		runOnGlThread(new Runnable()
		{
			public void run()
            {
                IABNativeInterface.nativeOnRestoreSuccessful(productIDs, purchaseData);
            }
		});
	}
	
	// Call this after a failed restore attempt
	void onRestoreFailed()
	{
        Console.debug("IABHelper", "[IAB] IABHelper::onRestoreFailed");
		
		runOnGlThread(new Runnable()
		{
			public void run()
            {
                IABNativeInterface.nativeOnRestoreFailed();
            }
		});
	}

    // Call this if there are no matching items to restore
    void onRestoreNoProductsToRestore() {

        Console.debug("IABHelper", "[IAB] IABHelper::onRestoreNoProductsToRestore");

        runOnGlThread(new Runnable()
        {
            public void run()
            {
                // Sent only when Google Play returned an empty owned list, not when owned items
                // were all filtered out.
                IABNativeInterface.nativeOnRestoreNoProductsToRestore();
            }
        });
    }


	///////////////////////////////////////////////////
    // Call this to populate a list within the billing API with all the info about our purchaseable items
    public void updateProductInfo(final String productIDs)
    {
    	// productIDs is one string with IDs separated by |, e.g. a|b|c yields three IDs; the split
    	// pattern escapes | because split takes a regex.
    	Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo");
            
        // Work runs on a new background Thread, so the blocking service calls stall only that
        // thread; each product's details reach native code in a separate
        // nativeOnProductInfoReceived call rather than as one batch.
        new Thread(new Runnable() {

            @Override
            public void run(){

                // Create a list from the product IDs which were passed in
                List<String> mProductIDList = new LinkedList<String>(Arrays.asList(productIDs.split("\\|")));


                // Loop though the mProductIDList and grab blocks of MaxGetSkuProducts equal to or less than at a time
                while (!mProductIDList.isEmpty())
                {
                    // Get a block of products
                    ArrayList<String> skuList = new ArrayList<String>();
                    // Takes up to MAX_GETSKU_PRODUCTS items from the front and removes each
                    // through the iterator, so the list shrinks every pass and the while loop ends
                    // when it is empty; with 45 IDs the passes take 20, 20, then 5.
                    for (Iterator<String> it = mProductIDList.iterator(); it.hasNext() && skuList.size() < MAX_GETSKU_PRODUCTS;)
                    {
                        String product = it.next();
                        skuList.add(product);

                        Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Product in this group: " + product);

                        // Remove it from this list so that next only the remaining products are queried
                        it.remove();
                    }

                    Bundle skuDetails = new Bundle();
                    // ITEM_ID_LIST is the bundle key from which getSkuDetails reads the requested
                    // SKUs.
                    skuDetails.putStringArrayList("ITEM_ID_LIST", skuList);
                    Bundle skuDetailsBundle = null;

                    // Kept so the number of details returned can be compared with the number
                    // requested.
                    int arraySize = skuList.size();

                    Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Size of IABHelper.mProductIDs array: " + String.valueOf(arraySize));

                    // Make a request to google to populate the product details
                    if (serviceConnection.getService() != null)
                    {
                        try
                        {
                            Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Attempting to get SKU details...");
                            
                            // A failed call leaves skuDetailsBundle null, which the check below
                            // treats as a failed block; the loop then moves on to the next block
                            // without retrying this one.
                            skuDetailsBundle = serviceConnection.getService().getSkuDetails(3, activity.getPackageName(), "inapp", skuDetails);
                        }
                        catch (Exception ex)
                        {
                            Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Exception was caught.");
                            ex.printStackTrace();
                        }

                    } else {
                        Console.log("IABHelper", "[IAB] IABHelper::updateProductInfo  -  mServiceConnection.getService() " +
                                "returned null", Console.Level.ERROR);
                    }

                    // Check the service call result
                    if (skuDetailsBundle != null)
                    {
                        try
                        {

                            if (skuDetailsBundle.getInt("RESPONSE_CODE") == 0)
                            {

                                Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Response Code: BILLING_RESPONSE_RESULT_OK");

                                // Cycle through the response list and grab the details for each item
                                ArrayList<String> responseList = skuDetailsBundle.getStringArrayList("DETAILS_LIST");

                                if(responseList != null)
                                {

                                    Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Size of responseList array: " + String.valueOf(responseList.size()));

                                    int returnedItems = responseList.size();
                                    
                                    // Google Play omits SKUs it does not recognise, e.g.
                                    // requesting 20 and getting 17 back logs that 3 were not
                                    // returned.
                                    if(returnedItems < arraySize)
                                        Console.log("IABHelper", "[IAB] IABHelper::updateProductInfo  -  " + String.valueOf(arraySize - returnedItems) + " product(s) were not returned by the billing service and are likely not supported on Android.", Console.Level.WARNING);

                                    for (String responseItem : responseList)
                                    {
                                        // A JSONException from any entry jumps to the catch after
                                        // this loop, so the remaining entries of this block are
                                        // skipped while later blocks are still queried.
                                        JSONObject jo = new JSONObject(responseItem);
                                        double price = 0;

                                        // the price falls back to 0 if it can't be parsed
                                        try
                                        {
                                            // Micros are millionths of the currency unit, e.g.
                                            // 1990000 becomes 1.99.
                                            price = Double.parseDouble(jo.getString("price_amount_micros")) / 1000000.0;
                                        }
                                        catch (Exception ex)
                                        {
                                        }

                                        final String productId = jo.getString("productId");
                                        final String productTitle = jo.getString("title");
                                        final String productCurrency = jo.getString("price_currency_code");

                                        // Display text is built from the numeric price and
                                        // currency code; the number and code are also sent on
                                        // their own so native code has both forms.
                                        final String productPriceText = OsUtilsHelper.getFormattedPrice(price, productCurrency);

                                        // A final copy is needed because price is reassigned and
                                        // so cannot be captured by the anonymous Runnable.
                                        final double pricef = price;

                                        IABHelper.getInstance().runOnGlThread(new Runnable() {

                                            public void run()
                                            {
                                                IABNativeInterface.nativeOnProductInfoReceived(productId, productTitle, productPriceText, pricef, productCurrency);
                                            }
                                        });
                                    }
                                }
                            }
                            else
                            {
                                // A non-OK code drops this block; no native callback is made for
                                // any of its products.
                                Console.log("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Response Code: " + String.valueOf(skuDetailsBundle.getInt("RESPONSE_CODE")), Console.Level.ERROR);
                            }
                        }
                        catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        Console.debug("IABHelper", "[IAB] IABHelper::updateProductInfo  -  Failed to populate skuDetails.");
                    }
                }
            }
            
        }).start();
    }

    ///////////////////////////////////////////////////
    // Consumes the given product and delivers it to native code
    public void consumeProduct(String productId)
    {
        // deliver is on and both retry modes are off, so every failure requests the pop-up and pet
        // purchases are delivered without being consumed.
        consumePurchases(productId, true, false, false, false);
    }

    // used for automatic consumes and retries
    public void consumeProductQuietly(String productId)
    {
        // Same as consumeProduct but consumed IDs are not delivered; failures still request the
        // pop-up because automaticRetry is false.
        consumePurchases(productId, false, false, false, false);
    }

    // used to supply flags to consume purchases
    public void consumeProductWithFlag(String productId, boolean userInitiatedRetry)
    {
        // With automaticRetry set, the pop-up flag equals userInitiatedRetry, and an empty
        // consumed list ends silently instead of reporting failure.
        consumePurchases(productId, true, true, userInitiatedRetry, false);
    }

    // Consume all the unconsumed purchases of the user quietly without deliver any item
    public void consumeAllUnconsumed()
    {
        // A null matchingProductId matches every parsed product and ignorePet lets pets be
        // consumed too; failures are reported without pop-up and later purchases are still tried.
        consumePurchases(null, false, true, false, true);
    }

    // Calls Google Play to get a list of unconsumed purchases and consumes matching purchases
    // If matchingProductId is null, we consume all unconsumed purchases
    // deliver controls whether the consumed products are handed to native code
    void consumePurchases(final String matchingProductId, final boolean deliver, final boolean automaticRetry, final boolean userInitiatedRetry, final boolean ignorePet)
    {
    	// Everything below runs inside runOnUiThread, so this returns at once. The pop-up flag on
    	// failure is !automaticRetry || userInitiatedRetry: consumeProduct gives true,
    	// consumeAllUnconsumed gives false.
    	Console.debug("IABHelper", "[IAB] IABHelper::consumePurchase");

	   	runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ArrayList<String> consumedPurchases = new ArrayList<String>();

                // Response Code determines the result of the request, Item bundle provides the items that were bought
                // If we are not connected, the Response Code stays -1 and the Bundle stays null
                int retrieveProductResponseCode = -1;
                ArrayList<String> itemBundle = null;

                if(serviceConnection.getService()!= null)
                {
                    //find a list of the currently unconsumed purchases
                    try
                    {
                        // Same first-page query as restorePurchases; both list and code are read
                        // before either is checked.
                        Bundle purchasesBundle = serviceConnection.getService().getPurchases(3, activity.getPackageName(), "inapp", "");

                        // Get the response code from google play as well as the items bundle
                        itemBundle = purchasesBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        retrieveProductResponseCode = purchasesBundle.getInt("RESPONSE_CODE");

                    } catch (Exception ex) {
                        Console.log("IABHelper", "[IAB] IABHelper::consumePurchase  - failed to retrieve unconsumed product list", Console.Level.ERROR);
                        ex.printStackTrace();

                        // if we are not in automatic retry mode OR we are in a user-initiated retry, show the error dialog
                        onConsumePurchasesFailed(!automaticRetry || userInitiatedRetry);

                        // Nothing is delivered on this path, even when deliver is set.
                        return; //we can't consume anything (there may be orphaned purchases out there!!)
                    }
                } else {
                    Console.log("IABHelper", "[IAB] IABHelper::consumePurchase  -  mServiceConnection" +
                            ".getService() returned null", Console.Level.ERROR);
                }

                // A missing service leaves the code at -1, so it lands in default and is reported
                // as a failure just like a non-zero Google Play code.
                switch (retrieveProductResponseCode)
                {
                    case 0:
                        break;
                    default:
                        Console.log("IABHelper",
                                "[IAB] IABHelper::consumePurchase  - getPurchases failed with error code " + retrieveProductResponseCode,
                                Console.Level.ERROR);
                        onConsumePurchasesFailed(!automaticRetry || userInitiatedRetry);
                        //we can't consume anything (there may be orphaned purchases out there!!)
                        return;
                }

                //we currently have product(s) bought that are unconsumed
                if(itemBundle != null)
                {
                    // Each owned purchase is handled on its own; a JSON parse failure is reported
                    // and the loop moves to the next entry.
                    for(String purchaseData : itemBundle)
                    {
                        JSONObject jo;
                        String product, purchaseToken;
                        try {

                            // Parse purchaseData to get the product name
                            if(purchaseData != null)
                                jo = new JSONObject(purchaseData);
                            else
                            {
                                jo = null;
                            }

                            if(jo != null)
                            {
                                product = jo.getString("productId");
                            }
                            else
                            {
                                product = null;
                            }
                        } catch (JSONException ex) {
                            Console.log("IABHelper", "[IAB] IABHelper::consumePurchase  - failed to parse purchaseData as json", Console.Level.ERROR);
                            ex.printStackTrace();
                            onConsumePurchasesFailed(!automaticRetry || userInitiatedRetry);
                            continue;
                        }

                        // If matchingProductId is null, then any unconsumed product will match and be consumed
                        // If matchingProductId is set, then only the matching one will be consumed
                        if((matchingProductId != null && matchingProductId.equals(product)) ||
                                (matchingProductId == null && product != null))
                        {
                            //try to consume the product
                            if(product.substring(0,3).equals("pet") && !ignorePet) {
                                // Pets are never consumed unless ignorePet is set; outside plain
                                // automatic mode they are still collected so they are delivered
                                // below, and a user retry is reported successful.
                                if(!automaticRetry || userInitiatedRetry) {
                                    consumedPurchases.add(product);
                                    if(userInitiatedRetry)
                                        IABNativeInterface.nativeOnUserInitiatedRetrySuccessful();
                                }
                                Console.debug("IABHelper", "[IAB] IABHelper::consumePurchase  -  Did not consume \""+product+"\" as it is a pet");

                                continue;
                            }
                            else {
                                try {
                                    // The token identifies the purchase to consume; without it the
                                    // entry is skipped, with a pop-up requested only in a
                                    // user-initiated retry.
                                    purchaseToken = jo.getString("purchaseToken");
                                } catch (JSONException ex) {
                                    Console.log("IABHelper", "[IAB] IABHelper::consumePurchase  - failed to parse purchaseToken for productID: " + product, Console.Level.ERROR);
                                    ex.printStackTrace();
                                    onConsumePurchasesFailed(userInitiatedRetry);
                                    continue;
                                }

                                // Consume the purchase
                                int consumeResult = -1;
                                int retryCount = 0;
                                // retryCount < 1 ends the do-while after its first pass, so each
                                // purchase gets one consumePurchase attempt; a RemoteException or
                                // missing service leaves consumeResult at -1.
                                do {
                                    if (serviceConnection.getService() != null) {
                                        try {
                                            consumeResult = serviceConnection.getService().consumePurchase(3, activity.getPackageName(), purchaseToken);
                                        } catch (RemoteException e) {
                                            Console.log("IABHelper", "[IAB] IABHelper::consumePurchase  - failed contact IAB native intent at attempt: " + retryCount + " for purchase token: " + purchaseToken, Console.Level.ERROR);
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        Console.log("IABHelper", "[IAB] IABHelper::consumePurchase  -  mServiceConnection" +
                                                ".getService() returned null", Console.Level.ERROR);
                                    }
                                    retryCount++;
                                } while (consumeResult != 0 && retryCount < 1);

                                switch (consumeResult) {

                                    case 0:
                                        Console.debug("IABHelper", "[IAB] IABHelper::consumePurchase  -  Successfully consumed \"" + product + "\"");
                                        // Only successfully consumed IDs, plus pets as above, are
                                        // collected for delivery.
                                        consumedPurchases.add(product);
                                        if(userInitiatedRetry) {
                                            runOnGlThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    IABNativeInterface.nativeOnUserInitiatedRetrySuccessful();
                                                }
                                            });
                                        }
                                        break;

                                    default:
                                        //failed to consume out of unexpected reasons
                                        //set failed consume flag
                                        Console.log("IABHelper", "[IAB] IABHelper::consumePurchase  -  Failed to consume \"" + product + "\" with error code " + consumeResult, Console.Level.ERROR);
                                        onConsumePurchasesFailed(!automaticRetry || userInitiatedRetry);
                                        // In plain automatic mode a failure moves on to the next
                                        // purchase; otherwise the whole run stops here, so
                                        // products consumed earlier in this run are not delivered.
                                        if (automaticRetry && !userInitiatedRetry)
                                            continue;
                                        else {
                                            //break out of the loop

                                            return;
                                        }
                                }
                            }
                        }
                    }
                    // Delivery happens once after the loop, with every collected ID in a single
                    // array.
                    if(deliver)
                    {
                        if (consumedPurchases.size() > 0) {
                            deliverConsumedPurchases(consumedPurchases.toArray(new String[consumedPurchases.size()]));
                        } else {
                            // An empty result is reported with a pop-up only outside automatic
                            // mode, e.g. consumeProduct for a product the user does not own.
                            if (!automaticRetry)
                            {
                                // User attempted a restore, show error dialog
                                onConsumePurchasesFailed(true);
                            }
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
            
	   	});
    }

    // Call this after a consume purchase has finished successfully
    // Signals native code to actually deliver the items to the user
    void deliverConsumedPurchases(final String[] productIds)
    {                
        // Pass string product name to game code
    	runOnGlThread(new Runnable()
    	{
            public void run()
            {
                // productIds holds consumed IDs and, outside plain automatic mode, pet IDs that
                // were only collected.
                IABNativeInterface.nativeDeliverConsumedPurchases(productIds);
            }
    	});
    }
    
    // Call this after a failed consumption attempt
    // Alerts native code that consumption has failed
    void onConsumePurchasesFailed(final boolean bPopUp)
    {       
    	runOnGlThread(new Runnable()
    	{
            public void run()
            {
                // bPopUp tells native code whether to show an error dialog; each caller computes
                // it from its retry flags.
                IABNativeInterface.nativeOnConsumePurchasesFailed(bPopUp);
            }
    	});
    }

    // Call this to start looking for unfinished purchases tied to this user
    public void beginAutomaticRetry()
    {
        Console.debug("IABHelper", "[IAB] IABHelper::beginAutomaticRetry");
        // A null product and non-user mode make beginRetry resubmit every owned purchase except
        // those with the skipped prefixes.
        beginRetry(null, false);
    }

    // Call this to start looking for specific unfinished purchases tied to this user
    public void beginUserInitiatedRetry(final String productId)
    {
        Console.debug("IABHelper", "[IAB] IABHelper::beginUserInitiatedRetry  -  productId == " + productId);
        // Also reached from buyProduct when Google Play reports the item already owned; only the
        // first purchase matching productId is resubmitted.
        beginRetry(productId, true);
    }

    void beginRetry(final String retryProductId, final boolean userInitiated)
    {
        Console.debug("IABHelper", "[IAB] IABHelper::beginRetry");

        // Purchases are not consumed here; each selected one is posted with its signature to
        // nativeVerifyAndConsumeOnRetry, and the userInitiated flag travels with it.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run() {

                if (serviceConnection.getService() != null)
                {
                    try {
                        // Get the list of purchases
                        Bundle purchaseBundle = serviceConnection.getService().getPurchases(3, activity.getPackageName(), "inapp", "");

                        // Get the items and signatures from the bundle
                        ArrayList<String> purchaseDataList = purchaseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        // The lists are parallel, entry i of the signatures belonging to entry i
                        // of the data, which is why a size mismatch skips every entry.
                        ArrayList<String> signatureList = purchaseBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        // Make sure we have the same number of items and signatures
                        if(purchaseDataList.size() != signatureList.size())
                        {
                            Console.log("IABHelper", "[IAB] IABHelper::beginRetry  -  Google Play returned mismatched data " +
                                    "and signature lists!", Console.Level.ERROR);
                        }
                        else
                        {
                            // For each of the returned sets of purchase data, call native to try to resubmit it
                            for(int i = 0; i < purchaseDataList.size(); ++i)
                            {
                                String purchaseData = purchaseDataList.get(i);
                                final String signature = signatureList.get(i);

                                JSONObject jo = null;
                                // Starts as the text null so the equals, length and substring
                                // calls below still run when purchaseData is null; in automatic
                                // mode such an entry passes all prefix checks and is posted.
                                String product = "null";
                                final String orderId;
                                final String developerPayload;

                                // Parse purchaseData to get the product name
                                if(purchaseData != null)
                                    jo = new JSONObject(purchaseData);
                                if(jo != null)
                                    product = jo.getString("productId");

                                // user initiated retry is tied to the requested product so we need to check against it
                                // automatic retries skip pets, hams, reports and instant products
                                boolean retryProduct;
                                // Automatic mode skips IDs starting with pet, ham, report or
                                // instant, with length checks guarding each substring: ab and
                                // coins_10 are retried, ham_1, report_2 and instant_gem are not.
                                if(userInitiated)
                                    retryProduct = product.equals(retryProductId);
                                else
                                    retryProduct = (product.length() < 3 || (!product.substring(0,3).equals("pet") && !product.substring(0,3).equals("ham")))
                                            && (product.length() < 6 || !product.substring(0,6).equals("report"))
                                            && (product.length() < 7 || !product.substring(0,7).equals("instant"));

                                if(retryProduct)
                                {
                                    // orderId and developerPayload are null when the keys are
                                    // absent, in the same way onActivityResult reads them for a
                                    // new purchase.
                                    orderId = (jo != null && jo.has("orderId")) ? jo.getString("orderId") : null;
                                    developerPayload = (jo != null && jo.has("developerPayload")) ? jo.getString("developerPayload") : null;

                                    // Final copies let the anonymous Runnable capture values fixed
                                    // at this iteration.
                                    final String productFinal = product;
                                    final boolean userInitiatedFinal = userInitiated;
                                    runOnGlThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            IABNativeInterface.nativeVerifyAndConsumeOnRetry(productFinal, purchaseData, signature, orderId, developerPayload, userInitiatedFinal);
                                        }
                                    });

                                    // If we're in user initiated mode, we only want to check the payment once
                                    if(userInitiated)
                                        break;
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception, including a JSON error, ends the loop at that entry;
                        // purchases already posted to native code stay posted.
                        Console.log("IABHelper", "[IAB] IABHelper::beginRetry  -  hit an exception", Console.Level.ERROR);
                        ex.printStackTrace();
                    }
                }
                else
                {
                    Console.log("IABHelper", "[IAB] IABHelper::beginRetry  -  mServiceConnection" +
                            ".getService() returned null", Console.Level.ERROR);
                }
            }
        });
    }

    public boolean isBillingAvailable()
    {
        // Needs both a billing service resolved in onStart and a support level of 0 reported by
        // the connection.
        return connected && serviceConnection.getSupportLevel() == 0;
    }

    public void showErrorDialogAndAbort(final String sErrorTitle, final String sErrorMessage)
    {
        Console.log("IABHelper", "[IAB] IABHelper::showErrorDialogAndAbort  -  \""+sErrorTitle+" : "+sErrorMessage+"\"", Console.Level.ERROR);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built and shown inside runOnUiThread; with setCancelable(false), OK is the only
                // way to close the dialog, and tapping it posts nativeAbortTransactions.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CriminalCase.getContext());
                alertDialog.setTitle(sErrorTitle);
                alertDialog.setMessage(sErrorMessage);
                alertDialog.setCancelable(false);

                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                // notify native code that transactions are aborted
                                IABNativeInterface.nativeAbortTransactions();
                            }
                        });
                    }
                });

                alertDialog.create().show();
            }
        });
    }
    /////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String purchaseData;
        String signatureData;
        String id = null;
        String payload = null;
        String orderId = null;
        JSONObject jo = null;

        // Results carrying other request codes are ignored here.
        if (requestCode == 10501)
        {
            Console.debug("IABHelper", "[IAB] IABHelper::onActivityResult  -  requestCode = IABHelper.REQUESTCODE_PURCHASE");
            if (resultCode == -1) // -1 = Activity.RESULT_OK
            {
                // INAPP_PURCHASE_DATA is the purchase JSON and INAPP_DATA_SIGNATURE its signature;
                // both are forwarded raw to native code.
                purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                signatureData = data.getStringExtra("INAPP_DATA_SIGNATURE");

                Console.debug("IABHelper", "[IAB] IABHelper::onActivityResult  -  resultCode = RESULT_OK");

                try
                {
                    // parse the returned json data
                    if (purchaseData != null)
                        jo = new JSONObject(purchaseData);
                    // setting the ID if the json data structure is intact
                    if (jo != null)
                        id = jo.getString("productId");
                    // orderId and payload stay null when their keys are missing; a JSON without
                    // productId throws before them, leaving id null and leading to
                    // onBuyProductError.
                    orderId = (jo != null && jo.has("orderId")) ? jo.getString("orderId") : null;
                    if (jo != null && jo.has("developerPayload"))
                        payload = jo.getString("developerPayload");

                    Console.debug("IABHelper", "[IAB] IABHelper::onActivityResult  -  SKU: " + id);
                }
                catch (Exception ex)
                {
                    // keep whatever was parsed before the failure
                    Console.debug("IABHelper", "[IAB] IABHelper::onActivityResult  -  Something " +
                            "failed when parsing the json");
                    ex.printStackTrace();
                }

                // Report the purchase if a product ID was parsed, otherwise report an error
                if (id != null)
                    onBuyProductSuccessful(id, purchaseData, signatureData, orderId, payload);
                else
                    onBuyProductError();

            } else if (resultCode == 0) {

                Console.debug("IABHelper", "[IAB] IABHelper::onActivityResult  -  resultCode = RESULT_CANCELED");
                // 0 is Activity.RESULT_CANCELED, returned when the purchase flow is closed without
                // buying.
                onBuyProductCancelled();
            } else {
                Console.debug("IABHelper", "[IAB] IABHelper::onActivityResult  -  Purchase Failed!!!");
                // Any result code other than -1 and 0 is reported as an error with no product
                // details.
                onBuyProductError();
            }
        }
    }
}
