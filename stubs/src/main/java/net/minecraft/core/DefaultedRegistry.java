// Stand-in for Minecraft's DefaultedRegistry (host API), for running the mod without the game.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A registry whose unknown ids and values resolve to the default entry. */
public class DefaultedRegistry<T> implements Registry<T> {
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public DefaultedRegistry(String defaultKey) { this.defaultKey = new ResourceLocation(defaultKey); }

    /** Registers a value under minecraft:name (the stand-in's Registry.register). */
    public <V extends T> V register(String name, V value) {
        ResourceLocation id = new ResourceLocation(name);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null ? v : byId.get(defaultKey);
    }

    public ResourceLocation m_7981_(T value) { return byValue.getOrDefault(value, defaultKey); }

    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
}
