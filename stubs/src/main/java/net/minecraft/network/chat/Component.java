// Stand-in for Minecraft's Component (host API), for running the mod without the game.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    /** The plain text of this component and all its siblings. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
}
