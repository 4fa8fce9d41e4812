/* Stand-in for ironSource's placement (com.ironsource.mediationsdk.model), obfuscated as the game names it. */
package com.ironsource.mediationsdk.model;

public class k {
}
