/*
 * Supplies a ProvidedValue on each call to its single get method.
 */
package unnamed;

public interface Provider {
    public ProvidedValue get();
}
