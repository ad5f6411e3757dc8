// Stand-in for Minecraft's SimpleSoundInstance, for running the mod without the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent sound, float volume) {
        super(sound, SoundSource.MASTER, RandomSource.m_216327_());
        f_119573_ = volume;
        f_119580_ = SoundInstance.Attenuation.NONE;
        f_119582_ = true;
    }

    /** A one-shot interface sound, heard the same wherever the player stands (pitch is not simulated). */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume);
    }
}
