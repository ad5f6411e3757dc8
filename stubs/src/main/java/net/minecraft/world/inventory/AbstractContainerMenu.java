// Stand-in for Minecraft's AbstractContainerMenu (host API), for running the mod without the game.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    protected AbstractContainerMenu(MenuType<?> type, int id) {}

    /** removed: the player closed this menu */
    public void m_6877_(Player player) {}
}
