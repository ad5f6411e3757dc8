// Stand-in for Forge's SimpleChannel (messages really encoded to bytes and decoded), for running the mod without the game.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** The client's link to the server (set by the client host; each client loader has its own). */
    public static Consumer<byte[]> toServer;

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (index < 0 || byIndex.containsKey(index)) throw new IllegalArgumentException("bad message index " + index + " on " + name);
        Message<M> m = new Message<>(index, encoder, decoder, handler);
        byType.put(type, m);
        byIndex.put(index, m);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) { target.send(encode(message)); }

    public <M> void sendToServer(M message) {
        if (toServer == null) throw new IllegalStateException("not connected to a server");
        toServer.accept(encode(message));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("unregistered message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The index goes out as a var-int, where Forge writes it as a single byte.
        buf.m_130130_(m.index);
        m.encoder.accept(message, buf);
        return buf.toByteArray();
    }

    /** Decodes one packet and runs its handler; sender is the player on the server, null on a client. */
    public void receive(byte[] data, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(data);
        Message<?> m = byIndex.get(buf.m_130242_());
        // Forge logs an unknown index and drops the packet; this stub throws.
        if (m == null) throw new IllegalArgumentException("unknown message index on " + name);
        handle(m, buf, new NetworkEvent.Context(sender));
    }

    private static <M> void handle(Message<M> m, FriendlyByteBuf buf, NetworkEvent.Context ctx) {
        M msg = m.decoder.apply(buf);
        int left = buf.toByteArray().length;
        if (left > 0) throw new IllegalStateException(msg.getClass().getSimpleName() + " left " + left + " bytes unread");
        // The handler runs at once on the calling thread, not on a network thread as in Forge.
        m.handler.accept(msg, () -> ctx);
    }
}
