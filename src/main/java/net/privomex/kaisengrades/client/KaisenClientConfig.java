/*
 * Keeps four client options in public static fields that the rest of the client reads directly,
 * and copies them to and from a JSON file in the game directory's config folder. load reads the
 * file at most once, guarded by the loaded flag. save writes the current field values whenever it
 * is called and creates the folder if needed. Both methods go through the private Data shape, so
 * the file holds these four keys, pretty-printed.
 */
package net.privomex.kaisengrades.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** Client-local options, persisted to {@code config/kaisenui-client.json}. */
public final class KaisenClientConfig {

    /** Victory-music volume, 0..1. */
    public static float victoryVolume = 1.0f;
    /** Mute the win music entirely. */
    public static boolean victoryMuted = false;
    /** Use the bright "light mode" palette instead of the default dark theme. */
    public static boolean lightMode = false;
    /** Hide your own technique particles. */
    public static boolean hideOwnParticles = false;

    /**
     * Set before reading, so a load that fails or finds no file is still never retried.
     */
    private static boolean loaded = false;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private KaisenClientConfig() {}

    /**
     * Gson fills this shape. Its initializers give the same defaults as the static fields.
     */
    private static final class Data {
        float victoryVolume = 1.0f;
        boolean victoryMuted = false;
        boolean lightMode = false;
        boolean hideOwnParticles = false;
    }

    private static Path path() {
        return Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config").resolve("kaisenui-client.json");
    }

    /** Loads the file once; later calls are no-ops. */
    public static void load() {
        if (loaded) return;
        loaded = true;
        try {
            Path p = path();
            if (Files.exists(p)) {
                Data d = GSON.fromJson(Files.readString(p,
                        StandardCharsets.UTF_8), Data.class);
                // Gson returns null for an empty file, and in that case the current values stay.
                if (d != null) {
                    // Only the volume is range-checked. A stored 1.7 becomes 1.0, and -0.2 becomes
                    // 0.
                    victoryVolume = Math.max(0f, Math.min(1f, d.victoryVolume));
                    victoryMuted = d.victoryMuted;
                    lightMode = d.lightMode;
                    hideOwnParticles = d.hideOwnParticles;
                }
            }
        } catch (Exception ignored) {
            // Unreadable file: the defaults stand.
        }
    }

    public static void save() {
        try {
            Path p = path();
            // Creates the config folder on first save, when it may not exist yet.
            Files.createDirectories(p.getParent());
            Data d = new Data();
            d.victoryVolume = victoryVolume;
            d.victoryMuted = victoryMuted;
            d.lightMode = lightMode;
            d.hideOwnParticles = hideOwnParticles;
            // Any failure here is swallowed, and the in-memory values remain in effect.
            Files.writeString(p, GSON.toJson(d), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }
}
