// Stand-in for Minecraft's PlayerList (host API): the players online, for running the mod without the game.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Logs a player in at the world spawn with the inventory it left with (the launcher's join; it fires the login event). */
    public ServerPlayer join(GameProfile profile) {
        if (m_11259_(profile.getId()) != null) throw new IllegalStateException(profile.getName() + " is already online");
        server.m_129927_().m_10991_(profile);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        Path file = server.playerData.resolve(profile.getId() + ".dat");
        if (Files.exists(file)) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file);
                for (String slot : tag.m_128431_()) player.m_150109_().m_6836_(Integer.parseInt(slot), ItemStack.m_41712_(tag.m_128469_(slot)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.add(player);
        return player;
    }

    /** Logs a player out, closing its open menu and keeping its inventory (the launcher's leave; it fires the logout event). */
    public void leave(ServerPlayer player) {
        player.m_6915_();
        players.remove(player);
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (!player.m_150109_().m_8020_(i).m_41619_()) tag.m_128365_(String.valueOf(i), player.m_150109_().m_8020_(i).m_41739_(new CompoundTag()));
        try {
            Files.createDirectories(server.playerData);
            NbtIo.writeCompressed(tag, server.playerData.resolve(player.m_20148_() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** getPlayer(uuid) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getPlayerByName, any case */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** broadcastSystemMessage: to the console and every player */
    public void m_240416_(Component message, boolean overlay) {
        server.m_213846_(message);
        for (ServerPlayer p : players) p.m_5661_(message, overlay);
    }
}
