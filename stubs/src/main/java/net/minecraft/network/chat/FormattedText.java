// Stand-in for Minecraft's FormattedText (host API), for running the mod without the game.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
