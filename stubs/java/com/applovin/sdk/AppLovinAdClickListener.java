/* Stand-in for AppLovin's ad click listener (com.applovin.sdk). */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
