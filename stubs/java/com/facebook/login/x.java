/* Stand-in for the Facebook SDK's LoginResult (shrunk name x): what a successful login hands the callback. */
package com.facebook.login;

public final class x {
}
