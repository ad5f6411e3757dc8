package net.privomex.kaisengrades.victory;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Song registry mapping a song's {@code id} to its display name, credit and {@code soundKey}.
 * {@link KaisenSounds} registers one SoundEvent per {@code soundKey}.
 */
public final class KaisenVictorySongs {

    /** id, player-facing name, credit line, registered soundKey (namespace kaisengrades). */
    public record Song(String id, String displayName, String credit, String soundKey) {}

    /**
     * Insertion order is kept, so all() and bySoundKey walk the songs in the order registered
     * below.
     */
    private static final Map<String, Song> REGISTRY = new LinkedHashMap<>();

    static {
        register("hollowpurple", "Hollow Purple", "Cover by Harbor Lane", "victory.hollowpurple");
        register("yourbattle", "Your Battle is My Battle", "Cover by Sable Quill", "victory.yourbattle");
        register("selfembodiment", "Self-Embodiment of Perfection", "Cover by Sable Quill", "victory.selfembodiment");
        register("malevolentshrine", "Malevolent Shrine", "Cover by Tidewire", "victory.malevolentshrine");
        register("trippingonlove", "Tripping on Love", "Cover by Sable Quill", "victory.trippingonlove");
        register("aizo", "AIZO", "Cover by Lumenfold", "victory.aizo");
    }

    private KaisenVictorySongs() {}

    /**
     * Reusing an id replaces the earlier song but keeps its original position in iteration.
     */
    public static void register(String id, String displayName, String credit, String soundKey) {
        REGISTRY.put(id, new Song(id, displayName, credit, soundKey));
    }

    /** True if {@code id} is a known song. */
    public static boolean isValid(String id) {
        return id != null && REGISTRY.containsKey(id);
    }

    /**
     * Returns null for an unknown id.
     */
    public static Song get(String id) {
        return REGISTRY.get(id);
    }

    /** The registered sound key for a song id, or "" if unknown. */
    public static String soundKey(String id) {
        Song s = REGISTRY.get(id);
        return s == null ? "" : s.soundKey();
    }

    /** Reverse lookup: the song whose {@code soundKey} matches, or null. */
    public static Song bySoundKey(String soundKey) {
        if (soundKey == null || soundKey.isEmpty()) return null;
        // Linear scan; if two songs share a soundKey, the first registered one wins.
        for (Song s : REGISTRY.values()) {
            if (s.soundKey().equals(soundKey)) return s;
        }
        return null;
    }

    public static Collection<Song> all() {
        // A live view of the registry, not a copy, so later register() calls show up in it.
        return REGISTRY.values();
    }
}
