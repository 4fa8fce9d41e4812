/*
 * Loads and shows Facebook Audience Network interstitials on the UI thread, keeping one entry per
 * resolved ad unit id in a concurrent map. loadAd skips the request when the id is empty or an ad
 * is loading or already loaded. Otherwise it builds a new ad whose listener reports load success,
 * failure and dismissal to native code on the GL thread. Failure and dismissal remove the entry so
 * the next loadAd starts fresh. showInterstitial needs an existing entry; an ad that is not loaded
 * is reported as closed at once, so loadAd must come first.
 */
package com.lorritix.ads.interstitials;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorritix.helpers.BaseHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookInterstitialHelper extends BaseHelper {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static FacebookInterstitialHelper instance;

    // Get instance
    public static FacebookInterstitialHelper getInstance() {
        if (FacebookInterstitialHelper.instance == null) {
            FacebookInterstitialHelper.instance = new FacebookInterstitialHelper();
        }

        return FacebookInterstitialHelper.instance;
    }

    /**
     * Holds the state for one ad unit; placementId keeps the caller's tag for native callbacks,
     * because the map key is the resolved ad unit id.
     */
    private class FbAdEntry {
        public String placementId;
        public InterstitialAd interstitialAd;
        /**
         * True from the start of a load until the ad reports either loaded or error.
         */
        public boolean loading;

        public FbAdEntry()
        {
            placementId = "";
            interstitialAd = null;
            loading = false;
        }
    };

    // Attributes
    private Map<String, FbAdEntry> ads = new ConcurrentHashMap<String, FbAdEntry>();

    //---------------------------------------------------------------------
    public void loadAd(final String placementId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resolution runs inside the runnable, so it happens on the UI thread.
                String adUnitId = resolvePlacementId(placementId);

                // An empty id means no mapping exists; nothing is loaded and native code gets no
                // callback.
                if (adUnitId.length() == 0) {
                    return;
                }

                FbAdEntry entry = ads.get(adUnitId);
                if (entry != null) {
                    // For example, an entry still loading, or one holding a loaded ad that has not
                    // been shown, returns early; an entry whose ad exists but is not loaded gets a
                    // fresh load.
                    if ((entry.loading) ||
                        ((entry.interstitialAd != null) && (entry.interstitialAd.isAdLoaded()))) {
                        return;
                    }
                } else {
                    entry = new FbAdEntry();
                    // If two tags resolve to the same ad unit, the first tag stays on the entry
                    // and is the one reported as available.
                    entry.placementId = placementId;
                    ads.put(adUnitId, entry);
                }

                entry.loading = true;
                // A new ad object replaces any earlier one on the entry.
                entry.interstitialAd = new InterstitialAd(activity, adUnitId);

                final FbAdEntry current = entry;
                entry.interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        current.loading = false;
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                InterstitialAdsNativeInterface.nativeSetNetworkAdAvailable(current.placementId, true);
                            }
                        });
                    }
                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        current.loading = false;
                        // Ad error callback
                        Log.d("FBInterstitialHelper", "onAdFailedToLoad: " + error.getErrorMessage() + " - errorCode = " + error.getErrorCode());
                        // Removing the entry lets the next loadAd create a fresh one instead of
                        // returning early.
                        ads.remove(adUnitId);
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                InterstitialAdsNativeInterface.nativeSetNetworkAdAvailable(current.placementId, false);
                            }
                        });
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad){
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Log.d("FBInterstitialHelper", "AdMob - Did dismiss interstitial");
                        // The dismissed ad cannot be shown again, so the entry is dropped and the
                        // next loadAd builds a new one.
                        ads.remove(adUnitId);
                        runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the tag from this loadAd call, which may differ from the
                                // tag stored on the entry.
                                InterstitialAdsNativeInterface.nativeOnInterstitialClosed(placementId);
                            }
                        });
                    }
                });
                // The load starts only after the listener is set, so the load callbacks reach the
                // listener.
                entry.interstitialAd.loadAd();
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

        final FbAdEntry entry = ads.get(adUnitId);
        if (entry == null) {
            // False only when nothing was ever requested for this unit, or the last request failed
            // or was dismissed.
            return false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((entry.interstitialAd != null) && (entry.interstitialAd.isAdLoaded())) {
                    entry.interstitialAd.show();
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
