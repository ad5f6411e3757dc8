/*
 * Tells the client to start or clear its duel clock; the seconds travel as a variable-length int
 * and are handed to KaisenDuelTimer on the client thread.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenDuelTimer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: start (seconds > 0) or clear (0) the duel HUD clock. */
public class S2CDuelTimer {

    private final int seconds;

    public S2CDuelTimer(int seconds) {
        this.seconds = seconds;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(seconds);
    }

    public static S2CDuelTimer decode(FriendlyByteBuf buf) {
        return new S2CDuelTimer(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // DistExecutor runs the call only on a physical client, so a dedicated server never loads
        // the client timer class.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenDuelTimer.set(seconds)));
        c.setPacketHandled(true);
    }
}
