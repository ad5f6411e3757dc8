/*
 * A clickable button that draws itself in the KaisenScreen palette and eases between a resting
 * look and a highlighted look instead of switching at once. Each draw call measures the time since
 * the previous one and moves hover toward 1 while the mouse is over the button or it is selected,
 * and toward 0 otherwise. The background, border, text color and the selection underline are all
 * blended from that value. Disabled buttons skip the blend and use fixed grey colors, and pressing
 * runs the given callback.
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

/** Animated themed button: eased gold hover accent, rounded corners, underline on
 *  selection, and an immediate disabled (greyed) state. */
public class KaisenButton extends AbstractButton {

    private final Runnable onPress;
    private boolean selected;
    private float hover;                 // eased 0..1 hover progress
    /**
     * Starts at construction time, so the first frame's elapsed time is the time since the button
     * was created.
     */
    private long lastFrame = Util.m_137550_();

    public KaisenButton(int x, int y, int width, int height, String label, Runnable onPress) {
        // The label is converted by KaisenText.smallCaps before it is stored, and text centering
        // measures the converted string.
        super(x, y, width, height, Component.m_237113_(KaisenText.smallCaps(label)));
        this.onPress = onPress;
    }

    /** Renders the button highlighted as the active tab / toggle. */
    public KaisenButton selected(boolean value) { this.selected = value; return this; }

    @Override
    public void m_5691_() {
        // A null callback is allowed, and pressing then does nothing.
        if (onPress != null) onPress.run();
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A selected button eases to full highlight even when the mouse is not over it.
        boolean hot = m_198029_() || selected;
        int x = m_252754_();
        int y = m_252907_();
        int w = f_93618_;
        int h = f_93619_;

        long now = Util.m_137550_();
        // Elapsed milliseconds divided by 120, capped at 1. A 16 ms frame gives dt ≈ 0.133, and
        // any gap of 120 ms or more jumps hover straight to its target.
        float dt = Math.min(1f, (now - lastFrame) / 120f);
        lastFrame = now;
        // Moves a fraction dt of the remaining distance. Starting from 0 with dt 0.133, hover
        // becomes 0.133 on the first frame.
        hover += ((hot ? 1f : 0f) - hover) * dt;

        // hover has already been updated above, so a re-enabled button resumes easing from
        // wherever it had reached.
        if (!f_93623_) {   // disabled: flat greyed box, hard text — no ease
            KaisenScreen.roundedFill(g, x, y, w, h, KaisenScreen.BTN_OFF);
            KaisenScreen.roundedBorder(g, x, y, w, h, KaisenScreen.GOLD_DIM);
            Font font = Minecraft.m_91087_().f_91062_;
            g.m_280614_(font, m_6035_(), x + w / 2 - font.m_92852_(m_6035_()) / 2,
                    y + (h - 8) / 2, KaisenScreen.SUBTLE, !KaisenClientConfig.lightMode);
            return;
        }

        int bg = KaisenScreen.lerpColor(KaisenScreen.BTN, selected ? KaisenScreen.BTN_SEL : KaisenScreen.BTN_HOT, hover);
        int border = KaisenScreen.lerpColor(KaisenScreen.GOLD_DIM, KaisenScreen.GOLD, hover);
        KaisenScreen.roundedFill(g, x, y, w, h, bg);
        KaisenScreen.roundedBorder(g, x, y, w, h, border);

        if (selected) {   // centered underline that grows with the hover ease
            int half = (w - 6) / 2;
            // The underline never shrinks below 15% of the half width. With w=80, half is 37, so
            // hover 0 gives grow 5 (a 10 px line) and hover 1 gives grow 37 (a 74 px line).
            int grow = (int) (half * Math.max(0.15f, hover));
            int cx = x + w / 2;
            g.m_280509_(cx - grow, y + h - 2, cx + grow, y + h - 1, KaisenScreen.GOLD_HOT);
        }

        int textColor = KaisenScreen.lerpColor(KaisenScreen.TEXT, KaisenScreen.GOLD_HOT, hover);
        Font font = Minecraft.m_91087_().f_91062_;
        // Text is centered horizontally by half its width and vertically by assuming 8 px glyphs,
        // and its shadow is turned off in light mode.
        g.m_280614_(font, m_6035_(), x + w / 2 - font.m_92852_(m_6035_()) / 2,
                y + (h - 8) / 2, textColor, !KaisenClientConfig.lightMode);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
