/*
 * Drives in-app billing through IABNativeInterface, using Robolectric devices that provide Play
 * Store and Play Services. A PlayStoreAccount holds owned products, payment and failures, and each
 * test sets these up. Each call runs on the engine thread. The local onEngine wraps that and
 * returns only the IABNativeInterface callbacks the engine received, with their prefix stripped
 * and formatted by call, so lists compare by equality. Purchases go out as a buy intent, and
 * answerPurchaseScreen plays the purchase screen and routes its result back through
 * onActivityResult.
 */
package com.lorritix.iab;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.vending.billing.PlayStoreAccount;
import com.android.vending.billing.PurchaseActivity;
import com.lorritix.engine.Engine;
import com.lorritix.engine.PlayServicesDevice;
import com.lorritix.engine.PlayStoreDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IABNativeInterfaceTest {
    private static final String IAB = "IABNativeInterface.";
    /**
     * Created after launch in launchWithPlayStore; tests that never call it leave this null.
     */
    private PlayStoreAccount account;

    private void launchWithPlayStore() {
        PlayStoreDevice.install();
        PlayServicesDevice.install();
        PlayStoreDevice.addProduct("gem_1", "Gems", "0.99", "USD");
        Engine.launch();
        account = new PlayStoreAccount();
        // Discards calls made during start-up so that each test sees only its own.
        Engine.takeCalls();
    }

    /** The engine calls the Java layer made into IABNativeInterface since the last look. */
    private static List<String> iabCalls() {
        List<String> calls = new ArrayList<String>();
        for (String call : Engine.takeCalls()) {
            if (call.startsWith(IAB)) {
                calls.add(call.substring(IAB.length()));
            }
        }
        return calls;
    }

    private static List<String> onEngine(Runnable call) {
        Engine.onEngine(call);
        return iabCalls();
    }

    /** The purchase screen the buy intent opened answers the game, as the device hands a screen's result back. */
    private static Intent answerPurchaseScreen() {
        Activity game = Engine.activity();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, opened).setup().get();
        Intent answer = shadowOf(screen).getResultIntent();
        // Uses the request code the game passed when it started the intent sender, so the game can
        // match the result to its purchase.
        shadowOf(game).callOnActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(), answer);
        Engine.idle();
        return answer;
    }

    private static String call(String method, Object... args) {
        StringJoiner joined = new StringJoiner(", ", method + "(", ")");
        for (Object arg : args) {
            // String.valueOf gives expected strings the same shape as the recorded ones; for
            // example, call("f", "a", 0.5) is "f(a, 0.5)".
            joined.add(String.valueOf(arg));
        }
        return joined.toString();
    }

    private static long billingConnections(List<ServiceConnection> connections) {
        // Counts only billing connections and ignores any other services the app binds.
        return connections.stream().filter(connection -> connection instanceof BillingServiceConnection).count();
    }

    @Test
    public void withoutPlayStoreBillingIsUnavailableAndGatedCallsSendNothing() {
        Engine.launch();
        assertFalse(Engine.onEngine(IABNativeInterface::canMakePurchases));
        assertEquals(-1, (int) Engine.onEngine(IABNativeInterface::getBillingSupportStatus));
        Engine.takeCalls();
        // With billing unavailable, these calls send no callback at all, not even a failure.
        assertEquals(asList(), onEngine(() -> {
            IABNativeInterface.updateProductInfo("gem_1");
            IABNativeInterface.restorePurchases();
            IABNativeInterface.autoRetryUnconsumedPurchases();
        }));
    }

    @Test
    public void withPlayStoreBillingIsBoundAtStartAndUnboundOnceOnStop() {
        launchWithPlayStore();
        assertTrue(Engine.onEngine(IABNativeInterface::canMakePurchases));
        assertEquals(0, (int) Engine.onEngine(IABNativeInterface::getBillingSupportStatus));
        assertEquals(1, billingConnections(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()));

        // The unbound count is read after both the lifecycle stop and IABHelper.onStop, and it
        // must be exactly one.
        Engine.controller().pause().stop();
        Engine.onEngine(() -> IABHelper.getInstance().onStop());
        assertEquals(1, billingConnections(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()));
    }

    @Test
    public void productInfoIsAskedInBlocksOfTwentyAndSentPerProduct() throws Exception {
        launchWithPlayStore();
        // "unknown" has no product in the store and adds no callback, so 26 ids yield 25 calls.
        StringBuilder ids = new StringBuilder("unknown");
        for (int i = 0; i < 25; i++) {
            PlayStoreDevice.addProduct("coins_" + i, "Coins " + i, i + ".5", "USD");
            ids.append("|coins_").append(i);
        }
        Engine.onEngine(() -> IABNativeInterface.updateProductInfo(ids.toString()));
        List<String> calls = iabCalls();
        // Results arrive asynchronously, so this polls real time for up to 10 s and idles the
        // engine to deliver whatever has arrived.
        for (long end = System.currentTimeMillis() + 10000; calls.size() < 25 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            Engine.idle();
            calls.addAll(iabCalls());
        }
        assertEquals(25, calls.size());
        // The price string 0.5 becomes $0.50 and the numeric price 0.5, in the order of the ids.
        assertEquals(call("nativeOnProductInfoReceived", "coins_0", "Coins 0", "$0.50", 0.5, "USD"), calls.get(0));
        assertEquals(call("nativeOnProductInfoReceived", "coins_24", "Coins 24", "$24.50", 24.5, "USD"), calls.get(24));
    }

    @Test
    public void purchaseScreenAnswersReachTheEngine() throws Exception {
        launchWithPlayStore();
        onEngine(() -> IABNativeInterface.buyProduct("gem_1", "p1"));
        // The account has not been set to pay, so the screen answers with a cancel and nothing
        // becomes owned.
        answerPurchaseScreen();
        assertEquals(asList("nativeOnBuyProductCancelled()"), iabCalls());
        assertEquals(asList(), account.owned());

        account.paysNextPurchase();
        onEngine(() -> IABNativeInterface.buyProduct("gem_1", "p1"));
        Intent answer = answerPurchaseScreen();
        String data = answer.getStringExtra("INAPP_PURCHASE_DATA");
        // Success carries the purchase JSON, its signature, the orderId read from that JSON and
        // the payload passed to buyProduct.
        assertEquals(asList(call("nativeOnBuyProductSuccessful", "gem_1", data, answer.getStringExtra("INAPP_DATA_SIGNATURE"),
                new JSONObject(data).getString("orderId"), "p1")), iabCalls());
        assertEquals(asList("gem_1"), account.owned());

        // Two direct results with code 10501 both give nativeOnBuyProductError: an OK answer whose
        // extras hold only purchase data, and a RESULT_FIRST_USER answer.
        shadowOf(Engine.activity()).callOnActivityResult(10501, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"o\"}"));
        shadowOf(Engine.activity()).callOnActivityResult(10501, Activity.RESULT_FIRST_USER, new Intent());
        Engine.idle();
        assertEquals(asList("nativeOnBuyProductError()", "nativeOnBuyProductError()"), iabCalls());
    }

    @Test
    public void buyingAnOwnedProductStartsTheUserInitiatedRetry() throws Exception {
        launchWithPlayStore();
        String[] gem = account.owns("gem_1", "p0");
        // The engine is asked to verify and consume the owned purchase with the flag true,
        // carrying its original payload p0 rather than p1.
        assertEquals(asList(call("nativeVerifyAndConsumeOnRetry", "gem_1", gem[0], gem[1],
                new JSONObject(gem[0]).getString("orderId"), "p0", true)), onEngine(() -> IABNativeInterface.buyProduct("gem_1", "p1")));
    }

    @Test
    public void restoreSendsOnlyPetsOrNoneOrFailure() {
        launchWithPlayStore();
        assertEquals(asList("nativeOnRestoreNoProductsToRestore()"), onEngine(IABNativeInterface::restorePurchases));

        String cat = account.owns("pet_cat", "a")[0];
        account.owns("gem_1", "b");
        String dog = account.owns("pet_dog", "c")[0];
        // Only the pet_ products are restored and gem_1 is left out; ids and purchase data arrive
        // as two lists in the same order.
        assertEquals(asList(call("nativeOnRestoreSuccessful", "[pet_cat, pet_dog]", "[" + cat + ", " + dog + "]")),
                onEngine(IABNativeInterface::restorePurchases));

        // With fails(6, 0) the restore sends only nativeOnRestoreFailed.
        account.fails(6, 0);
        assertEquals(asList("nativeOnRestoreFailed()"), onEngine(IABNativeInterface::restorePurchases));
    }

    @Test
    public void consumeUsesTheServiceAndDeliversWhenAsked() {
        launchWithPlayStore();
        account.owns("gem_1", "a");
        account.owns("gem_2", "b");
        account.owns("pet_cat", "c");
        assertEquals(asList("nativeDeliverConsumedPurchases([gem_1])"), onEngine(() -> IABNativeInterface.consumeProductAndDeliver("gem_1")));
        // A pet is delivered but stays owned, as the owned list below shows, while gems are
        // consumed.
        assertEquals(asList("nativeDeliverConsumedPurchases([pet_cat])"), onEngine(() -> IABNativeInterface.consumeProductAndDeliver("pet_cat")));
        // Consuming without delivering sends nothing but still removes gem_2.
        assertEquals(asList(), onEngine(() -> IABNativeInterface.consumeProductWithoutDelivering("gem_2")));
        assertEquals(asList("pet_cat"), account.owned());

        account.owns("gem_1", "d");
        assertEquals(asList("nativeOnUserInitiatedRetrySuccessful()", "nativeDeliverConsumedPurchases([gem_1])"),
                onEngine(() -> IABNativeInterface.consumeProductOnRetry("gem_1", true)));
        account.owns("gem_2", "e");
        // The debug path consumes everything, pets included, and reports nothing.
        assertEquals(asList(), onEngine(IABNativeInterface::debugConsumeAllIncludingPets));
        assertEquals(asList(), account.owned());
    }

    @Test
    public void consumeFailuresShowThePopUpUnlessAnAutomaticRetry() {
        launchWithPlayStore();
        // Failures on a deliver call or a user-initiated retry send true. An automatic retry sends
        // false or, when nothing is owned, nothing at all.
        assertEquals(asList("nativeOnConsumePurchasesFailed(true)"), onEngine(() -> IABNativeInterface.consumeProductAndDeliver("gem_1")));
        assertEquals(asList(), onEngine(() -> IABNativeInterface.consumeProductOnRetry("gem_1", false)));

        account.owns("gem_1", "a");
        account.owns("gem_2", "b");
        account.fails(0, 6);
        // With fails(0, 6), each of the two owned products fails separately and each is reported
        // with false.
        assertEquals(asList("nativeOnConsumePurchasesFailed(false)", "nativeOnConsumePurchasesFailed(false)"),
                onEngine(IABNativeInterface::debugConsumeAllIncludingPets));
        assertEquals(asList("nativeOnConsumePurchasesFailed(true)"), onEngine(() -> IABNativeInterface.consumeProductAndDeliver("gem_1")));

        account.fails(6, 0);
        assertEquals(asList("nativeOnConsumePurchasesFailed(false)"), onEngine(() -> IABNativeInterface.consumeProductOnRetry("gem_1", false)));
        assertEquals(asList("nativeOnConsumePurchasesFailed(true)"), onEngine(() -> IABNativeInterface.consumeProductOnRetry("gem_1", true)));
        // None of the failing calls removed anything.
        assertEquals(asList("gem_1", "gem_2"), account.owned());
    }

    @Test
    public void autoRetrySkipsPetsHamsReportsAndInstants() throws Exception {
        launchWithPlayStore();
        // Products with these prefixes are owned but are never handed to the automatic retry.
        for (String product : new String[] {"pet_cat", "ham_1", "report_1", "instant_1"}) {
            account.owns(product, "x");
        }
        String[] gem = account.owns("gem_1", "p");
        // Only the gem is retried, with the flag false, where the buy path in the earlier test
        // sent true.
        assertEquals(asList(call("nativeVerifyAndConsumeOnRetry", "gem_1", gem[0], gem[1], new JSONObject(gem[0]).getString("orderId"), "p", false)),
                onEngine(IABNativeInterface::autoRetryUnconsumedPurchases));
    }

    @Test
    public void errorDialogOkAbortsTransactions() {
        Engine.launch();
        Engine.onEngine(() -> IABNativeInterface.showErrorDialogAndAbort("Store", "Try later"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog sends nothing; the abort waits for the OK click.
        assertEquals(asList(), iabCalls());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertEquals(asList("nativeAbortTransactions()"), iabCalls());
    }
}
