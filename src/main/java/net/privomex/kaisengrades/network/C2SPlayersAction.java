/*
 * Client-to-server request for an action in the player directory, made of a Type and a target
 * UUID. The server passes both, with the sender, to the directory service on its work queue and
 * checks neither itself.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.profiles.KaisenPlayerDirectoryService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SPlayersAction {
    public enum Type {
        VIEW_PROFILE,
        REFRESH
    }

    public final Type type;
    public final UUID target;

    /**
     * For actions with no target. It fills target with a UUID built from two zero longs, so encode
     * always has a value to write.
     */
    public C2SPlayersAction(Type type) {
        this(type, new UUID(0L, 0L));
    }

    public C2SPlayersAction(Type type, UUID target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Type comes before target on the wire. decode reads them in that order and always expects a
     * target, even for actions that need none.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.m_130077_(target);
    }

    public static C2SPlayersAction decode(FriendlyByteBuf buf) {
        return new C2SPlayersAction(buf.m_130066_(Type.class), buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                // The directory service receives the raw type and target and does all the
                // interpreting. It is called only when a sending player exists.
                KaisenPlayerDirectoryService.handleAction(sender, type, target);
            }
        });
        context.setPacketHandled(true);
    }
}
