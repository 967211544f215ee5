/*
 * Receives Firebase Cloud Messaging callbacks: each new registration token is passed to Helpshift,
 * and an incoming message that carries a notification is reposted at once as a local notification
 * through NotificationsService. The message's string data entries are then collected into a map.
 * When that map's origin entry equals "helpshift", the map is handed to Helpshift as a push.
 */
package gms.notifications;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.NotificationData;
import unnamed.PayloadParser;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Helpshift.registerPushToken(token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        final Bundle data = message.b;
        final Bundle originalData = message.b;
        // When the message has no notification yet but the raw data bundle contains notification
        // keys, a NotificationData is parsed from the bundle, so data-only payloads in that shape
        // are still shown.
        if (message.d == null && PayloadParser.hasNotification(data)) {
            message.d = new NotificationData(new PayloadParser(data));
        }
        if (message.d != null) {
            if (message.d == null && PayloadParser.hasNotification(originalData)) {
                message.d = new NotificationData(new PayloadParser(originalData));
            }
            final NotificationData notificationData = message.d;
            // A delay of 0 and tag 0 make the alarm fire immediately. Because every push uses tag
            // 0, a new push replaces any pending alarm or shown notification that has tag 0.
            NotificationsService.initLocalNotification(notificationData.title, notificationData.body, 0, 0);
            if (message.c == null) {
                final ArrayMap arrayMap = new ArrayMap();
                final Iterator<String> iterator = originalData.keySet().iterator();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    final Object value = originalData.get(key);
                    if (value instanceof String) {
                        final String stringValue = (String) value;
                        // Only String values are kept, and keys with the "google." or "gcm."
                        // prefix, "from", "message_type" and "collapse_key" are dropped; for
                        // example, {origin: "helpshift", from: "x"} becomes {origin: "helpshift"}.
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type")) {
                            if (key.equals("collapse_key")) {
                                continue;
                            }
                            arrayMap.put(key, stringValue);
                        }
                    }
                }
                message.c = arrayMap;
            }
            final Map<String, String> fcmMessage = new HashMap(message.c);
            final String origin = fcmMessage.get("origin");
            if (origin != null && origin.equals("helpshift")) {
                Helpshift.handlePush(fcmMessage);
            }
        }
    }
}
