package net.privomex.kaisengrades.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Display-only client player for the grade showcase / duel screens. Skin and model type are
 * resolved from KaisenSkinCache by the entity's uuid.
 */
public class KaisenModelPlayer extends RemotePlayer {

    /**
     * Only the profile's uuid is used for skin lookup.
     */
    public KaisenModelPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        // Force every skin layer on (127): cape, jacket, both sleeves, both pant legs and hat.
        this.m_20088_().m_135381_(net.minecraft.world.entity.player.Player.f_36089_, (byte) 127);
    }

    /**
     * Looked up on every call, so a skin cached after construction still appears.
     */
    @Override public ResourceLocation m_108560_() { return KaisenSkinCache.skin(m_20148_()); }
    @Override public String m_108564_() { return KaisenSkinCache.model(m_20148_()); }

    // The display model never shows a name above its head.
    @Override public boolean m_6052_() { return false; }
}
