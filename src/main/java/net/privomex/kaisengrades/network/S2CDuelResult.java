/*
 * Server-to-client end-of-duel summary: winner and loser cards, a draw flag, an int outcome for
 * the receiving viewer, and the winner's song id. encode and decode handle the two cards first
 * through DuelCard, then the flag, the outcome and the song, in that order. handle defers to the
 * main thread and passes the packet to KaisenClientHandlers.openDuelResult, but only on the
 * client.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientHandlers;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Viewer-specific end-of-duel summary (winner/loser cards + outcome). */
public class S2CDuelResult {
    public DuelCard winner = new DuelCard();
    public DuelCard loser = new DuelCard();
    public boolean draw;
    public int viewerOutcome;
    /** Winner's chosen song id. */
    public String winnerSong = "";

    public void encode(FriendlyByteBuf buf) {
        winner.encode(buf);
        // The loser card is written directly after the winner card, so decode must read two
        // DuelCards before the draw flag.
        loser.encode(buf);
        buf.writeBoolean(draw);
        buf.writeInt(viewerOutcome);
        buf.m_130070_(winnerSong);
    }

    public static S2CDuelResult decode(FriendlyByteBuf buf) {
        S2CDuelResult p = new S2CDuelResult();
        p.winner = DuelCard.decode(buf);
        p.loser = DuelCard.decode(buf);
        p.draw = buf.readBoolean();
        p.viewerOutcome = buf.readInt();
        p.winnerSong = buf.m_130277_();
        return p;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier lets DistExecutor run the client handler only when on the client, so
        // the queued task does nothing elsewhere.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientHandlers.openDuelResult(this)));
        context.setPacketHandled(true);
    }
}
