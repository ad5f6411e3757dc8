// Stand-in for Minecraft's TextureManager (textures by name; drawing uses placeholders), for running the mod without the game.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /**
     * Only records the texture by name, unlike Minecraft, which also loads it and closes any
     * texture the name held before.
     */
    public void m_118495_(ResourceLocation path, AbstractTexture texture) { byPath.put(path, texture); }
}
