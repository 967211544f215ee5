package unnamed;

/**
 * The notification part of a push message: its title and body.
 */
public final class NotificationData {
    public final String title;
    public final String body;

    public NotificationData(PayloadParser parser) {
        this.title = parser.getString("title");
        this.body = parser.getString("body");
    }
}
