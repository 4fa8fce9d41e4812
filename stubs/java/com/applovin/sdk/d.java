/* Stand-in for AppLovin's ad load listener (com.applovin.sdk), obfuscated as the game names it. */
package com.applovin.sdk;

public interface d {
    /** Loaded. */
    void a(a ad);

    /** Failed to load. */
    void a(int errorCode);
}
