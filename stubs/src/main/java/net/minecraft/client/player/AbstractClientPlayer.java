// Stand-in for Minecraft's AbstractClientPlayer, for running the mod without the game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Skin and model type come from the connection's entry for this UUID, or the UUID's default skin
 * when there is none.
 */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    private PlayerInfo info() {
        var connection = Minecraft.m_91087_().m_91403_();
        return connection == null ? null : connection.m_104949_(m_20148_());
    }

    public ResourceLocation m_108560_() {
        PlayerInfo info = info();
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }

    public String m_108564_() {
        PlayerInfo info = info();
        return info == null ? DefaultPlayerSkin.m_118629_(m_20148_()) : info.m_105336_();
    }
}
