/*
 * Carries a ShopPayload from server to client and opens the shop screen with it. encode and decode
 * delegate to ShopPayload, so that class fixes the bytes on the wire.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenShop {

    private final ShopPayload payload;

    public S2COpenShop(ShopPayload payload) {
        this.payload = payload;
    }

    public void encode(FriendlyByteBuf buf) {
        payload.encode(buf);
    }

    public static S2COpenShop decode(FriendlyByteBuf buf) {
        return new S2COpenShop(ShopPayload.decode(buf));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The open runs on the main thread and only on the client side; the packet is marked
        // handled before the queued work runs.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openShop(payload)));
        c.setPacketHandled(true);
    }
}
