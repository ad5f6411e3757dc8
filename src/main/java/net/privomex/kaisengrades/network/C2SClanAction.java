/*
 * Carries one clan action from client to server as a type, a name string and a target UUID. On the
 * server the handler passes all three to KaisenClanService.handleAction.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.clans.KaisenClanService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SClanAction {

    public enum Type {
        CREATE,
        LEAVE,
        DISBAND,
        VIEW_PROFILE,
        REFRESH,
        INVITE,
        ACCEPT,
        DECLINE,
        CANCEL_INVITE,
        PROMOTE,
        DEMOTE,
        KICK,
        TRANSFER,
        SET_MOTD,
        TOGGLE_CHAT,
        TOGGLE_PVP,
        SET_ALLY,
        SET_ENEMY,
        SET_NEUTRAL,
        MAIL_READ,
        MAIL_CLAIM,
        MAIL_DELETE,
        MAIL_NEW_MESSAGE,
        MAIL_NEW_PACKAGE,
        RANK_RENAME,
        RANK_PERM,
        RANK_CREATE,
        RANK_DELETE,
        SET_MEMBER_RANK
    }

    public final Type type;
    public final String name;
    public final UUID target;

    /**
     * For types that need no argument: name becomes an empty string and target a zero UUID, so
     * encode never writes a null.
     */
    public C2SClanAction(Type type) {
        this(type, "", new UUID(0L, 0L));
    }

    public C2SClanAction(Type type, String name, UUID target) {
        this.type = type;
        this.name = name;
        this.target = target;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.m_130070_(name);
        buf.m_130077_(target);
    }

    public static C2SClanAction decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so this reads type, name and UUID in the order
        // encode writes them. Adding a field means changing both methods in step.
        return new C2SClanAction(buf.m_130066_(Type.class), buf.m_130277_(), buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The queued work does nothing without a sending player, and the packet is marked handled
        // either way.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                KaisenClanService.handleAction(sender, type, name, target);
            }
        });
        context.setPacketHandled(true);
    }
}
