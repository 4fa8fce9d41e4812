/* Stand-in for the Facebook SDK (com.facebook.login): a completed login and the permissions it declined. */
package com.facebook.login;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Carries no access token or granted permissions, unlike the SDK's LoginResult.
 */
public class LoginResult {
    private final Set<String> recentlyDeniedPermissions;

    LoginResult(Collection<String> recentlyDeniedPermissions) {
        this.recentlyDeniedPermissions = Collections.unmodifiableSet(new HashSet<>(recentlyDeniedPermissions));
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }
}
