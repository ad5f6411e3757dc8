/*
 * Carries one shop request from client to server: a Kind plus three ints, an index, a quoted price
 * and a tab. handle runs on the server thread and passes them, with the sending player, to
 * KaisenShopService.handle.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.missions.KaisenShopService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server shop actions. */
public class C2SShopAction {
    public enum Kind {
        OPEN, TAB, BUY, ADMIN_ADD_HELD, ADMIN_DELETE, ADMIN_PRICE, ADMIN_AMOUNT, ADMIN_MOVE_TAB
    }

    private final Kind kind;
    private final int index;
    private final int quotedPrice;
    private final int tab;

    public C2SShopAction(Kind kind, int index, int quotedPrice, int tab) {
        this.kind = kind;
        this.index = index;
        this.quotedPrice = quotedPrice;
        this.tab = tab;
    }

    /**
     * The Kind and the three ints go in a fixed order, and decode reads them back in that same
     * order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(kind);
        buf.m_130130_(index);
        buf.m_130130_(quotedPrice);
        buf.m_130130_(tab);
    }

    public static C2SShopAction decode(FriendlyByteBuf buf) {
        return new C2SShopAction(buf.m_130066_(Kind.class), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_());
    }

    /**
     * When getSender is null, nothing is done. The packet is marked handled before the queued
     * service call runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) KaisenShopService.handle(sender, kind, index, quotedPrice, tab);
        });
        context.setPacketHandled(true);
    }
}
