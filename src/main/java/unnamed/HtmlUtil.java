package unnamed;

/** String joining for messages and HTML anchors. */
public final class HtmlUtil {
    private HtmlUtil() {
    }

    /** Joins the parts in order, for example ("<a href='", url, "'>", text, "</a>"). */
    public static String buildLink(String... parts) {
        return concat(parts);
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
