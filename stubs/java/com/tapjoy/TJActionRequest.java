/* Stand-in for Tapjoy's action request (com.tapjoy): only a parameter type for the game. */
package com.tapjoy;

/**
 * Has no completed or cancelled methods here, which Tapjoy's TJActionRequest provides.
 */
public class TJActionRequest {
}
