/*
 * Empty xml resource holder class for this SDK package, with no members.
 */
package com.zenvoro.mobilesdk;

public final class R$xml {
}
