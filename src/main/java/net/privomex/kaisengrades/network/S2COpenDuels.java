/*
 * Opens the duels screen on the client. Encoding and decoding are delegated to DuelPayload, and on
 * arrival the decoded payload is passed to KaisenClientHandlers.openDuels on the client thread.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenDuels {

    private final DuelPayload payload;

    public S2COpenDuels(DuelPayload payload) {
        this.payload = payload;
    }

    public void encode(FriendlyByteBuf buf) {
        payload.encode(buf);
    }

    public static S2COpenDuels decode(FriendlyByteBuf buf) {
        return new S2COpenDuels(DuelPayload.decode(buf));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Wrapped in DistExecutor so the client handler class is only touched on a physical
        // client.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openDuels(payload)));
        c.setPacketHandled(true);
    }
}
