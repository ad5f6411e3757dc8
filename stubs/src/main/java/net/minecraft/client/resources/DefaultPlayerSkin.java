// Stand-in for Minecraft's DefaultPlayerSkin (Steve or Alex by UUID), for running the mod without the game.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    public static ResourceLocation m_118627_(UUID id) {
        return new ResourceLocation(m_118629_(id).equals("slim") ? "textures/entity/alex.png" : "textures/entity/steve.png");
    }

    public static String m_118629_(UUID id) { return (id.hashCode() & 1) == 1 ? "slim" : "default"; }
}
