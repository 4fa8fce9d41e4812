/* Stand-in for Tapjoy's request error (com.tapjoy): only a parameter type for the game. */
package com.tapjoy;

/**
 * Carries nothing here; Tapjoy's TJError holds an error code and a message.
 */
public class TJError {
}
