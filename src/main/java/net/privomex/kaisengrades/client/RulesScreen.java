/*
 * Draws a fixed rules panel: m_7856_ positions the panel and adds a Close button plus the nav bar
 * targeting RULES, and m_88315_ paints the panel, header and text each frame, stacking lines down
 * a running y value.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Client-side server rules screen.
 */
public class RulesScreen extends KaisenScreen {

    private static final int PANEL_W = 430;
    private static final int PANEL_H = 286;
    /**
     * Body text starts 40 pixels below the panel top, which clears the 28-pixel header drawn at
     * the top of the panel.
     */
    private static final int CONTENT_OFF = 40;

    public RulesScreen() {
        super(Component.m_237113_("Rules"));
    }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        // A 42×18 button placed 50 and 24 pixels in from the bottom-right corner leaves an 8-pixel
        // right margin and a 6-pixel bottom margin.
        addButton(panelLeft + panelWidth - 50, panelTop + panelHeight - 24, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.RULES);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Paired with endAnim at the very end, so all drawing below, including the superclass
        // call, happens between the two.
        beginAnim(g);

        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "MCKaisen — Server Rules", panelLeft + 12, panelTop + 9, GOLD);

        int x = panelLeft + 14;
        int w = panelWidth - 28;
        int y = panelTop + CONTENT_OFF;

        y = para(g, "MCKaisen is a semi-anarchy server. There are effectively only two hard rules:", x, y, w, SUBTLE);
        y += 4;
        text(g, "1.  No hacking", x, y, GOLD_HOT);
        y += 11;
        y = para(g, "No hacked clients, cheat mods, or exploits that give you an advantage the game doesn't grant on its own.", x, y, w, TEXT);
        y += 4;
        text(g, "2.  Don't break the server", x, y, GOLD_HOT);
        y += 11;
        y = para(g, "No crashing, lag machines, or anything that damages the server itself or ruins it for everyone.", x, y, w, TEXT);
        y += 8;
        text(g, "Non-Interference Policy", x, y, GOLD);
        y += 12;
        para(g, "If you're able to do it, you're allowed to do it. Anything you can legitimately obtain or accomplish here is fair game, and staff won't reach in to undo or confiscate it. Consequences fall on whoever breaks a rule — not on the people downstream of it.", x, y, w, TEXT);

        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    /**
     * Draws each line from f_96547_.m_92923_ at 10-pixel steps and returns the next free y, so two
     * lines starting at y=40 return 60.
     */
    private int para(GuiGraphics g, String s, int x, int y, int width, int color) {
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(s), width)) {
            g.m_280649_(f_96547_, line, x, y, color, false);
            y += 10;
        }
        return y;
    }
}
