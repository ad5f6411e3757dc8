/*
 * Carries a rolls-menu action, either a reroll or a gift, from client to server, where it is
 * passed with the sending player to KaisenRollService on the server thread.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.rolls.KaisenRollService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server rolls menu action. */
public class C2SRollAction {

    public enum Type { REROLL, GIFT }

    public final Type type;

    public C2SRollAction(Type type) {
        this.type = type;
    }

    public void encode(FriendlyByteBuf buf) {
        // The enum is written by its ordinal, so both sides must list Type's constants in the same
        // order.
        buf.m_130068_(type);
    }

    public static C2SRollAction decode(FriendlyByteBuf buf) {
        return new C2SRollAction(buf.m_130066_(Type.class));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                KaisenRollService.handleAction(sender, type);
            }
        });
        context.setPacketHandled(true);
    }
}
