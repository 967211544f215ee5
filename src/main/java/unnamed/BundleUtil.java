/*
 * Builds a Bundle that holds a single string value under the given key.
 */
package unnamed;

import android.os.Bundle;

/** Bundles built from key/value pairs. */
public final class BundleUtil {
    private BundleUtil() {
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle(1);
        bundle.putString(key, value);
        return bundle;
    }
}
