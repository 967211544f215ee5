/* Stand-in for a shrunk class (io.sentry.hints.k) whose instance serves as a plain lock object. */
package io.sentry.hints;

public final class k {
}
