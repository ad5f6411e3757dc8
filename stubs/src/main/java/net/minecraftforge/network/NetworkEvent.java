// Stand-in for Forge's NetworkEvent, for running the mod without the game.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The sending player on the server; null on a client. */
        public ServerPlayer getSender() { return sender; }

        /** The host has no separate network thread: the work runs right away. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Nothing here waits on the flag: a packet is done when its handler returns. */
        public void setPacketHandled(boolean packetHandled) {}
    }
}
