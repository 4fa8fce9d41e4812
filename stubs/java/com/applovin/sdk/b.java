/* Stand-in for AppLovin's ad click listener (com.applovin.sdk), obfuscated as the game names it. */
package com.applovin.sdk;

public interface b {
    /** Clicked. */
    void a(a ad);
}
