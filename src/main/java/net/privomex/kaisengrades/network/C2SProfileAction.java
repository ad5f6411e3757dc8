/*
 * Client-to-server profile action: a target profile id, an action Type and a string argument. They
 * are written and read in that order, then handed with the sender to the profile service on the
 * server work queue.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.profiles.KaisenProfileService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SProfileAction {
    public enum Type {
        SELECT_TITLE,
        EQUIP_EFFECT,
        SET_BG,
        SET_SONG,
        LOOKUP
    }

    /**
     * Unlike the PROFILE path in C2SOpenMenu, this id is chosen by the client and reaches the
     * profile service as sent.
     */
    public final UUID targetUuid;
    public final Type type;
    public final String arg;

    public C2SProfileAction(UUID targetUuid, Type type, String arg) {
        this.targetUuid = targetUuid;
        this.type = type;
        // A null argument becomes an empty string, so encode never has to write null.
        this.arg = arg == null ? "" : arg;
    }

    /**
     * Wire order is uuid, type, arg. decode must read the same three in the same order, or every
     * later value shifts.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(targetUuid);
        buf.m_130068_(type);
        buf.m_130070_(arg);
    }

    public static C2SProfileAction decode(FriendlyByteBuf buf) {
        return new C2SProfileAction(buf.m_130259_(), buf.m_130066_(Type.class), buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                KaisenProfileService.handleAction(sender, targetUuid, type, arg);
            }
        });
        context.setPacketHandled(true);
    }
}
