/* Stand-in for ironSource's placement (com.ironsource.mediationsdk.model). */
package com.ironsource.mediationsdk.model;

/**
 * No getRewardName or getRewardAmount here, which the SDK's Placement has.
 */
public class Placement {
}
