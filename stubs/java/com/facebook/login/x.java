/* Stand-in for the Facebook SDK's LoginResult (shrunk name x): the new token and the permissions. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public final class x {
    public final AccessToken accessToken;
    public final String authenticationToken;
    public final Set<String> grantedPermissions;
    public final Set<String> deniedPermissions;

    public x(AccessToken accessToken, String authenticationToken, Set<String> granted, Set<String> denied) {
        this.accessToken = accessToken;
        this.authenticationToken = authenticationToken;
        this.grantedPermissions = granted;
        this.deniedPermissions = denied;
    }
}
