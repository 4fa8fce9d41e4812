/* Stand-in for Google Mobile Ads' reward (com.google.android.gms.ads.reward): only a parameter type for the game. */
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount here, which the SDK's RewardItem declares.
 */
public interface RewardItem {
}
