// Stand-in for Minecraft's RandomSource (host API), for running the mod without the game.
package net.minecraft.util;

/**
 * create() here gives a source with nothing to draw from, unlike Minecraft's working generator.
 */
public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return new RandomSource() {}; }
}
