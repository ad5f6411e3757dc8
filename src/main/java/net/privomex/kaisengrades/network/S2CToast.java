/*
 * Server-to-client message that shows a toast with a title, a subtitle and a colour int. send
 * builds one and delivers it to a single player through KaisenNetwork. When it arrives, the client
 * adds it to KaisenToastOverlay. Null strings become empty when the message is built.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenToastOverlay;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2CToast {

    public String title;
    public String sub;
    public int color;

    public S2CToast() {
        this.title = "";
        this.sub = "";
        this.color = 0xFFE7CE8C;
    }

    /**
     * The colour is stored exactly as given, with no fallback; only the two strings are checked
     * for null.
     */
    public S2CToast(String title, String sub, int color) {
        this.title = title == null ? "" : title;
        this.sub = sub == null ? "" : sub;
        this.color = color;
    }

    public static void send(ServerPlayer player, String title, String sub, int color) {
        KaisenNetwork.sendToClient(player, new S2CToast(title, sub, color));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(title);
        buf.m_130070_(sub);
        buf.writeInt(color);
    }

    public static S2CToast decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so title, sub and colour are read in the order
        // encode wrote them.
        return new S2CToast(buf.m_130277_(), buf.m_130277_(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Queued to the main thread and run only on the client dist.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenToastOverlay.add(title, sub, color)));
        c.setPacketHandled(true);
    }
}
