// Stand-in for Minecraft's SoundManager (records what plays; no audio), for running the mod without the game.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { if (!playing.contains(sound)) playing.add(sound); }

    public void m_120399_(SoundInstance sound) { playing.remove(sound); }

    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

    /** Sounds playing now. */
    public List<SoundInstance> playing() { return playing; }

    /** One-shot sounds are over by the next tick; tickable ones tick until they stop themselves. */
    public void m_120389_() {
        playing.removeIf(s -> !(s instanceof TickableSoundInstance));
        for (SoundInstance s : List.copyOf(playing)) {
            TickableSoundInstance t = (TickableSoundInstance) s;
            t.m_7788_();
            if (t.m_7801_()) playing.remove(s);
        }
    }
}
