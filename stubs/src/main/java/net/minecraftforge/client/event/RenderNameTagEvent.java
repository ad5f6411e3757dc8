// Stand-in for Forge's RenderNameTagEvent (result DENY hides the tag, ALLOW forces it), for running the mod without the game.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
    private final Entity entity;

    public RenderNameTagEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
