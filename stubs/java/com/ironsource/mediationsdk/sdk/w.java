/* Stand-in for ironSource's rewarded-video listener (com.ironsource.mediationsdk.sdk), obfuscated as the game names it. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.b;
import com.ironsource.mediationsdk.model.k;

public interface w {
    /** Ad opened. */
    void h();

    /** Ad closed. */
    void i();

    /** Availability changed. */
    void b(boolean available);

    /** Rewarded. */
    void a(k placement);

    /** Show failed. */
    void e(b error);
}
