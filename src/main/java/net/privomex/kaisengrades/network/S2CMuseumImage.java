/*
 * Server-to-client message carrying one image as raw bytes for a museum entry id. encode writes
 * the id and then the byte array, and decode reads them back in that order, passing 1_000_000 to
 * the array read. handle queues MuseumImages.receive with both values, to run only on the client.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.client.MuseumImages;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A single museum attachment pushed from server to client. */
public class S2CMuseumImage {
    private final UUID entryId;
    private final byte[] image;

    public S2CMuseumImage(UUID entryId, byte[] image) {
        this.entryId = entryId;
        this.image = image;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entryId);
        // The bytes follow the id, so decode must read the id first.
        buf.m_130087_(image);
    }

    public static S2CMuseumImage decode(FriendlyByteBuf buf) {
        return new S2CMuseumImage(buf.m_130259_(), buf.m_130101_(1_000_000));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> MuseumImages.receive(entryId, image)));
        context.setPacketHandled(true);
    }
}
