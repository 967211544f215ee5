/*
 * Computes a value at most once, lazily, from the delegate supplier, using double-checked locking.
 * After the first successful get, delegate is swapped for the shared ALREADY_COMPUTED sentinel,
 * and later calls return the cached value without locking.
 */
package unnamed;

public final class MemoizedSupplier implements ValueSupplier{
    /**
     * Volatile, so a lock-free read that sees the sentinel also sees the value written before the
     * sentinel.
     */
    public volatile ValueSupplier delegate;
    public Object value;
    public static final SupplierStub ALREADY_COMPUTED;

    @Override
    public Object get() {
        ValueSupplier delegate = this.delegate;
        SupplierStub computed = ALREADY_COMPUTED;
        if (delegate != computed) {
            synchronized(this) {
                if (this.delegate != computed) {
                    // If the delegate throws, the sentinel is not set and the next get tries
                    // again.
                    Object result = this.delegate.get();
                    this.value = result;
                    // The value is stored before the sentinel, and readers rely on that order.
                    this.delegate = computed;
                    return result;
                }
            }
        }

        return this.value;
    }

    public String toString() {
        Object description = this.delegate;
        // After computation, the output reads for example "Suppliers.memoize(<supplier that
        // returned 42>)"; before it, the delegate itself is printed.
        if (description == ALREADY_COMPUTED) {
            StringBuilder valueBuilder = new StringBuilder("<supplier that returned ");
            valueBuilder.append(this.value);
            valueBuilder.append('>');
            description = valueBuilder.toString();
        }

        StringBuilder builder = new StringBuilder("Suppliers.memoize(");
        builder.append(description);
        builder.append(')');
        return builder.toString();
    }

    static {
        ALREADY_COMPUTED = new SupplierStub(5);
    }
}
