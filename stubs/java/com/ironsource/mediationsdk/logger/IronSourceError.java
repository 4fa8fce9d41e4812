/* Stand-in for ironSource's error (com.ironsource.mediationsdk.logger). */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String message;

    /**
     * Takes only a message; the SDK's IronSourceError is built from an int code and a message and
     * also has getErrorCode.
     */
    public IronSourceError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
