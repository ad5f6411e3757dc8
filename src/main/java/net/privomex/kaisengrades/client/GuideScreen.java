/*
 * Shows a six-page text guide inside a fixed 440x292 panel, with Back/Next buttons for moving
 * between pages and, on the first five pages, a button that asks the server to open the matching
 * menu. The page index is the only state. Layout reads it to decide which buttons exist, and
 * drawing reads it to pick the title and paragraphs from PAGE_TEXT. turn clamps the index and
 * re-runs layout, so the button row always matches the current page. Page text is drawn top-down,
 * with each paragraph wrapped to the panel width and its returned y feeding the next paragraph.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Paginated tutorial with links into the relevant menus. */
public class GuideScreen extends KaisenScreen {

    private static final int PANEL_W = 440;
    private static final int PANEL_H = 292;
    /**
     * The title is drawn 42 px below the panel top, which leaves a 14 px gap under the 28 px
     * header bar drawn in m_88315_.
     */
    private static final int CONTENT_OFF = 42;   // clear of the header + pager

    /**
     * Must equal the number of entries in PAGE_TEXT. The clamp in turn and the pager text rely on
     * this count, and a larger value would index past the array.
     */
    private static final int PAGES = 6;
    private int page = 0;

    public GuideScreen() { super(Component.m_237113_("Guide")); }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        addNavBar(C2SOpenMenu.Target.GUIDE);

        // Puts the button row 24 px above the panel bottom, so the 18 px tall buttons leave a 6 px
        // margin underneath.
        int by = panelTop + panelHeight - 24;
        // Back is left out on page 0 and Next on page 5, so the first page shows only Next plus
        // its link, and the last page shows only Back.
        if (page > 0)
            addButton(panelLeft + 10, by, 46, 18, "< Back", () -> turn(-1));
        if (page < PAGES - 1)
            addButton(panelLeft + 60, by, 46, 18, "Next >", () -> turn(1));

        // linkLabel and linkTarget must agree page by page. A null label skips the button, so the
        // PROFILE default in linkTarget is never reached from here.
        String linkLabel = linkLabel(page);
        if (linkLabel != null) {
            C2SOpenMenu.Target target = linkTarget(page);
            // The button is 122 wide and placed 132 from the right edge, which leaves a 10 px
            // right margin to mirror the Back button's 10 px left inset.
            addButton(panelLeft + panelWidth - 132, by, 122, 18, linkLabel,
                    () -> KaisenNetwork.sendToServer(new C2SOpenMenu(target)));
        }
    }

    private void turn(int delta) {
        // Clamps to 0..PAGES-1. For example, page 5 plus 1 gives min(5, 6) = 5, so PAGE_TEXT is
        // never indexed out of range.
        page = Math.max(0, Math.min(PAGES - 1, page + delta));
        // The buttons built in m_7856_ depend on page, so the screen has to be laid out again for
        // Back/Next and the link button to match the new page.
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Guide", panelLeft + 12, panelTop + 9, GOLD);
        // The pager is 1-based, so page 2 shows "3 / 6". It is right-aligned 8 px from the panel
        // edge by subtracting its measured width.
        String pager = (page + 1) + " / " + PAGES;
        g.m_280056_(f_96547_, pager, panelLeft + panelWidth - 8 - f_96547_.m_92895_(pager),
                panelTop + 9, SUBTLE, false);

        // Per-page title and wrapped paragraphs.
        int x = panelLeft + 16;
        int w = panelWidth - 32;
        int y = panelTop + CONTENT_OFF;

        String[] pg = PAGE_TEXT[page];
        text(g, pg[0], x, y, GOLD_HOT);
        y += 16;
        for (int i = 1; i < pg.length; i++) {
            // An empty entry only advances y by 5 px and draws nothing.
            if (pg[i].isEmpty()) { y += 5; continue; }   // blank line = paragraph gap
            // para returns the y just below its last line. For example, a two-line paragraph at
            // y=100 draws at 100 and 110 and returns 120, so the next paragraph starts at 123.
            y = para(g, pg[i], x, y, w, TEXT) + 3;
        }

        // Called after the panel and page text, inside the same beginAnim/endAnim pair, so
        // anything the superclass draws lands on top of them.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    /** Word-wraps {@code s} within {@code width} and draws it; returns the next y. */
    private int para(GuiGraphics g, String s, int x, int y, int width, int color) {
        // The text is split into lines that fit within width, and each line takes 10 px of height.
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(s), width)) {
            g.m_280649_(f_96547_, line, x, y, color, false);
            y += 10;
        }
        return y;
    }

    /** Page link button label, or null when the page has no link. */
    private static String linkLabel(int page) {
        // Page 5 falls to the default and returns null, so it gets no link button.
        return switch (page) {
            case 0 -> "Open Profile";
            case 1 -> "Open Grade Ranking";
            case 2 -> "Open Clans";
            case 3 -> "Open Duels";
            case 4 -> "Open Rolls";
            default -> null;
        };
    }

    private static C2SOpenMenu.Target linkTarget(int page) {
        return switch (page) {
            case 0 -> C2SOpenMenu.Target.PROFILE;
            case 1 -> C2SOpenMenu.Target.GRADES;
            case 2 -> C2SOpenMenu.Target.CLANS;
            case 3 -> C2SOpenMenu.Target.DUELS;
            case 4 -> C2SOpenMenu.Target.ROLLS;
            default -> C2SOpenMenu.Target.PROFILE;
        };
    }

    // ---- Page content: [0] = gold title, remaining entries = paragraphs. An empty
    // string draws a blank spacer line. Long paragraphs word-wrap on their own.

    private static final String[][] PAGE_TEXT = {
        {   "Welcome to MCKaisen",
            "This is a Jujutsu Kaisen themed server. Everyone rolls a cursed technique, earns a sorcerer grade by fighting, joins clans, and competes in duels and tournaments.",
            "Open your menus any time with the top nav bar, or the keybind in Controls. This guide walks through each system. Use Next to page through it."
        },
        {   "Grades & Ranking",
            "Your grade is your rank as a sorcerer, from Grade 4 up to Special Grade. You climb it by winning fights; losing to a stronger opponent can cost you.",
            "The Grade Ranking shows every sorcerer ordered by rating. Click a player to view their profile."
        },
        {   "Clans",
            "Clans are player groups with shared ranks, permissions, bases, and a clan grade that averages its members. Create or join one, then set ranks and warps.",
            "A clan's grade rises as its members grow stronger, so recruit well."
        },
        {   "Duels & Tournaments",
            "Challenge anyone to a duel, or join the matchmaking queue. Duels happen in a private arena: no items are lost, and the winner takes rating.",
            "Tournaments run bracketed matches to crown a champion, whose victory is enshrined in the server Museum. Open /museum to see the trophy hall."
        },
        {   "Rolls & Techniques",
            "On your first join you roll a cursed technique and a trait. You earn reroll credits over playtime and can gift them to others.",
            "Prestige unlocks non-innate arts (the universal techniques any sorcerer can learn) through the Cursed Arts system, equipped into your loadout."
        },
        {   "Spawn & Travel",
            "Spawn is a protected safe zone: no damage, no building, and no techniques. Return any time with /spawn.",
            "Ready to play? Use /wild (or /rtp) to teleport out into the world near spawn. Explore the Museum here for the server's history and champions."
        }
    };
}
