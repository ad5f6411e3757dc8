// Stand-in for Minecraft's FormattedCharSequence (host API), for running the mod without the game.
package net.minecraft.util;

/** One line of text ready to draw (the stand-in keeps it as a plain string). */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
