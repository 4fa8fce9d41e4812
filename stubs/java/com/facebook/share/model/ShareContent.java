/* Stand-in for the Facebook SDK (com.facebook.share.model): the base of what a share dialog shares. */
package com.facebook.share.model;

/**
 * Holds nothing, unlike the SDK's base.
 */
public abstract class ShareContent {
}
