/*
 * Carries a MissionPayload from server to client and opens the missions screen with it. encode and
 * decode delegate to MissionPayload, so changing that class changes this packet's bytes.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenMissions {

    private final MissionPayload payload;

    public S2COpenMissions(MissionPayload payload) {
        this.payload = payload;
    }

    public void encode(FriendlyByteBuf buf) {
        payload.encode(buf);
    }

    public static S2COpenMissions decode(FriendlyByteBuf buf) {
        return new S2COpenMissions(MissionPayload.decode(buf));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The screen opens on the main thread and only on the client side; the packet is marked
        // handled straight away, before the queued work runs.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openMissions(payload)));
        c.setPacketHandled(true);
    }
}
