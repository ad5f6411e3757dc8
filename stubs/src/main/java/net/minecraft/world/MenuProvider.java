// Stand-in for Minecraft's MenuProvider (host API), for running the mod without the game.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    /** getDisplayName: the menu's title */
    Component m_5783_();
}
