// Stand-in for DataFixerUpper's Lifecycle marker.
package com.mojang.serialization;

/**
 * No experimental() here, unlike DataFixerUpper.
 */
public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();
    private static final Lifecycle EXPERIMENTAL = new Lifecycle();

    public static Lifecycle stable() {
        return STABLE;
    }
}
