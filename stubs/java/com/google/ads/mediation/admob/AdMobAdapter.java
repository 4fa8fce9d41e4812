/*
 * Stand-in for the Google Mobile Ads AdMob adapter (com.google.ads.mediation.admob): only the class,
 * which the game names when it adds AdMob's extras to an AdRequest.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
