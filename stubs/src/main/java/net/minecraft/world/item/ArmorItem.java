// Stand-in for Minecraft's ArmorItem (host API), for running the mod without the game.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem() { super(1); }
}
