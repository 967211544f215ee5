/*
 * Stores each section's value under its id and returns the ids in ascending order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The GPP data: the value of each section, by section id.
 */
public final class GppString {
    private final Map<Integer, String> sections;

    public GppString(Map<Integer, String> sections) {
        // The incoming map is copied into a TreeMap, which sorts the ids ascending and keeps later
        // changes to the caller's map out.
        this.sections = Collections.unmodifiableMap(new TreeMap<>(sections));
    }

    public List<Integer> getSectionIds() {
        // Returns a new list each time, for example [2, 6].
        return new ArrayList<>(sections.keySet());
    }

    public String getSection(int id) {
        // Returns null for an id that has no section.
        return sections.get(id);
    }
}
