/*
 * Stand-in for Firebase Messaging's RemoteMessage: the received data bundle, with its data map and
 * notification part filled in by whoever reads them first.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

import unnamed.NotificationData;

public final class RemoteMessage {
    /** The message's data bundle as received. */
    public final Bundle b;
    /** Its data payload, or null until built. */
    public Map<String, String> c;
    /** Its notification part, or null until parsed. */
    public NotificationData d;

    public RemoteMessage(Bundle bundle) {
        b = bundle;
    }
}
