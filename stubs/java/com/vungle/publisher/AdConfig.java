/* Stand-in for Vungle's per-play ad configuration (com.vungle.publisher): the defaults, nothing set. */
package com.vungle.publisher;

/**
 * Has no settings here, unlike Vungle's AdConfig, which sets options for a play.
 */
public class AdConfig {
}
