/*
 * Stand-in for the Facebook SDK (com.facebook): a failed Graph request. The code is the Graph error
 * object's "code", else the HTTP status of a failed answer, else -1 (no connection, no JSON).
 */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "{code: " + errorCode + ", message: " + errorMessage + "}";
    }
}
