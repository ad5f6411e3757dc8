package net.privomex.kaisengrades.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the GUI scale capped while a Kaisen screen is open, and asks for the
 * scale to be restored once the player leaves those screens.
 */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
public final class KaisenScaleGuard {

    private static boolean wasInUi = false;

    private KaisenScaleGuard() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Screen s = mc.f_91080_;
        // The duel result screen counts as a Kaisen screen too.
        boolean inUi = s instanceof KaisenScreen || s instanceof KaisenDuelResultScreen;

        if (inUi) {
            // Re-apply the cap every tick while the screen is open.
            KaisenScreen.capScale();
            // Remembered so the restore runs once, on the tick the player leaves, not on every
            // tick after.
            wasInUi = true;
        } else if (wasInUi) {
            // Just left the Kaisen screens.
            KaisenScreen.maybeRestoreScale();
            wasInUi = false;
        }
    }
}
