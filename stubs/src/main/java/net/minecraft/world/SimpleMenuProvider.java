// Stand-in for Minecraft's SimpleMenuProvider (host API), for running the mod without the game.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

public final class SimpleMenuProvider implements MenuProvider {
    private final MenuConstructor menuConstructor;

    /**
     * The title is dropped, where the game keeps it as the display name.
     */
    public SimpleMenuProvider(MenuConstructor menuConstructor, Component title) { this.menuConstructor = menuConstructor; }

    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return menuConstructor.m_7208_(id, inventory, player);
    }
}
