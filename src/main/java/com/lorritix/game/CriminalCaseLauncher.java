/*
 * Registers the activity's helper singletons by overriding initHelpers from CriminalCase and
 * passing each one to addHelper. The list sets which helpers the activity hands itself and its
 * lifecycle to; a helper missing here is never registered by this class.
 */
package com.lorritix.game;

import com.lorritix.ads.AppLovinVideoHelper;
import com.lorritix.ads.BridaNoAdHelper;
import com.lorritix.ads.FacebookVideoHelper;
import com.lorritix.ads.GoogleVideoHelper;
import com.lorritix.ads.SupersonicVideoHelper;
import com.lorritix.ads.TapjoyVideoHelper;
import com.lorritix.ads.UnityVideoAdHelper;
import com.lorritix.ads.VungleAdHelper;
import com.lorritix.ads.interstitials.FacebookInterstitialHelper;
import com.lorritix.ads.interstitials.GoogleInterstitialHelper;
import com.lorritix.ads.nativeads.GoogleNativeAdHelper;
import com.lorritix.core.CriminalCase;
import com.lorritix.facebook.FacebookAdsHelper;
import com.lorritix.facebook.FacebookHelper;
import com.lorritix.iab.IABHelper;
import com.lorritix.notification.LocalNotificationHelper;
import com.lorritix.notification.PushNotificationHelper;
import com.lorritix.share.ShareHelper;
import com.lorritix.tracking.AppsFlyerHelper;
import com.lorritix.xpromo.StoreHelper;

/**
 * The launcher activity. It registers every helper that needs the activity or its lifecycle.
 */
public class CriminalCaseLauncher extends CriminalCase {

    /**
     * Overrides the hook CriminalCase declares for helper registration; the body only calls
     * addHelper, so when the calls happen depends on when CriminalCase invokes this method.
     */
    @Override
    protected void initHelpers() {
        // Each helper is passed as the instance its getInstance returns, one call each, in the
        // written order: social, video ads, interstitial and native ads, billing (IABHelper),
        // notifications, sharing, store and tracking. To add or drop a helper, add or remove its
        // line; a line written twice would register that instance twice unless addHelper rejects
        // repeats.
        addHelper(FacebookHelper.getInstance());
        addHelper(FacebookAdsHelper.getInstance());
        addHelper(SupersonicVideoHelper.getInstance());
        addHelper(TapjoyVideoHelper.getInstance());
        addHelper(GoogleVideoHelper.getInstance());
        addHelper(UnityVideoAdHelper.getInstance());
        addHelper(AppLovinVideoHelper.getInstance());
        addHelper(BridaNoAdHelper.getInstance());
        addHelper(FacebookVideoHelper.getInstance());
        addHelper(VungleAdHelper.getInstance());
        addHelper(GoogleInterstitialHelper.getInstance());
        addHelper(FacebookInterstitialHelper.getInstance());
        addHelper(GoogleNativeAdHelper.getInstance());
        addHelper(IABHelper.getInstance());
        addHelper(LocalNotificationHelper.getInstance());
        addHelper(PushNotificationHelper.getInstance());
        addHelper(ShareHelper.getInstance());
        addHelper(StoreHelper.getInstance());
        addHelper(AppsFlyerHelper.getInstance());
    }
}
