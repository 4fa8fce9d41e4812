/* Stand-in for the Facebook SDK (com.facebook): the HTTP methods of a Graph request. */
package com.facebook;

/**
 * The SDK's enum also has DELETE.
 */
public enum HttpMethod {
    GET,
    POST
}
