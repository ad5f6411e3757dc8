/*
 * Keeps a bounded queue of toasts fed through add and draws them after each GUI render, stacked
 * downward from the top-left corner. Each frame drops expired toasts, then for each remaining one
 * derives an opacity from its age (ramping up over IN_MS, down over the last OUT_MS) and a slide
 * offset, sizes the box to the wider of its title and sub text capped at 190 px, and draws fill,
 * border, color strip and text at that opacity. Colors come from KaisenScreen's static palette
 * fields, so they follow the current theme.
 */
package net.privomex.kaisengrades.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.privomex.kaisengrades.grades.KaisenText;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lightweight in-world toast stack rendered top-left, in the Kaisen palette
 * (color-tinted left strip, slides + fades in/out).
 */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
public final class KaisenToastOverlay {
    private static final long LIFE_MS = 4200;
    private static final long IN_MS = 220;
    private static final long OUT_MS = 420;
    private static final int MAX = 6;
    private static final Deque<Toast> TOASTS = new ArrayDeque<>();

    private KaisenToastOverlay() {}

    private record Toast(String title, String sub, int color, long born) {}

    public static void add(String title, String sub, int color) {
        // Adding a seventh toast evicts the oldest, so at most six are ever queued.
        TOASTS.addLast(new Toast(title, sub, color, Util.m_137550_()));
        while (TOASTS.size() > MAX) TOASTS.removeFirst();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (TOASTS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player present the queue is emptied rather than held for later.
        if (mc.f_91074_ == null) { TOASTS.clear(); return; }
        long now = Util.m_137550_();
        GuiGraphics g = event.getGuiGraphics();

        TOASTS.removeIf(t -> now - t.born >= LIFE_MS);

        int y = 6;
        for (Toast t : TOASTS) {
            float age = now - t.born;
            float in = clamp(age / IN_MS);
            // Example: at age 4000 ms, out is (4200 - 4000) / 420 ≈ 0.48, so the toast is about
            // half faded.
            float out = clamp((LIFE_MS - age) / OUT_MS);
            float alpha = Math.min(in, out);
            float slide = easeOut(in);

            int titleW = mc.f_91062_.m_92895_(KaisenText.smallCaps(t.title));
            int subW = t.sub.isEmpty() ? 0 : mc.f_91062_.m_92895_(KaisenText.smallCaps(t.sub));
            int boxW = Math.min(190, 16 + Math.max(titleW, subW));
            int boxH = t.sub.isEmpty() ? 16 : 26;
            // At slide 0 the box sits boxW + 12 px left of its rest position at x = 6, so its
            // right edge is off screen.
            int x = (int) (6 - (1f - slide) * (boxW + 12)); // slide in from the left

            int a = Math.max(4, (int) (alpha * 255)) << 24; // the font draws an alpha under 4 opaque
            // Fill alpha peaks at 240 rather than 255, so the panel stays slightly translucent
            // even when fully shown.
            KaisenScreen.roundedFill(g, x, y, boxW, boxH,
                    ((int) (alpha * 240) << 24) | (KaisenScreen.INK & 0x00ffffff));
            KaisenScreen.roundedBorder(g, x, y, boxW, boxH, a | (KaisenScreen.GOLD & 0x00ffffff));
            g.m_280509_(x + 2, y + 3, x + 4, y + boxH - 3, a | (t.color & 0x00ffffff)); // color strip

            g.m_280056_(mc.f_91062_, KaisenText.smallCaps(t.title), x + 9, y + 4,
                    a | (t.color & 0x00ffffff), false);
            if (!t.sub.isEmpty()) {
                g.m_280056_(mc.f_91062_, KaisenText.smallCaps(t.sub), x + 9, y + 15,
                        a | (KaisenScreen.SUBTLE & 0x00ffffff), false);
            }
            y += boxH + 4;
        }
    }

    private static float clamp(float v) { return v < 0 ? 0 : Math.min(v, 1); }
    private static float easeOut(float t) { float inv = 1 - t; return 1 - inv * inv * inv; }
}
