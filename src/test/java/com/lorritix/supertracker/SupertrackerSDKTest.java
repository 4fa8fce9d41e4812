/*
 * Exercises SupertrackerSDK from both sides. At launch it fetches an advertising id and passes it
 * to the engine as delayedStart. The engine's up-calls are invoked reflectively by name through
 * upCall: they install lifecycle and connectivity listeners and answer metadata, proxy and locale
 * queries. calls() drains the recorded engine calls and keeps those that start with a prefix.
 */
package com.lorritix.supertracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lorritix.engine.Engine;
import com.lorritix.engine.PlayServicesDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SupertrackerSDKTest {

    private static List<String> calls(String prefix) {
        List<String> calls = Engine.takeCalls();
        // removeIf needs a mutable list, and a prefix of "" keeps every call.
        calls.removeIf(call -> !call.startsWith(prefix));
        return calls;
    }

    private static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registers a bare package with no activities or services under the store's package name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    private static <T> T upCall(String method, ClassParameter<?>... args) {
        // Static methods are reached by name, so a wrong name or wrong parameter types fails only
        // at run time.
        return Engine.onEngine(() -> ReflectionHelpers.<T>callStaticMethod(SupertrackerSDK.class, method, args));
    }

    @Test
    public void startHandsTheEngineThePlayServicesAdvertisingIdOnce() {
        installPlayStore();
        PlayServicesDevice.install();
        Engine.launch();

        List<String> starts = calls("SupertrackerSDK.delayedStart");
        assertEquals(1, starts.size());
        // The id must be 36 characters of lowercase hex and hyphens, the form of a UUID string.
        assertTrue(starts.get(0), starts.get(0).matches("SupertrackerSDK\\.delayedStart\\([0-9a-f-]{36}\\)"));
    }

    @Test
    public void amazonDeviceReadsTheIdFromSecureSettings() {
        // With this manufacturer the id is read from the "advertising_id" secure setting, with
        // "limit_ad_tracking" set to 0.
        ShadowBuild.setManufacturer("Amazon");
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(settings, "limit_ad_tracking", 0);
        Settings.Secure.putString(settings, "advertising_id", "amzn-1234");
        Engine.launch();

        assertEquals(List.of("SupertrackerSDK.delayedStart(amzn-1234)"), calls("SupertrackerSDK.delayedStart"));
    }

    @Test
    public void failedFetchStartsTheTrackerWithAnEmptyId() {
        installPlayStore(); // but no Play services: its advertising-id service cannot be bound
        // The advertising-id service cannot be bound, yet delayedStart still happens once, with an
        // empty argument.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Engine.launch();

        assertEquals(List.of("SupertrackerSDK.delayedStart()"), calls("SupertrackerSDK.delayedStart"));
    }

    @Test
    public void installedListenersReportTheLaunchersLifecycleAndConnectivity() {
        Engine.launch();
        // Installing each listener twice must not double the events asserted below.
        for (int twice = 0; twice < 2; twice++) { // a second install changes nothing
            upCall("installEventListener", ClassParameter.from(int.class, 0), ClassParameter.from(long.class, 42L));
            upCall("installEventListener", ClassParameter.from(int.class, 1), ClassParameter.from(long.class, 42L));
        }
        Engine.takeCalls();

        Engine.controller().pause().resume();
        // Another activity's lifecycle is ignored, and only the launcher's pause and resume are
        // reported.
        Robolectric.buildActivity(Activity.class).setup(); // not the launcher: not reported
        // EXTRA_NO_CONNECTIVITY true is reported as false and a bare broadcast as true, and the 42
        // given at install comes back in each call.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Engine.idle();

        assertEquals(List.of("ActivityLifecycleHandler.activityLifecycleEvent(paused)",
                "ActivityLifecycleHandler.activityLifecycleEvent(resumed)",
                "NetworkStatusReceiver.networkStatusChanged(42, false)",
                "NetworkStatusReceiver.networkStatusChanged(42, true)"), calls(""));
    }

    @Test
    public void withoutAnyMetadataTheLookupAnswersNull() {
        // Removes the app's metadata bundle, after which the lookup returns null rather than
        // failing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        Engine.launch();

        assertNull(upCall("getMetadataByName", ClassParameter.from(String.class, "tracker.key")));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void upCallsAnswerMetadataProxyAndLocale() {
        Bundle metaData = new Bundle();
        metaData.putString("tracker.key", "k-1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = metaData;
        Engine.launch();

        assertEquals("k-1", upCall("getMetadataByName", ClassParameter.from(String.class, "tracker.key")));
        assertArrayEquals(new String[] {"fr", "CA"}, upCall("getCurrentDeviceLocale"));
        // With no proxy properties set, the host is "" and the port is -1.
        assertEquals("", upCall("getProxyHostName"));
        assertEquals(-1L, (long) upCall("getProxyPort"));
        System.setProperty("http.proxyHost", "10.0.0.2");
        System.setProperty("http.proxyPort", "8080");
        // These system properties are process-wide, so they are cleared in finally; the port
        // string comes back as a long.
        try {
            assertEquals("10.0.0.2", upCall("getProxyHostName"));
            assertEquals(8080L, (long) upCall("getProxyPort"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
