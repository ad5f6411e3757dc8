// Stand-in for authlib's MinecraftProfileTexture, for running the mod without the game.
package com.mojang.authlib.minecraft;

import java.util.Map;

public class MinecraftProfileTexture {
    public enum Type { SKIN, CAPE, ELYTRA }

    private final Map<String, String> metadata;

    public MinecraftProfileTexture(Map<String, String> metadata) { this.metadata = metadata; }

    public String getMetadata(String key) { return metadata == null ? null : metadata.get(key); }
}
