/*
 * Unchecked Error that only passes a message and a cause to its superclass.
 */
package unnamed;

public final class WrappedError extends Error {
    public WrappedError(String message, Throwable cause) {
        super(message, cause);
    }
}
