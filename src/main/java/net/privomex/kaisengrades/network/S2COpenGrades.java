/*
 * Carries a GradesPayload from server to client and opens the grades screen with it. The wire
 * format is entirely the payload's own, because encode and decode only delegate to GradesPayload.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenGrades {

    private final GradesPayload payload;

    public S2COpenGrades(GradesPayload payload) {
        this.payload = payload;
    }

    public void encode(FriendlyByteBuf buf) {
        payload.encode(buf);
    }

    public static S2COpenGrades decode(FriendlyByteBuf buf) {
        return new S2COpenGrades(GradesPayload.decode(buf));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // enqueueWork moves the open onto the main thread, and the nested supplier means the
        // client-only handler is reached only when running on the client.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openGrades(payload)));
        c.setPacketHandled(true);
    }
}
