/* Stand-in for AppLovin's ad display listener (com.applovin.sdk), obfuscated as the game names it. */
package com.applovin.sdk;

public interface c {
    /** Displayed. */
    void b(a ad);

    /** Hidden. */
    void a_(a ad);
}
