// Stand-in for Forge's RegisterKeyMappingsEvent (mod bus), for running the mod without the game.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** Adds the mapping to the game's options, where key presses are matched. */
    public void register(KeyMapping key) { Minecraft.m_91087_().f_91066_.f_92059_.add(key); }
}
