/* Stand-in for AppLovin's ad (com.applovin.sdk), obfuscated as the game names it: only a parameter type for the game. */
package com.applovin.sdk;

public interface a {
}
