package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.victory.KaisenSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

/**
 * Plays the active boss song.
 * Skipped entirely when muted or when the victory volume (victoryVolume) is 0.
 *
 * preview = a song chosen from the menu ("just this one"): cancelled when leaving the
 * menu. play = the follow-the-active-song flow: left to run out on its own.
 */
public final class KaisenVictoryMusic {

    private KaisenVictoryMusic() {}

    private static KaisenSongInstance current;
    private static boolean preview;

    /** Start the active song (follow mode). */
    public static void play(String soundKey) {
        start(soundKey, false);
    }

    /** One-off preview (just this song). Cancelled when the menu closes. */
    public static void preview(String soundKey) {
        start(soundKey, true);
    }

    private static void start(String soundKey, boolean asPreview) {
        // Stopping comes before the key, mute and volume checks, so every call ends the previous
        // song even when nothing new starts.
        stop();
        if (soundKey == null || soundKey.isEmpty()) return;
        KaisenClientConfig.load();
        // The config is loaded on each start, so a changed mute or volume applies from the next
        // song.
        if (KaisenClientConfig.victoryMuted || KaisenClientConfig.victoryVolume <= 0f) return;

        SoundEvent se = KaisenSounds.byKey(soundKey);
        if (se == null) return;

        KaisenSongInstance inst = new KaisenSongInstance(se, KaisenClientConfig.victoryVolume);
        current = inst;
        preview = asPreview;
        Minecraft.m_91087_().m_91106_().m_120367_(inst);
    }

    public static void stop() {
        if (current != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(current);
            current = null;
            preview = false;
        }
    }

    /** Stops only a preview, so a followed song keeps running when the menu closes. */
    public static void stopPreview() {
        if (preview) stop();
    }

    /** Fade the song out instead of cutting it. */
    public static void fadeOut() {
        // The fading instance is dropped from current, so stop(), stopPreview() and isPlaying() no
        // longer reach it and it finishes on its own.
        if (current != null) {
            current.fadeOut();
            current = null;
            preview = false;
        }
    }

    public static boolean isPlaying() {
        return current != null && Minecraft.m_91087_().m_91106_().m_120403_(current);
    }
}
