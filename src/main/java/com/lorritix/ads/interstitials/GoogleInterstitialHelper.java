/*
 * Loads and shows Google Mobile Ads interstitials on the UI thread, keeping one entry per resolved
 * ad unit id in a concurrent map. loadAd skips when the id is empty, a load is running, or an ad
 * exists that has not been shown. Otherwise it builds a new ad with a listener that reports load
 * success, failure and close to native code on the GL thread. A failed load removes the entry; a
 * closed ad keeps it, and its shown flag lets the next loadAd replace the ad. showInterstitial
 * needs an existing entry and reports a close at once when the ad is not loaded.
 */
package com.lorritix.ads.interstitials;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorritix.helpers.BaseHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleInterstitialHelper extends BaseHelper {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static GoogleInterstitialHelper instance;

    // Get instance
    public static GoogleInterstitialHelper getInstance() {
        if (GoogleInterstitialHelper.instance == null) {
            GoogleInterstitialHelper.instance = new GoogleInterstitialHelper();
        }

        return GoogleInterstitialHelper.instance;
    }

    /**
     * Holds the state for one ad unit; placementId keeps the caller's tag, because the map key is
     * the resolved ad unit id.
     */
    private class GoogleAdEntry {
        public String placementId;
        public InterstitialAd interstitialAd;
        public boolean loading;
        /**
         * Set once show is called; since entries are not removed on close, this flag is what lets
         * loadAd load a replacement.
         */
        public boolean shown;

        public GoogleAdEntry() {
            placementId = "";
            interstitialAd = null;
            loading = false;
            shown = false;
        }
    };

    // Attributes
    private Map<String, GoogleAdEntry> ads = new ConcurrentHashMap<String, GoogleAdEntry>();

    //---------------------------------------------------------------------
    public void loadAd(final String placementId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adUnitId = resolvePlacementId(placementId);

                // An empty id means no mapping exists; nothing is loaded and no callback is sent.
                if (adUnitId.length() == 0) {
                    return;
                }

                GoogleAdEntry entry = ads.get(adUnitId);
                if (entry != null) {
                    if ((entry.loading) ||
                        ((entry.interstitialAd != null) && (!entry.shown)))  {
                        return;
                    }
                } else {
                    entry = new GoogleAdEntry();
                    // If two tags resolve to the same ad unit, the first tag stays on the entry
                    // and is the one reported as available.
                    entry.placementId = placementId;
                    ads.put(adUnitId, entry);
                }

                entry.loading = true;
                // Reset so the new ad counts as not shown until showInterstitial shows it.
                entry.shown = false;
                entry.interstitialAd = new InterstitialAd(activity);
                // The ad unit id is set before loadAd, which needs it.
                entry.interstitialAd.setAdUnitId(adUnitId);

                final GoogleAdEntry current = entry;
                entry.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        current.loading = false;
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                InterstitialAdsNativeInterface.nativeSetNetworkAdAvailable(current.placementId, true);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        current.loading = false;
                        Log.d("GoogleInterstitialHlpr", "onAdFailedToLoad: errorCode = " + errorCode);
                        // Removing the failed entry lets the next loadAd start fresh rather than
                        // return early.
                        ads.remove(adUnitId);
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                InterstitialAdsNativeInterface.nativeSetNetworkAdAvailable(current.placementId, false);
                            }
                        });
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.d("GoogleInterstitialHlpr", "AdMob - Showing interstitial");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d("GoogleInterstitialHlpr", "AdMob - Did dismiss interstitial");
                        // The entry is kept; shown is already true, so the next loadAd replaces
                        // the ad.
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the tag from this loadAd call, which may differ from the
                                // tag stored on the entry.
                                InterstitialAdsNativeInterface.nativeOnInterstitialClosed(placementId);
                            }
                        });
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.d("GoogleInterstitialHlpr", "AdMob - Leaving app from interstitial");
                    }
                });

                // Builds the request with a test device id added.
                AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

                // The load starts after the listener is set, so the load callbacks reach the
                // listener.
                entry.interstitialAd.loadAd(adRequest);
            }
        });
    }

    //---------------------------------------------------------------------
    public boolean showInterstitial(final String placementId) {
        // Unlike loadAd, the id is resolved on the calling thread.
        final String adUnitId = resolvePlacementId(placementId);

        if (adUnitId.length() == 0) {
            return false;
        }

        final GoogleAdEntry entry = ads.get(adUnitId);
        if (entry == null) {
            return false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((entry.interstitialAd != null) && (entry.interstitialAd.isLoaded())) {
                    entry.interstitialAd.show();
                    // Marks the ad as used so a later loadAd builds a replacement.
                    entry.shown = true;
                } else {
                    // An ad that is not loaded yet is reported as closed, so native code gets a
                    // close event for this request.
                    InterstitialAdsNativeInterface.nativeOnInterstitialClosed(placementId);
                }
            }
        });

        // True means the request was dispatched, not that an ad was shown.
        return true;
    }

    //---------------------------------------------------------------------
    private String resolvePlacementId(String placementId) {
        return InterstitialAdsNativeInterface.nativeGetInterstitialPlacementId(placementId);
    }
}
