// Stand-in for Minecraft's MenuProvider (host API), for running the mod without the game.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {}
