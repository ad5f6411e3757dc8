package net.privomex.kaisengrades.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared player-skin / model cache. Uses the tab list when the player is present,
 * otherwise fetches the profile's textures by UUID in the background and falls back
 * to the default skin until they arrive.
 */
public final class KaisenSkinCache {
    private static final Map<UUID, ResourceLocation> SKINS = new ConcurrentHashMap<>();
    private static final Map<UUID, String> MODELS = new ConcurrentHashMap<>();
    private static final Set<UUID> REQUESTED = ConcurrentHashMap.newKeySet();

    private KaisenSkinCache() {}

    /** The skin to use for a player right now (falls back to default + async fetch). */
    public static ResourceLocation skin(UUID id) {
        // A null id never reaches the caches or a fetch.
        if (id == null) return DefaultPlayerSkin.m_118627_(new UUID(0L, 0L));
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(id);
            // Tab-list data always wins, even over a skin cached earlier.
            if (info != null) return info.m_105337_();
        }
        ResourceLocation cached = SKINS.get(id);
        if (cached != null) return cached;
        request(id);
        // Until the fetch lands, the fallback depends on the id, so it stays the same for that
        // player.
        return DefaultPlayerSkin.m_118627_(id);
    }

    /** "slim" (Alex) vs "default" (Steve) model for the player. */
    public static String model(UUID id) {
        if (id == null) return "default";
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(id);
            if (info != null) return info.m_105336_();
        }
        String m = MODELS.get(id);
        if (m != null) return m;
        request(id);
        return DefaultPlayerSkin.m_118629_(id);
    }

    private static void request(UUID id) {
        // Each UUID is fetched at most once per session. A failed or empty fetch is never retried,
        // so that player keeps the default skin.
        if (!REQUESTED.add(id)) return;
        Minecraft mc = Minecraft.m_91087_();
        // The profile lookup runs off the client thread.
        Util.m_183991_().execute(() -> {
            GameProfile profile = new GameProfile(id, "");
            try {
                // If the lookup fails, the bare profile with an empty name is still passed on.
                profile = mc.m_91108_().fillProfileProperties(profile, false);
            } catch (Throwable ignored) {}
            GameProfile finalProfile = profile;
            // Texture registration and the cache writes happen back on the client thread.
            mc.execute(() -> {
                try {
                    mc.m_91109_().m_118817_(finalProfile,
                            (type, location, tex) -> {
                                if (type == MinecraftProfileTexture.Type.SKIN) {
                                    SKINS.put(id, location);
                                    String meta = tex.getMetadata("model");
                                    // A skin without model metadata counts as "default".
                                    MODELS.put(id, meta == null ? "default" : meta);
                                }
                            }, false);
                } catch (Throwable ignored) {}
            });
        });
    }
}
