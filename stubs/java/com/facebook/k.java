/* Stand-in for the Facebook SDK's CallbackManager (shrunk name k); its one kind is internal.i. */
package com.facebook;

public interface k {
}
