// Stand-in for Minecraft's Registry (host API), for running the mod without the game.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** get: the value registered under the id */
    T m_7745_(ResourceLocation id);

    /** getKey: the id a value is registered under */
    ResourceLocation m_7981_(T value);

    /** containsKey */
    boolean m_7804_(ResourceLocation id);
}
