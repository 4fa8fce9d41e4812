/* Stand-in for AppLovin's video playback listener (com.applovin.sdk), obfuscated as the game names it. */
package com.applovin.sdk;

public interface i {
    /** Playback began. */
    void c(a ad);

    /** Playback ended. */
    void a(a ad, double percentViewed, boolean fullyWatched);
}
