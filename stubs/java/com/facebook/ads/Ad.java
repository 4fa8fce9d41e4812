/*
 * Stand-in for the Facebook Audience Network SDK's ad type (com.facebook.ads): every ad names its placement.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
