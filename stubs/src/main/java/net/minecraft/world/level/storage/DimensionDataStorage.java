// Stand-in for Minecraft's DimensionDataStorage (host API): SavedData in <world>/data/<name>.dat, for running the mod without the game.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    /** computeIfAbsent: the cached data, else the file read through load, else a new one from create */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dir.resolve(name + ".dat");
            try {
                data = Files.exists(file) ? load.apply(NbtIo.readCompressed(file).m_128469_("data")) : create.get();
            } catch (IOException e) {
                // Minecraft logs a failed read and falls back to create; this stub throws, and
                // applies no data upgrade.
                throw new UncheckedIOException("Could not load data " + name, e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: writes every dirty data */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", 3465);
            try {
                NbtIo.writeCompressed(root, dir.resolve(name + ".dat"));
            } catch (IOException e) {
                // Minecraft logs a failed write and goes on; this stub throws.
                throw new UncheckedIOException("Could not save data " + name, e);
            }
            data.m_77760_(false);
        });
    }
}
