/*
 * Sends one string token from server to client, where KaisenClientAuth.receive gets it on the main
 * thread.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientAuth;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the install-lock signature for the player's UUID. */
public class S2CServerAuth {

    /**
     * The packet's only field; decode must read it back in the same form that encode writes it.
     */
    private final String token;

    public S2CServerAuth(String token) {
        this.token = token;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(token);
    }

    public static S2CServerAuth decode(FriendlyByteBuf buf) {
        return new S2CServerAuth(buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Runs only on the client side, after the network thread hands the work to the main
        // thread.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> KaisenClientAuth.receive(token)));
        c.setPacketHandled(true);
    }
}
