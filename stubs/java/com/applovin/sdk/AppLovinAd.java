/* Stand-in for AppLovin's ad (com.applovin.sdk): only a parameter type for the game. */
package com.applovin.sdk;

/**
 * This interface is empty here; AppLovin's ad interface declares getters such as getSize and
 * getType.
 */
public interface AppLovinAd {
}
