// Stand-in for Minecraft's Items (host API): the items the mod and the launcher name, for running the mod without the game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item f_41852_ = reg("air", new Item(64));
    public static final Item f_42516_ = reg("paper", new Item(64));
    public static final Item f_42415_ = reg("diamond", new Item(64));
    public static final Item f_42416_ = reg("iron_ingot", new Item(64));
    public static final Item f_42388_ = reg("diamond_sword", new Item(1));
    public static final Item f_42468_ = reg("iron_helmet", new Item(1));

    private Items() {}

    private static Item reg(String name, Item item) { return BuiltInRegistries.f_257033_.register(name, item); }
}
