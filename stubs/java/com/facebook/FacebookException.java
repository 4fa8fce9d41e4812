/* Stand-in for the Facebook SDK (com.facebook): the SDK's unchecked error, handed to onError callbacks. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
