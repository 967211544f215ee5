/* Stand-in for the Facebook SDK's LoginManager.Companion (shrunk name u): the publish-permission check. */
package com.facebook.login;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class u {
    private static final Set<String> OTHER_PUBLISH_PERMISSIONS = new HashSet<>(Arrays.asList("ads_management", "create_event", "rsvp_event"));

    /** isPublishPermission. */
    public static boolean a(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || OTHER_PUBLISH_PERMISSIONS.contains(permission));
    }
}
