/*
 * Checks the device and app facts, price formatting, dialogs and outgoing intents that
 * OsUtilsHelper produces, reading each by running the helper on the engine thread. Robolectric
 * shadows supply the device: installApp registers activities with the package manager,
 * networkStatus sets the active network, and system properties supply the user agent and proxy.
 * Dialog buttons are clicked and the engine is idled, after which Engine.takeCalls shows which
 * native callbacks fired.
 */
package com.lorritix.helpers;

import static com.lorritix.engine.Engine.onEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorritix.engine.Engine;
import com.lorritix.engine.PlayServicesDevice;
import com.lorritix.game.CriminalCaseLauncher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OsUtilsHelperTest {

    /** Installs an app whose activity handles the action for a MIME type or URI scheme (share and cross-promo tests too). */
    public static void installApp(String packageName, String action, String typeOrScheme) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A slash marks a MIME type such as text/plain; anything else is taken as a URI scheme.
        if (typeOrScheme.contains("/")) {
            filter.addDataType(typeOrScheme);
        } else {
            filter.addDataScheme(typeOrScheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private static int networkStatus(Context context, int type) {
        // A negative type clears the active network, which getNetworkStatus reports as 0; Wi-Fi
        // gives 1 and mobile gives 2.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        return onEngine(OsUtilsHelper::getNetworkStatus);
    }

    @Test
    public void deviceAndAppFactsComeFromTheDevice() throws Exception {
        PlayServicesDevice.install();
        CriminalCaseLauncher game = Engine.launch();
        // The expected user agent below keeps the parenthesized part of this value and adds the
        // locale inside it.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Pixel Build/AP3A)");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3,000,000,000 bytes divided by 1,048,576 is about 2861.02, and getDeviceTotalMemory is
        // expected to give 2861.
        memory.totalMem = 3000000000L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        installApp("com.other.game", Intent.ACTION_VIEW, "othergame");

        assertEquals(1, networkStatus(game, ConnectivityManager.TYPE_WIFI));
        assertEquals(2, networkStatus(game, ConnectivityManager.TYPE_MOBILE));
        assertEquals(0, networkStatus(game, -1));
        // A port that is not a number is expected to come back as -1.
        System.setProperty("http.proxyPort", "none");
        // The 3.6 inches follow from the noted screen: sqrt(320² + 470²) ≈ 568.6 px, and 568.6 px
        // over 160 dpi ≈ 3.55. isSDKVersionGreaterThan is true for 34 and false for 35, which is a
        // strict comparison when the test runs at API 35.
        assertEquals(List.of("Game", "1.0", "en_US", "CriminalCase/1.0 (Linux; U; Android 15; Pixel Build/AP3A; en_US)", 3.6f, true, false,
                "", "", -1, 2861L, true, false), onEngine(() -> List.of(OsUtilsHelper.getAppName(), OsUtilsHelper.getAppVersion(),
                OsUtilsHelper.getDeviceLocale(), OsUtilsHelper.getUserAgent(), OsUtilsHelper.getScreenSizeInches(), // 320x470 px, 160 dpi
                OsUtilsHelper.isSDKVersionGreaterThan(34), OsUtilsHelper.isSDKVersionGreaterThan(35), OsUtilsHelper.getDeviceIMEI(),
                OsUtilsHelper.getProxyHostname(), OsUtilsHelper.getProxyPort(), OsUtilsHelper.getDeviceTotalMemory(),
                OsUtilsHelper.isAppInstalledOnDevice("com.other.game"), OsUtilsHelper.isAppInstalledOnDevice("com.absent.game"))));
        // Cleared so that the property does not carry over into later tests in the same JVM.
        System.clearProperty("http.proxyPort");

        onEngine(OsUtilsHelper::cacheGoogleAdvertisingId);
        // The id arrives asynchronously, so this polls up to 1000 times, advancing engine time by
        // 10 ms each round, until the id is non-empty.
        for (int wait = 0; wait < 1000 && onEngine(OsUtilsHelper::getGoogleAdvertisingId).isEmpty(); wait++) {
            Engine.advance(10);
        }
        assertEquals(36, onEngine(OsUtilsHelper::getGoogleAdvertisingId).length());
    }

    @Test
    public void pricesShowTheIsoCodeOfFiveCurrencies() {
        Engine.launch();
        assertEquals("$1,000.50", onEngine(() -> OsUtilsHelper.getFormattedPrice(1000.5, "USD")));
        for (String code : new String[] {"ARS", "CLP", "COP", "SVC", "MXN"}) {
            // Dollars use the symbol, while these five codes are expected as the ISO code before
            // the amount, with two decimals.
            assertEquals(code + "1,000.00", onEngine(() -> OsUtilsHelper.getFormattedPrice(1000, code)));
        }
    }

    @Test
    public void dialogsAndIntents() {
        CriminalCaseLauncher game = Engine.launch();
        Engine.takeCalls();
        onEngine(() -> OsUtilsHelper.openUrl("example.com/news"));
        assertEquals("http://example.com/news", shadowOf(game).getNextStartedActivity().getDataString());

        onEngine(() -> OsUtilsHelper.showInvalidVersionAlert("Old", "Update", "Store", "market://details?id=g", "http://amazon.com/g"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button dismisses the alert and opens the first of the two store links.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Engine.idle();
        assertFalse(alert.isShowing());
        assertEquals("market://details?id=g", shadowOf(game).getNextStartedActivity().getDataString());

        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            onEngine(() -> OsUtilsHelper.showNativeMessagePopupWith2Buttons("Quit?", "Sure?", "OK", "Cancel"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            Engine.idle();
        }
        assertEquals(List.of("OsUtilsHelper.nativeOK()", "OsUtilsHelper.nativeCancel()"), Engine.takeCalls());
    }

    @Test
    public void mailGoesToGmailElseTheStockAppElseAnyAppElseTheEngineHears() throws Exception {
        CriminalCaseLauncher game = Engine.launch();
        // With activity checking on, a mail intent that nothing handles fails to start instead of
        // being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Engine.takeCalls();
        Runnable compose = () -> OsUtilsHelper.composeEmail("help@example.com", "Bug", "It broke");

        onEngine(compose);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of("OsUtilsHelper.nativeOnMailError()"), Engine.takeCalls());

        installApp("com.other.mail", Intent.ACTION_SEND, "text/plain");
        onEngine(compose);
        Intent mail = shadowOf(game).getNextStartedActivity();
        // With only an unknown mail app installed, the intent stays implicit, with no target
        // component.
        assertNull(mail.getComponent());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body arrives with a trailing newline.
        assertEquals("It broke\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Order matters: the stock app is chosen once it is installed, and Gmail wins once both
        // are present.
        for (String app : new String[] {"com.google.android.email", "com.google.android.gm"}) {
            installApp(app, Intent.ACTION_SEND, "text/plain");
            onEngine(compose);
            assertEquals(app, shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
        }
    }
}
