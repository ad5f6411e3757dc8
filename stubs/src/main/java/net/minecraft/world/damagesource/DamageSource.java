// Stand-in for Minecraft's DamageSource (host API), for running the mod without the game.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    /** Damage dealt directly by the attacker (null: no entity). */
    public DamageSource(Entity attacker) { this.attacker = attacker; }

    /** getEntity: who caused the damage */
    public Entity m_7639_() { return attacker; }

}
