/*
 * Holds a fixed palette of eight profile themes as three parallel arrays, where one index picks
 * the background color, border color and display name together. clampIndex turns any index outside
 * the arrays into 0.
 */
package net.privomex.kaisengrades.network;

/** Profile background palette (8 entries). */
public final class ProfileTheme {
    public static final int[] BG = {
            0x140A1E, 0x1E0A0E, 0x0A1E12, 0x0A1422,
            0x1A0A22, 0x14161C, 0x221206, 0x050507
    };
    public static final int[] BORDER = {
            0x5A2E8C, 0x8C2E3A, 0x2E8C46, 0x2E5A8C,
            0x7A2E8C, 0x4A5060, 0x8C5A2E, 0x303030
    };
    public static final String[] NAMES = {
            "Indigo", "Crimson", "Forest", "Ocean",
            "Plum", "Slate", "Ember", "Void"
    };

    private ProfileTheme() {}

    /**
     * For example, 7 stays 7, while 8 or -1 becomes 0. Because the bounds check uses BG.length,
     * BORDER and NAMES must keep the same length as BG.
     */
    public static int clampIndex(int i) {
        return (i < 0 || i >= BG.length) ? 0 : i;
    }
}
