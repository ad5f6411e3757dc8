// Stand-in for Forge's PacketDistributor, for running the mod without the game.
package net.minecraftforge.network;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** Sends to one player through its connection's byte sink. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> p.f_8906_::send);

    private final Function<T, Consumer<byte[]>> sink;

    private PacketDistributor(Function<T, Consumer<byte[]>> sink) { this.sink = sink; }

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(sink.apply(target.get())); }

    public static class PacketTarget {
        private final Consumer<byte[]> sink;

        PacketTarget(Consumer<byte[]> sink) { this.sink = sink; }

        /**
         * Takes raw bytes; Forge's send takes a Packet.
         */
        public void send(byte[] packet) { sink.accept(packet); }
    }
}
