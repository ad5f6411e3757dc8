// Stand-in for Minecraft's Inventory (host API): 36 slots, the first 9 the hotbar, for running the mod without the game.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    /** selected: the hotbar slot in the main hand */
    public int f_35977_;

    public Inventory(Player player) { super(36); }

    /** getSelected */
    public ItemStack m_36056_() { return m_8020_(f_35977_); }

    /** add: merges into matching stacks, then fills empty slots; the stack keeps what did not fit. True if all fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < m_6643_() && !stack.m_41619_(); i++) {
                ItemStack s = m_8020_(i);
                if (pass == 0 ? s.m_41619_() || !ItemStack.m_150942_(s, stack) : !s.m_41619_()) continue;
                if (pass == 1) m_6836_(i, s = stack.m_41620_(0));
                int n = Math.min(stack.m_41613_(), stack.m_41741_() - s.m_41613_());
                s.m_41769_(n);
                stack.m_41774_(n);
            }
        }
        return stack.m_41619_();
    }
}
