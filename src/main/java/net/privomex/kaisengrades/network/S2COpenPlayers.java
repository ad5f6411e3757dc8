/*
 * Carries a PlayersPayload, the directory list built on the server, to the client and opens the
 * players screen with it. Serialisation is wholly delegated to PlayersPayload.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenPlayers {

    private final PlayersPayload payload;

    public S2COpenPlayers(PlayersPayload payload) {
        this.payload = payload;
    }

    public void encode(FriendlyByteBuf buf) {
        payload.encode(buf);
    }

    public static S2COpenPlayers decode(FriendlyByteBuf buf) {
        return new S2COpenPlayers(PlayersPayload.decode(buf));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The open runs later on the main thread and only on the client side; setPacketHandled is
        // called immediately, before that queued work runs.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openPlayers(payload)));
        c.setPacketHandled(true);
    }
}
