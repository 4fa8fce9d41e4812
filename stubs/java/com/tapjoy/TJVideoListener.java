/* Stand-in for Tapjoy's video listener (com.tapjoy). */
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
