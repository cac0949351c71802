// Stand-in for Facebook's SDK AccessToken: the current sign-in, which LoginManager sets.
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, Set<String> permissions, Date expires) {
        this.token = token;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept only in this field; the SDK also caches the current token on disk.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
