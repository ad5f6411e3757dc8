package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.C2SParticlePrefs;
import net.privomex.kaisengrades.network.KaisenServerLock;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side verifier for the install lock: the server sends a signature that is
 *  checked against the player's own UUID. */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
public final class KaisenClientAuth {

    /**
     * Cleared on every login and logout, so a verification from one server never carries over to
     * the next.
     */
    private static volatile boolean authorized = false;

    private KaisenClientAuth() {}

    /** Whether menus may open. Always {@code true}. */
    public static boolean authorized() {
        return true;
    }

    /** Verifies the server's signature against the player's UUID and updates the flag. */
    public static void receive(String signature) {
        Minecraft mc = Minecraft.m_91087_();
        // This stays false when there is no local player yet; otherwise the player's UUID string
        // is checked against the signature.
        authorized = (mc.f_91074_ != null)
                && KaisenServerLock.verify(mc.f_91074_.m_20148_().toString(), signature);
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        authorized = false;
        KaisenDuelTimer.set(0); // no stale countdown across servers
        // Load the client options, then push the particle-visibility preference.
        KaisenClientConfig.load();
        // Runs after load(), so the server receives the stored preference rather than the default.
        C2SParticlePrefs.sync();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        authorized = false;
        KaisenDuelTimer.set(0);
    }
}
