// Stand-in for Minecraft's SwordItem (host API), for running the mod without the game.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {}
