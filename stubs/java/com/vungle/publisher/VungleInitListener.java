/* Stand-in for Vungle's init listener (com.vungle.publisher). */
package com.vungle.publisher;

public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable error);
}
