// Stand-in for the Facebook SDK's com.facebook.AccessToken (not rebuilt here), Kotlin-era Companion API.
// A token is "facebook:<account name>", which the backend stand-in (stubs/server) takes as that account.
package com.facebook;

import java.util.Collection;

public class AccessToken {
    public static final Companion Companion = new Companion();
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Collection<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Collection<String> getPermissions() {
        return permissions;
    }

    public static final class Companion {
        public AccessToken getCurrentAccessToken() {
            return current;
        }

        public void setCurrentAccessToken(AccessToken token) {
            current = token;
        }

        /**
         * Any token that is held counts as active here; the SDK's version also returns false once
         * the token has expired.
         */
        public boolean isCurrentAccessTokenActive() {
            return current != null;
        }
    }
}
