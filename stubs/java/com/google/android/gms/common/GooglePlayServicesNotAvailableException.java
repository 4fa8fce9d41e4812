/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException
 * (com.google.android.gms.common): thrown when the device has no Play services.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Takes a message here; the library's constructor takes an int error code instead.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
