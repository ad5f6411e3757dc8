// Stand-in for Minecraft's EntityDataAccessor (host API), for running the mod without the game.
package net.minecraft.network.syncher;

/** The key of one synced entity value. */
public final class EntityDataAccessor<T> {}
