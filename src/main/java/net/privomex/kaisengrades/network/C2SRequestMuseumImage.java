/*
 * Client asks the server for the image bytes of one museum entry by id. The server looks them up
 * on its work queue and replies with an S2CMuseumImage carrying the same id.
 */
package net.privomex.kaisengrades.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.privomex.kaisengrades.museum.KaisenMuseumService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestMuseumImage {

    private final UUID entryId;

    public C2SRequestMuseumImage(UUID entryId) { this.entryId = entryId; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entryId);
    }

    public static C2SRequestMuseumImage decode(FriendlyByteBuf buf) {
        return new C2SRequestMuseumImage(buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            // The lookup takes the entry id plus a value read from the sender. A null result
            // becomes an empty array, so a reply is always sent and the client can match it by id
            // even when no image exists.
            byte[] image = KaisenMuseumService.imageOf(sender.f_8924_, entryId);
            KaisenNetwork.sendToClient(sender, new S2CMuseumImage(entryId, image == null ? new byte[0] : image));
        });
        context.setPacketHandled(true);
    }
}
