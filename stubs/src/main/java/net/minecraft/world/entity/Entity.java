// Stand-in for Minecraft's Entity (host API), for running the mod without the game.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's Entity, this one has no entity type, motion, bounding box or ticking; it keeps
 * only its UUID, level, position and rotation.
 */
public abstract class Entity implements CommandSource {
    private final UUID uuid;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** getScoreboardName */
    public String m_6302_() { return uuid.toString(); }

    /** getName */
    public Component m_7755_() { return Component.m_237113_(m_6302_()); }

    /** level() */
    public Level m_9236_() { return level; }

    /** getServer */
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** getEntityData */
    public SynchedEntityData m_20088_() { return entityData; }

    /** shouldShowName */
    public boolean m_6052_() { return false; }

    public void m_213846_(Component message) {}

    /** getPermissionLevel */
    protected int m_8088_() { return 0; }

    /** hasPermissions */
    public boolean m_20310_(int level) { return m_8088_() >= level; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, this, m_20194_(), m_8088_(), false);
    }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** teleportTo(x, y, z) keeping the rotation */
    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves to a level, position and rotation (the stand-in's moveTo across levels). */
    protected void moveTo(Level level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        m_6021_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
