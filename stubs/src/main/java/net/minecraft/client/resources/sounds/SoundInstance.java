// Stand-in for Minecraft's SoundInstance, for running the mod without the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    ResourceLocation m_7904_();
}
