/*
 * Plays a sound on the master channel that loops at full level regardless of distance until
 * fadeOut is called; from then on each tick lowers a fade factor by 0.05 and rescales the volume
 * from the constructor's base, so a fade lasts about 20 ticks before the sound stops itself.
 */
package net.privomex.kaisengrades.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Looping song sound that can be faded out and stopped. */
public class KaisenSongInstance extends AbstractTickableSoundInstance {
    private final float baseVolume;
    private boolean fading;
    private float fade = 1f;

    public KaisenSongInstance(SoundEvent sound, float volume) {
        super(sound, SoundSource.MASTER, RandomSource.m_216327_());
        this.baseVolume = volume;
        this.f_119573_ = volume; // base volume (ticks scale from this)
        this.f_119578_ = true;   // loop
        this.f_119582_ = true;   // relative to the listener
        this.f_119580_ = SoundInstance.Attenuation.NONE;
    }

    public void fadeOut() { this.fading = true; }

    @Override
    public void m_7788_() {
        if (fading) {
            fade -= 0.05f;
            // Clamping to zero before the volume update leaves the final tick silent rather than
            // slightly negative.
            if (fade <= 0f) { fade = 0f; m_119609_(); }
            this.f_119573_ = baseVolume * fade;
        }
    }
}
