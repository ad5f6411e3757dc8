// Stand-in for Minecraft's MenuConstructor (host API), for running the mod without the game.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    /** createMenu */
    AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player);
}
