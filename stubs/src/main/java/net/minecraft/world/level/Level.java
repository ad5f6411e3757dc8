// Stand-in for Minecraft's Level (host API), for running the mod without the game.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public abstract class Level {
    /** OVERWORLD: the only dimension of the stand-in */
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("dimension"), new ResourceLocation("overworld"));

    protected Level() {}

    /** dimension */
    public ResourceKey<Level> m_46472_() { return f_46428_; }

    /** getServer: null on a client */
    public MinecraftServer m_7654_() { return null; }
}
