// Stand-in for Minecraft's ItemEntity (host API), for running the mod without the game.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A stack lying in the world. */
public class ItemEntity extends Entity {
    public ItemEntity(Level level, double x, double y, double z) {
        super(level, UUID.randomUUID());
        m_6021_(x, y, z);
    }
}
