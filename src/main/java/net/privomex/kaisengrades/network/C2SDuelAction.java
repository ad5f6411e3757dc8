/*
 * Sends a duel, queue or tournament action with an optional target player UUID from client to
 * server, where the handler forwards both to KaisenDuelService.handleAction.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.duel.KaisenDuelService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server duel action (challenge dialog, queue, tournament control). */
public class C2SDuelAction {

    public enum Type {
        CHALLENGE, ACCEPT, DECLINE, CANCEL, FORFEIT, JOIN_QUEUE, LEAVE_QUEUE, VIEW_PROFILE, REFRESH,
        TOURNEY_JOIN, TOURNEY_LEAVE, TOURNEY_START, TOURNEY_CANCEL
    }

    public final Type type;
    public final UUID target;

    /**
     * The target defaults to a zero UUID so encode always has a value to write.
     */
    public C2SDuelAction(Type type) {
        this(type, new UUID(0L, 0L));
    }

    public C2SDuelAction(Type type, UUID target) {
        this.type = type;
        this.target = target;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.m_130077_(target);
    }

    /**
     * Reads type then UUID, matching the write order in encode.
     */
    public static C2SDuelAction decode(FriendlyByteBuf buf) {
        return new C2SDuelAction(buf.m_130066_(Type.class), buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The queued work is skipped when the packet has no sending player, while setPacketHandled
        // runs either way.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                KaisenDuelService.handleAction(sender, type, target);
            }
        });
        context.setPacketHandled(true);
    }
}
