// Stand-in for Minecraft's Item (host API), for running the mod without the game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public Item m_5456_() { return this; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    /** getName: the English name made from the id, e.g. "Diamond Sword" */
    public Component m_7626_(ItemStack stack) {
        StringBuilder sb = new StringBuilder();
        for (String w : toString().split("_")) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.m_237113_(sb.toString());
    }

    @Override public String toString() { return BuiltInRegistries.f_257033_.m_7981_(this).m_135815_(); }
}
