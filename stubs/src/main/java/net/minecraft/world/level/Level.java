// Stand-in for Minecraft's Level (host API), for running the mod without the game.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

public abstract class Level {
    protected Level() {}

    /** getServer: null on a client */
    public MinecraftServer m_7654_() { return null; }
}
