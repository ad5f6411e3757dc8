// Stand-in for Minecraft's SkinManager, for running the mod without the game.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public interface SkinTextureCallback {
        void m_118856_(MinecraftProfileTexture.Type type, ResourceLocation location, MinecraftProfileTexture texture);
    }

    /** Offline profiles carry no textures, so there is nothing to report: callers keep the default skin. */
    public void m_118817_(GameProfile profile, SkinTextureCallback callback, boolean requireSecure) {}
}
