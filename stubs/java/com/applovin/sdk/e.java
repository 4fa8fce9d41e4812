/* Stand-in for AppLovin's reward listener (com.applovin.sdk), obfuscated as the game names it. */
package com.applovin.sdk;

import java.util.Map;

public interface e {
    /** Reward verified. */
    void a(a ad, Map<String, String> response);

    /** Over quota. */
    void b(a ad, Map<String, String> response);

    /** Rejected. */
    void c(a ad, Map<String, String> response);

    /** Validation request failed. */
    void a(a ad, int responseCode);

    /** User declined. */
    void b_(a ad);
}
