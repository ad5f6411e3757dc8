// Stand-in for Minecraft's LivingEntity (host API), for running the mod without the game.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = m_21233_();

    protected LivingEntity(Level level, UUID uuid) { super(level, uuid); }

    /** getHealth */
    public float m_21223_() { return health; }

    /** setHealth, clamped to 0..max */
    public void m_21153_(float h) { health = Math.max(0, Math.min(h, m_21233_())); }

    /** getMaxHealth */
    public float m_21233_() { return 20; }

    /** getItemInHand */
    public abstract ItemStack m_21120_(InteractionHand hand);

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
}
