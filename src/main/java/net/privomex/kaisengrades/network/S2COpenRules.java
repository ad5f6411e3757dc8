/*
 * An empty server-to-client signal that makes the client open the rules screen. No fields are
 * sent, so encode writes nothing and decode reads nothing.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenRules {

    public void encode(FriendlyByteBuf buf) {
    }

    public static S2COpenRules decode(FriendlyByteBuf buf) {
        return new S2COpenRules();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The open is deferred to the main thread and runs only when on the client, where
        // KaisenClientHandlers exists.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openRules()));
        c.setPacketHandled(true);
    }
}
