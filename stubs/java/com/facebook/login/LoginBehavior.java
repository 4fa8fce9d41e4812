/* Stand-in for the Facebook SDK (com.facebook.login): how the login screen is offered. */
package com.facebook.login;

public enum LoginBehavior {
    /**
     * The SDK's other behaviors, such as WEB_ONLY, are absent.
     */
    NATIVE_WITH_FALLBACK
}
