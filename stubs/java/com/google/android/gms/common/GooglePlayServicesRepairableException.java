/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException
 * (com.google.android.gms.common): Play services is there but needs the user's help first. The
 * stand-ins never throw it; the game only catches it.
 */
package com.google.android.gms.common;

/**
 * Has no getConnectionStatusCode or getIntent here, unlike the library's exception.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
