/*
 * Registers the single "Kaisen Menu" key on the mod bus and, at the end of each client tick, sends
 * the server one request to open the player's profile for every press of that key.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The "Kaisen Menu" key (default K): opens the player's own profile. */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KaisenKeyMappings {
    public static final KeyMapping MENU = new KeyMapping("Kaisen Menu", 75, "Kaisen Grades"); // 75 = K

    private KaisenKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(MENU);
    }

    /**
     * A separate subscriber with no bus set uses the default Forge bus, where client tick events
     * are fired, unlike the mod-bus key registration above.
     */
    @Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
    public static final class Ticks {
        private Ticks() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            // Looping until no clicks are left sends one request per press recorded since the last
            // tick, rather than one per tick.
            while (MENU.m_90859_()) {
                KaisenNetwork.sendToServer(new C2SOpenMenu(C2SOpenMenu.Target.PROFILE));
            }
        }
    }
}
