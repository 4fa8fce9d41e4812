/* Stand-in for AppLovin's ad display listener (com.applovin.sdk). */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
