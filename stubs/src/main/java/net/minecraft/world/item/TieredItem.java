// Stand-in for Minecraft's TieredItem (host API), for running the mod without the game.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem() { super(1); }
}
