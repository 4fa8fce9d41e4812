/* Stand-in for the Facebook SDK (com.facebook.share): the answer type of a completed share. */
package com.facebook.share;

public interface Sharer {
    /**
     * Has no post id, unlike the SDK's.
     */
    final class Result {
    }
}
