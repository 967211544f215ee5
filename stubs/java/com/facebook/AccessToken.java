/*
 * Stand-in for the Facebook SDK's AccessToken: the token string (f), the user id (j), the
 * application id and the expiry.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {
    /** The latest date there is: the expiry of a token that never expires. */
    public static final Date m = new Date(Long.MAX_VALUE);

    public final String f;
    public final String j;
    public final String applicationId;
    public final Date expires;

    public AccessToken(String token, String applicationId, String userId, Date expires) {
        this.f = token;
        this.j = userId;
        this.applicationId = applicationId;
        this.expires = expires;
    }

    /** isExpired. */
    public boolean a() {
        return new Date().after(expires);
    }
}
