// Stand-in for Minecraft's CommandSource (host API), for running the mod without the game.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** sendSystemMessage */
    void m_213846_(Component message);
}
