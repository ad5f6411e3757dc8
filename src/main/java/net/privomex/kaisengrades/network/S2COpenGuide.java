/*
 * An empty server-to-client signal that makes the client open the guide screen. Nothing is written
 * or read, so decode just builds a fresh instance.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenGuide {

    public void encode(FriendlyByteBuf buf) {
    }

    public static S2COpenGuide decode(FriendlyByteBuf buf) {
        return new S2COpenGuide();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The open is deferred to the main thread and runs only on the client side, where
        // KaisenClientHandlers can be used.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openGuide()));
        c.setPacketHandled(true);
    }
}
