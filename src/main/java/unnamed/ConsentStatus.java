/*
 * Consent states, each carrying the lowercase string returned by getValue; for example, OPT_IN
 * gives "opted_in".
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public enum ConsentStatus {
    UNKNOWN("unknown"),
    OPT_IN("opted_in"),
    OPT_OUT("opted_out"),
    GRANTED("granted"),
    DENIED("denied");

    private ConsentStatus(String str) {
        this.value = str;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    private final String value;
}
