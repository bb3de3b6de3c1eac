/*
 * Declares an empty final class that has no members or behavior.
 */
package com.melrero.dr.wallet.util;

public final class EmptyHolder {
}
