/*
 * Server-to-client message that carries a MuseumPayload and an editor flag, and opens the museum
 * on the client through KaisenClientHandlers when it arrives. The flag is written before the
 * payload, and decode must read them in that same order.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenMuseum {

    private final MuseumPayload payload;
    private final boolean editor;

    public S2COpenMuseum(MuseumPayload payload, boolean editor) {
        this.payload = payload;
        this.editor = editor;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(editor);
        payload.encode(buf);
    }

    public static S2COpenMuseum decode(FriendlyByteBuf buf) {
        // The flag goes into a local first because the constructor takes the payload before the
        // flag, so reading both inline would take them off the buffer in the wrong order.
        boolean editor = buf.readBoolean();
        return new S2COpenMuseum(MuseumPayload.decode(buf), editor);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Work is queued to the main thread and runs only on the client dist, so a dedicated
        // server never calls the client handler.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openMuseum(payload, editor)));
        c.setPacketHandled(true);
    }
}
