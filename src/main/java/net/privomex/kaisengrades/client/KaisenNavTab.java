/*
 * Draws a header tab whose hover highlight fades smoothly and whose shape depends on two flags. A
 * current tab is full height and is joined to the panel by painting panel ink over the panel edge
 * at panelEdgeY. Other tabs are 2 px shorter and get a closing line on the side that faces the
 * panel. Bottom tabs are mirrored, with the open side facing up. Each frame the render method
 * advances the hover value from the time since its last frame, then draws the body, a per-row
 * sheen, the borders and the label.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.grades.KaisenText;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Header tab. The current section renders as seamless paper joined to the panel below. */
public class KaisenNavTab extends AbstractButton {
    private final Runnable onPress;
    private final boolean current;
    private final int panelEdgeY;
    /**
     * Only the second constructor sets this; otherwise the tab hangs above the panel.
     */
    private boolean bottom;
    /**
     * Eased hover amount from 0 to 1, used to blend the fill, border and text colours.
     */
    private float hover;
    private long lastFrame = Util.m_137550_();

    public KaisenNavTab(int x, int y, int width, int height, String label, boolean current, int panelEdgeY, Runnable onPress) {
        super(x, y, width, height, Component.m_237113_(KaisenText.smallCaps(label)));
        this.onPress = onPress;
        this.current = current;
        this.panelEdgeY = panelEdgeY;
        if (current) f_93623_ = false;
    }

    /** A tab hanging below the panel ({@code bottom}), mirrored: open top joins the panel's bottom edge. */
    public KaisenNavTab(int x, int y, int width, int height, String label, boolean current, int panelEdgeY, boolean bottom, Runnable onPress) {
        this(x, y, width, height, label, current, panelEdgeY, onPress);
        this.bottom = bottom;
    }

    @Override public void m_5691_() { if (onPress != null) onPress.run(); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.m_137550_();
        // dt is the share of 120 ms that has passed, capped at 1, and hover moves that share of
        // the way to its target. A 16 ms frame gives dt ≈ 0.133, so hover goes from 0 to 0.133;
        // after a pause of 120 ms or more it jumps straight to the target.
        float dt = Math.min(1f, (now - lastFrame) / 120f);
        lastFrame = now;
        boolean hot = m_198029_();
        hover += ((hot ? 1f : 0f) - hover) * dt;

        int x = m_252754_(), w = f_93618_;
        // Non-current top tabs are pushed 2 px down, so the current tab stands taller than its
        // neighbours.
        int topY = current || bottom ? m_252907_() : m_252907_() + 2;
        int hh = current ? f_93619_ : f_93619_ - 2;
        int bottomY = topY + hh;

        // The selected tab and page are one continuous surface. The two vertical borders and the top
        // border make the tab read as raised while the open bottom visually becomes the page top.
        int fill = current ? KaisenScreen.INK : KaisenScreen.lerpColor(KaisenScreen.BTN_OFF, KaisenScreen.BTN_HOT, hover);
        int border = current ? KaisenScreen.GOLD : KaisenScreen.lerpColor(KaisenScreen.GOLD_DIM, KaisenScreen.GOLD, hover);

        // Rounded body with a sheen fading downwards; the current tab also gets a gold wash.
        KaisenScreen.roundedFill(g, x, topY, w, hh, fill);
        for (int i = 1; i < hh - 1; i++) {
            // Sheen alpha is strongest at the edge away from the panel. For a 20 px top tab, row 1
            // gets k = 0.95, an alpha of 20, and the strength fades towards the panel.
            float k = bottom ? (float) i / hh : 1f - (float) i / hh;
            int sheen = ((int)(22f * k) << 24) | 0xFFFFFF;
            g.m_280509_(x + 1, topY + i, x + w - 1, topY + i + 1, sheen);
            if (current) {
                int wash = ((int)(30f * k) << 24) | (KaisenScreen.GOLD & 0xFFFFFF);
                g.m_280509_(x + 1, topY + i, x + w - 1, topY + i + 1, wash);
            }
        }

        if (bottom) {
            // Bottom tab outline: bottom edge inset 2 px, the two sides, and single pixels at the
            // inner corners to round them.
            g.m_280509_(x + 2, bottomY - 1, x + w - 2, bottomY, border);
            g.m_280509_(x, topY + 1, x + 1, bottomY - 1, border);
            g.m_280509_(x + w - 1, topY + 1, x + w, bottomY - 1, border);
            g.m_280509_(x + 1, bottomY - 2, x + 2, bottomY - 1, border);
            g.m_280509_(x + w - 2, bottomY - 2, x + w - 1, bottomY - 1, border);
        } else {
            // Top tab outline: the same shape flipped, with the top edge inset 2 px and corner
            // pixels one row down.
            g.m_280509_(x + 2, topY, x + w - 2, topY + 1, border);
            g.m_280509_(x, topY + 2, x + 1, bottomY, border);
            g.m_280509_(x + w - 1, topY + 2, x + w, bottomY, border);
            g.m_280509_(x + 1, topY + 1, x + 2, topY + 2, border);
            g.m_280509_(x + w - 2, topY + 1, x + w - 1, topY + 2, border);
        }
        if (current) {
            // Two rows of panel ink over the panel's edge remove the border line there, so the
            // current tab and the page read as one surface.
            g.m_280509_(x + 1, panelEdgeY, x + w - 1, panelEdgeY + 2, KaisenScreen.INK);
        } else if (bottom) {
            g.m_280509_(x, topY, x + w, topY + 1, border);
        } else {
            g.m_280509_(x, bottomY - 1, x + w, bottomY, border);
        }

        int textColor = current ? KaisenScreen.GOLD_HOT : KaisenScreen.lerpColor(KaisenScreen.SUBTLE, KaisenScreen.GOLD_HOT, hover);
        Font f = Minecraft.m_91087_().f_91062_;
        // The label is centred in the tab; its drop shadow is turned off in light mode.
        g.m_280614_(f, m_6035_(), x + w / 2 - f.m_92852_(m_6035_()) / 2, topY + (hh - 8) / 2, textColor, !KaisenClientConfig.lightMode);
    }

    @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
}
