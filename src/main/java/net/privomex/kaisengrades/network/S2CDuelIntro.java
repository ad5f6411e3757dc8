/*
 * Server-to-client message that starts the duel intro, carrying two duel cards and two durations.
 * encode writes the left card, the right card, then the card and countdown seconds, and decode
 * reads them in the same order. This relies on DuelCard's own encode/decode pair to consume
 * exactly its own fields. handle queues the work on the main thread and, only on the client, calls
 * KaisenDuelIntroOverlay.beginIntro with the decoded packet.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenDuelIntroOverlay;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Starts the duel intro overlay on the client. */
public class S2CDuelIntro {
    public DuelCard left = new DuelCard();
    public DuelCard right = new DuelCard();
    /** Seconds the cards stay on screen. */
    public int cardSeconds;
    /** Seconds of countdown. */
    public int countdownSeconds;

    public void encode(FriendlyByteBuf buf) {
        left.encode(buf);
        right.encode(buf);
        buf.writeInt(cardSeconds);
        buf.writeInt(countdownSeconds);
    }

    public static S2CDuelIntro decode(FriendlyByteBuf buf) {
        S2CDuelIntro p = new S2CDuelIntro();
        p.left = DuelCard.decode(buf);
        p.right = DuelCard.decode(buf);
        p.cardSeconds = buf.readInt();
        p.countdownSeconds = buf.readInt();
        return p;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenDuelIntroOverlay.beginIntro(this)));
        // The packet is marked handled immediately, while the overlay call runs later, when the
        // queued work executes.
        context.setPacketHandled(true);
    }
}
