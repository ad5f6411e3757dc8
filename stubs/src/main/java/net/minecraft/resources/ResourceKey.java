// Stand-in for Minecraft's ResourceKey (host API), for running the mod without the game.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** A typed id: the registry it belongs to and the location inside it. */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    /** createRegistryKey */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation("root"), location);
    }
}
