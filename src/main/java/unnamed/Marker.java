/*
 * Runtime-retained annotation that exposes the shared MarkerCompanion instance as its Companion
 * constant.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.RUNTIME)
public @interface Marker {
    @NotNull
    MarkerCompanion Companion = MarkerCompanion.$$INSTANCE;
}
