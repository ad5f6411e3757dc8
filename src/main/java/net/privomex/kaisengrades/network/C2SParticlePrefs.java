/*
 * Carries the player's hide-own-particles setting from the client to the server as one boolean.
 * sync reads the client config and sends it. When the packet arrives, handle applies the setting
 * to the sending player through KaisenOptionsService on the server thread.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.client.KaisenClientConfig;
import net.privomex.kaisengrades.victory.KaisenOptionsService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: whether the player hides their own particles. */
public class C2SParticlePrefs {

    public final boolean hideOwn;

    public C2SParticlePrefs(boolean hideOwn) {
        this.hideOwn = hideOwn;
    }

    /** Sends the client's current preference to the server. */
    public static void sync() {
        KaisenNetwork.sendToServer(new C2SParticlePrefs(KaisenClientConfig.hideOwnParticles));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(hideOwn);
    }

    public static C2SParticlePrefs decode(FriendlyByteBuf buf) {
        return new C2SParticlePrefs(buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The change is queued onto the server's main thread rather than run in the network
        // handler, and the packet is marked handled straight away.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Skips the update when no sending player is attached.
            if (sender != null) {
                KaisenOptionsService.setHideOwnParticles(sender, hideOwn);
            }
        });
        context.setPacketHandled(true);
    }
}
