/*
 * Holds a name, a label, a tag and a raw list of entries; the three strings go to a static helper
 * before any field is assigned.
 */
package unnamed;

import java.util.ArrayList;

public final class MessageRecord extends BaseRecord {
    public MessageRecord(String name, String label, String tag, ArrayList entries) {
        com.appsflyer.internal.h.k(name, label, tag);
        this.name = name;
        this.entries = entries;
        this.label = label;
        this.tag = tag;
    }

    public final String name;
    public final ArrayList entries;
    public final String label;
    public final String tag;
}
