/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook;

import java.util.Collections;
import java.util.Set;

/** The signed-in account's token, with the permissions it was granted and declined. */
public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
