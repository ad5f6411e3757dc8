package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.grades.KaisenText;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class KaisenNavTab extends AbstractButton {

    private final Runnable onPress;
    private final boolean current;
    private final int panelEdgeY;
    private final boolean bottom;
    private float hover;
    private long lastFrame = Util.m_137550_();

    public KaisenNavTab(int x, int y, int width, int height, String label,
                        boolean current, int panelEdgeY, Runnable onPress) {
        this(x, y, width, height, label, current, panelEdgeY, false, onPress);
    }

    public KaisenNavTab(int x, int y, int width, int height, String label,
                        boolean current, int panelEdgeY, boolean bottom, Runnable onPress) {
        super(x, y, width, height, Component.m_237113_(KaisenText.smallCaps(label)));
        this.onPress = onPress;
        this.current = current;
        this.panelEdgeY = panelEdgeY;
        this.bottom = bottom;
        if (current) this.f_93623_ = false;
    }

    @Override
    public void m_5691_() {
        if (onPress != null) onPress.run();
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.m_137550_();
        float dt = Math.min(1f, (now - lastFrame) / 120f);
        lastFrame = now;
        boolean hot = m_198029_();
        hover += ((hot ? 1f : 0f) - hover) * dt;

        int x = m_252754_(), w = f_93618_;
        int barH = current ? f_93619_ : f_93619_ - 2;
        int topY = current ? m_252907_() : (bottom ? m_252907_() : m_252907_() + 2);
        int bottomY = topY + barH;

        int fill = current ? KaisenScreen.INK
                : KaisenScreen.lerpColor(KaisenScreen.BTN_OFF, KaisenScreen.BTN_HOT, hover);
        int border = current ? KaisenScreen.GOLD
                : KaisenScreen.lerpColor(KaisenScreen.GOLD_DIM, KaisenScreen.GOLD, hover);

        KaisenScreen.roundedFill(g, x, topY, w, barH, fill);

        for (int i = 1; i < barH - 1; i++) {
            float k = bottom ? (float) i / barH : 1f - (float) i / barH;
            int sheen = (int) (22 * k) << 24 | 0x00FFFFFF;
            g.m_280509_(x + 1, topY + i, x + w - 1, topY + i + 1, sheen);
            if (current) {
                int wash = (int) (30 * k) << 24 | (KaisenScreen.GOLD & 0x00FFFFFF);
                g.m_280509_(x + 1, topY + i, x + w - 1, topY + i + 1, wash);
            }
        }

        int farY = bottom ? bottomY - 1 : topY;
        int nearY = bottom ? topY : bottomY - 1;
        int cornerA = bottom ? bottomY - 2 : topY + 1;
        g.m_280509_(x + 2, farY, x + w - 2, farY + 1, border);
        g.m_280509_(x, Math.min(topY, cornerA) + 1, x + 1, Math.max(bottomY, cornerA) - 1, border);
        g.m_280509_(x + w - 1, Math.min(topY, cornerA) + 1, x + w, Math.max(bottomY, cornerA) - 1, border);
        g.m_280509_(x + 1, cornerA, x + 2, cornerA + 1, border);
        g.m_280509_(x + w - 2, cornerA, x + w - 1, cornerA + 1, border);

        // The active tab covers the panel edge so it merges with the panel
        if (current) {
            g.m_280509_(x + 1, bottom ? panelEdgeY : panelEdgeY,
                    x + w - 1, panelEdgeY + 2, KaisenScreen.INK);
        } else {
            g.m_280509_(x, nearY, x + w, nearY + 1, border);
        }

        int textColor = current ? KaisenScreen.GOLD_HOT
                : KaisenScreen.lerpColor(KaisenScreen.SUBTLE, KaisenScreen.GOLD_HOT, hover);
        Font f = Minecraft.m_91087_().f_91062_;
        g.m_280614_(f, m_6035_(),
                x + w / 2 - f.m_92852_(m_6035_()) / 2,
                topY + (barH - 8) / 2, textColor, !KaisenClientConfig.lightMode);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }
}
