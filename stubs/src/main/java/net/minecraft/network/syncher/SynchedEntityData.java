// Stand-in for Minecraft's SynchedEntityData (host API), for running the mod without the game.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/**
 * Only stores the value; Minecraft's set also flags it for syncing and notifies the entity.
 */
public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { values.put(key, value); }
}
