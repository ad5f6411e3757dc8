// Stand-in for Minecraft's ServerPlayer (host API), for running the mod without the game.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Told of every message any player receives (the launcher prints them); may be null. */
    public static BiConsumer<ServerPlayer, String> messageListener;

    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    /** Every chat/system message this player received, oldest first. */
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
    }

    /** serverLevel() */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** getPermissionLevel: 4 for ops, else 0 */
    @Override protected int m_8088_() { return f_8924_.ops.contains(m_20148_()) ? 4 : 0; }

    @Override public void m_213846_(Component message) { m_5661_(message, false); }

    /** displayClientMessage; overlay is the action bar */
    public void m_5661_(Component message, boolean overlay) {
        String text = message.getString();
        messages.add(text);
        if (messageListener != null) messageListener.accept(this, text);
    }

    /** closeContainer: the client is told to close its screen (an empty packet), then the menu is closed. */
    @Override public void m_6915_() {
        f_8906_.send(new byte[0]);
        super.m_6915_();
    }

    /** teleportTo(level, x, y, z, yRot, xRot) */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        moveTo(level, x, y, z, yRot, xRot);
    }
}
