// Stand-in for Minecraft's BuiltInRegistries (host API), for running the mod without the game.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    /** ITEM */
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedRegistry<>("air");

    static {
        Item air = Items.f_41852_; // loads Items, which registers every item here
    }

    private BuiltInRegistries() {}
}
