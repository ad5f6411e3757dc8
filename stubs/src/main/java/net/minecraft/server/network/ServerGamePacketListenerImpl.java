// Stand-in for Minecraft's ServerGamePacketListenerImpl (host API): a player's link to its client, for running the mod without the game.
package net.minecraft.server.network;

import java.util.function.Consumer;

public class ServerGamePacketListenerImpl {
    /** Where packets for this player's client go (set by the launcher when the player joins). */
    public Consumer<byte[]> sink;

    /** Sends one encoded packet to the client; dropped while no client is attached. */
    public void send(byte[] packet) {
        if (sink != null) sink.accept(packet);
    }
}
