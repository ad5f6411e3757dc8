/*
 * Carries a gift action and a gift id from client to server, and the queued work hands both to
 * KaisenGiftService.handleAction.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.gifts.KaisenGiftService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server gifts menu action (claim or delete a pending gift, or refresh). */
public class C2SGiftAction {

    public enum Type { CLAIM, DELETE, REFRESH }

    public final Type type;
    public final UUID giftId;

    /**
     * Used when there is no gift id; the id becomes a zero UUID so encode has something to write.
     */
    public C2SGiftAction(Type type) {
        this(type, new UUID(0L, 0L));
    }

    public C2SGiftAction(Type type, UUID giftId) {
        this.type = type;
        this.giftId = giftId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(type);
        buf.m_130077_(giftId);
    }

    /**
     * Reads type and id in the order encode writes them, since both fields are always sent.
     */
    public static C2SGiftAction decode(FriendlyByteBuf buf) {
        return new C2SGiftAction(buf.m_130066_(Type.class), buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Skips the service call when no sending player is attached.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                KaisenGiftService.handleAction(sender, type, giftId);
            }
        });
        context.setPacketHandled(true);
    }
}
