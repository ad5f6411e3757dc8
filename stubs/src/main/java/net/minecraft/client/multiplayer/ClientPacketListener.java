// Stand-in for Minecraft's ClientPacketListener (the players this client knows of), for running the mod without the game.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();

    public ClientPacketListener(GameProfile localProfile) { players.put(localProfile.getId(), new PlayerInfo(localProfile)); }

    public PlayerInfo m_104949_(UUID id) { return players.get(id); }
}
