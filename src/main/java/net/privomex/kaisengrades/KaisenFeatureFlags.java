/*
 * Holds compile-time feature switches; the museum and guide switch is off.
 */
package net.privomex.kaisengrades;

public final class KaisenFeatureFlags {
    public static final boolean MUSEUM_AND_GUIDE = false;

    private KaisenFeatureFlags() {
    }
}
