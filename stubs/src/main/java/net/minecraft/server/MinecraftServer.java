// Stand-in for Minecraft's MinecraftServer (host API): one overworld, its players and commands, for running the mod without the game.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer implements CommandSource {
    /** The operators (permission level 4); everyone else has 0. */
    public final Set<UUID> ops = new HashSet<>();

    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private int tickCount;

    /** Where each player's inventory is kept between logins. */
    public final Path playerData;

    /** A server over the world folder: SavedData in data/, known profiles in usercache.txt, inventories in playerdata/. */
    public MinecraftServer(Path worldDir) {
        playerData = worldDir.resolve("playerdata");
        overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data")));
        profileCache = new GameProfileCache(worldDir.resolve("usercache.txt"));
    }

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getProfileCache */
    public GameProfileCache m_129927_() { return profileCache; }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** createCommandSourceStack: the console, permission 4 */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, null, this, 4, false); }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** The console prints what it is told. */
    public void m_213846_(Component message) { System.out.println("[Server] " + message.getString()); }

    /** One server tick (the launcher fires the tick events around it); autosaves every 6000 ticks as the game does. */
    public void tick() {
        if (++tickCount % 6000 == 0) save();
    }

    /** Writes every dirty SavedData. */
    public void save() { overworld.m_8895_().m_78151_(); }

    /** Logs every player out and saves. */
    public void stop() {
        for (ServerPlayer p : new ArrayList<>(playerList.m_11314_())) playerList.leave(p);
        save();
    }
}
