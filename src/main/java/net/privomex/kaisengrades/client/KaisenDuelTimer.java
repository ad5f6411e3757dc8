/*
 * Shows a duel countdown on the HUD. set stores an absolute end time in milliseconds, or 0 to hide
 * it. Each frame onRenderGui recomputes what is left, formats it as minutes and zero-padded
 * seconds, and draws a box anchored top-right; the box turns red at 10 seconds or less. The timer
 * clears itself when it runs out or when there is no player.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.grades.KaisenText;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws a small "M:SS" countdown in the top-right HUD corner while a duel is running. */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
public final class KaisenDuelTimer {

    /**
     * 0 means no timer is shown.
     */
    private static long endMs = 0L;

    private KaisenDuelTimer() {}

    public static void set(int seconds) {
        // A zero or negative duration hides the timer instead of starting one.
        endMs = seconds > 0 ? Util.m_137550_() + seconds * 1000L : 0L;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (endMs <= 0L) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) { endMs = 0L; return; }
        long rem = endMs - Util.m_137550_();
        if (rem <= 0L) { endMs = 0L; return; }

        // Remaining time is truncated to whole seconds: 75 400 ms gives 75, shown as "1:15".
        int secs = (int) (rem / 1000L);
        String txt = (secs / 60) + ":" + String.format("%02d", secs % 60);
        boolean low = secs <= 10;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        String label = KaisenText.smallCaps(txt);
        int tw = mc.f_91062_.m_92895_(label);
        int boxW = tw + 22, boxH = 16;
        // The box is right-aligned with a 6 px margin, and its width follows the text.
        int x = w - boxW - 6, y = 6;

        KaisenScreen.roundedFill(g, x, y, boxW, boxH, 0xF00B0B0F);
        KaisenScreen.roundedBorder(g, x, y, boxW, boxH, low ? KaisenScreen.RED : KaisenScreen.GOLD);

        // tiny clock marker
        g.m_280509_(x + 6, y + 6, x + 10, y + 10, low ? KaisenScreen.RED : KaisenScreen.GOLD);
        g.m_280056_(mc.f_91062_, label, x + 15, y + 4, low ? KaisenScreen.RED : KaisenScreen.GOLD_HOT, false);
    }
}
