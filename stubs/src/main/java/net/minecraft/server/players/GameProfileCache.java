// Stand-in for Minecraft's GameProfileCache (host API): every profile that ever joined, kept in a file, for running the mod without the game.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Path file;
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    /** Reads the "uuid name" lines of the file, if it exists. */
    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) for (String line : Files.readAllLines(file)) {
                String[] p = line.split(" ", 2);
                if (p.length == 2) put(new GameProfile(UUID.fromString(p[0]), p[1]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void put(GameProfile profile) {
        byName.values().removeIf(p -> p.getId().equals(profile.getId()));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** get(name), any case */
    public Optional<GameProfile> m_10996_(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }

    /** add: remembers the profile and saves the file */
    public void m_10991_(GameProfile profile) {
        put(profile);
        StringBuilder sb = new StringBuilder();
        byName.values().forEach(p -> sb.append(p.getId()).append(' ').append(p.getName()).append('\n'));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
