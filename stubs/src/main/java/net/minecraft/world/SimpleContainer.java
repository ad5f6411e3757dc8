// Stand-in for Minecraft's SimpleContainer (host API), for running the mod without the game.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public int m_6643_() { return items.length; }

    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }

    public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        return s.m_41619_() || count <= 0 ? ItemStack.f_41583_ : s.m_41620_(count);
    }

    public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (!s.m_41619_()) items[slot] = ItemStack.f_41583_;
        return s;
    }

    /**
     * Unlike the game, no stack-limit cap or change notice follows.
     */
    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }
}
