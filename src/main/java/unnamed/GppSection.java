/*
 * Holds constants that pair the two GPP section ids the CMP writes with their section names.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The GPP sections the CMP writes, by section id.
 */
public final class GppSection {
    public static final int TCF_EU_V2 = 2;
    public static final int US_PRIVACY = 6;

    public static final Map<Integer, String> sectionNames;

    static {
        Map<Integer, String> names = new HashMap<>();
        names.put(TCF_EU_V2, "tcfeuv2");
        names.put(US_PRIVACY, "uspv1");
        // The map is wrapped as unmodifiable, so callers can read it but can't change it.
        sectionNames = Collections.unmodifiableMap(names);
    }

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private GppSection() {
    }
}
