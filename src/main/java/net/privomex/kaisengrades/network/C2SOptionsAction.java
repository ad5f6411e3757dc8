/*
 * Sends an options-screen action from client to server: a Type and a string argument, written and
 * read in that order. The server forwards them on its work queue to the options service together
 * with the sending player.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.victory.KaisenOptionsService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SOptionsAction {
    public enum Type {
        SET_SONG,
        REFRESH
    }

    public final Type type;
    public final String arg;

    public C2SOptionsAction(Type type, String arg) {
        this.type = type;
        // A null argument is stored as an empty string, so encode always has a string to write and
        // the handler never sees null.
        this.arg = arg == null ? "" : arg;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.m_130070_(arg);
    }

    public static C2SOptionsAction decode(FriendlyByteBuf buf) {
        return new C2SOptionsAction(buf.m_130066_(Type.class), buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // A packet whose context has no sending player is dropped without a reply.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                KaisenOptionsService.handleAction(sender, type, arg);
            }
        });
        context.setPacketHandled(true);
    }
}
