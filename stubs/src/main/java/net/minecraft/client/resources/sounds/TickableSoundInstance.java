// Stand-in for Minecraft's TickableSoundInstance, for running the mod without the game.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
