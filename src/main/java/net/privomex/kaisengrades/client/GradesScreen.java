/*
 * Shows the player's grade standing on three tabs chosen by buttons along the bottom. The overview
 * shows grade, rating and progress toward the next grade, the leaderboard is a five-column grid of
 * cards with player models, and the info tab is a scrollable list of lines. The tab field and a
 * shared scroll offset decide what m_88315_ draws. switchTab resets the offset, and maxScroll
 * gives the limit in card rows on the leaderboard and in lines on the info tab. m_6375_ repeats
 * renderLeaderboard's grid geometry, so a click on a drawn card sends a VIEW_PROFILE
 * C2SGradeAction with that player's uuid.
 */
package net.privomex.kaisengrades.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SGradeAction;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.GradesPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Grade Ranking screen with Overview / Leaderboard / Info tabs. */
public class GradesScreen extends KaisenScreen {

    private static final int PANEL_W = 430;
    private static final int PANEL_H = 296;
    private static final int CONTENT_OFF = 38;
    private static final int INFO_STEP = 13;
    // Leaderboard card grid.
    private static final int LB_COLS = 5;
    private static final int LB_CARD_H = 112;
    private static final int LB_COL_GAP = 4;
    private static final int LB_ROW_GAP = 4;
    /**
     * Scale passed to renderModelEntity for each card's player model.
     */
    private static final int LB_MODEL_SCALE = 36;

    private enum Tab { OVERVIEW, LEADERBOARD, INFO }

    private GradesPayload data;
    private Tab tab = Tab.OVERVIEW;
    private int scroll = 0;

    public GradesScreen(GradesPayload data) {
        super(Component.m_237113_("Grade Ranking"));
        this.data = data;
    }

    public void updateData(GradesPayload payload) {
        this.data = payload;
        if (this.f_96541_ != null) this.m_232761_();
    }

    /**
     * Space between the header offset and the bottom button bar; a panelHeight of 296 gives 296 -
     * 38 - 28 = 230.
     */
    private int regionHeight() { return panelHeight - CONTENT_OFF - 28; }
    /**
     * A panelWidth of 430 gives (430 - 22 - 16) / 5 = 78 pixels per card, truncated by integer
     * division.
     */
    private int lbCardW() { return (panelWidth - 22 - LB_COL_GAP * (LB_COLS - 1)) / LB_COLS; }
    private int lbRowStep() { return LB_CARD_H + LB_ROW_GAP; }
    /**
     * One gap is added to the height because the last row needs no trailing gap; 230 gives (230 +
     * 4) / 116 = 2 rows.
     */
    private int lbVisibleRows() { return Math.max(1, (regionHeight() + LB_ROW_GAP) / lbRowStep()); }
    /**
     * Rounds up, so 11 entries make (11 + 4) / 5 = 3 rows.
     */
    private int lbTotalRows() { return (data.leaderboard.size() + LB_COLS - 1) / LB_COLS; }
    private int infoVisible() { return Math.max(1, regionHeight() / INFO_STEP); }
    /**
     * The overview tab never scrolls, so it reports 0.
     */
    private int maxScroll() {
        if (tab == Tab.LEADERBOARD) return Math.max(0, lbTotalRows() - lbVisibleRows());
        if (tab == Tab.INFO) return Math.max(0, data.info.size() - infoVisible());
        return 0;
    }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        int tabY = panelTop + panelHeight - 24;
        addButton(panelLeft + 8, tabY, 66, 18, "Overview",
                () -> switchTab(Tab.OVERVIEW)).selected(tab == Tab.OVERVIEW);
        addButton(panelLeft + 76, tabY, 86, 18, "Leaderboard",
                () -> switchTab(Tab.LEADERBOARD)).selected(tab == Tab.LEADERBOARD);
        addButton(panelLeft + 164, tabY, 50, 18, "Info",
                () -> switchTab(Tab.INFO)).selected(tab == Tab.INFO);
        addButton(panelLeft + panelWidth - 50, tabY, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.GRADES);
    }

    private void switchTab(Tab next) {
        tab = next;
        // Scroll units differ per tab, rows on the leaderboard and lines on the info tab, so the
        // offset restarts at 0.
        scroll = 0;
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Grade Ranking", panelLeft + 12, panelTop + 9, GOLD);

        // Clamped every frame because updateData may bring shorter lists than the current offset
        // allows.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        switch (tab) {
            case OVERVIEW -> renderOverview(g);
            case LEADERBOARD -> renderLeaderboard(g, mouseX, mouseY);
            case INFO -> renderInfo(g);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    private void renderOverview(GuiGraphics g) {
        int x = panelLeft + 14;
        int y = panelTop + CONTENT_OFF + 4;
        int cw = panelWidth - 28;

        // A rank of 0 or below is shown as Unranked.
        card(g, x, y, cw, 30, "Current Grade", data.gradeName,
                "Rank: " + (data.rank > 0 ? "#" + data.rank : "Unranked"), opaque(data.gradeColor));
        card(g, x, y + 38, cw, 30, "Jujutsu Rating", String.valueOf(data.rating),
                "Peak: " + data.highestRating, GOLD);

        int py = y + 84;
        text(g, "Next Grade: " + data.nextGradeName, x, py, TEXT);
        text(g, data.neededText, x, py + 11, SUBTLE);

        // At the apex grade there is no next threshold, so a message replaces the progress bar.
        if (!data.apex) {
            int barX = x, barY = py + 28, barW = cw, barH = 9;
            g.m_280509_(barX, barY, barX + barW, barY + barH, 0x66000000);
            g.m_280509_(barX, barY, barX + barW, barY + 1, 0x30C9A85C);
            float frac = 0f;
            int span = data.nextMin - data.gradeMin;
            // With gradeMin 1000, nextMin 1500 and rating 1200, frac is 200 / 500 = 0.4, shown as
            // 40%; a span of 0 or less leaves frac at 0 and avoids dividing by zero.
            if (span > 0) frac = Math.max(0f, Math.min(1f, (float) (data.rating - data.gradeMin) / span));
            g.m_280509_(barX, barY, barX + (int) (barW * frac), barY + barH, GOLD);
            text(g, Math.round(frac * 100) + "% to " + data.nextGradeName,
                    barX, barY + barH + 5, SUBTLE);
        } else {
            text(g, "You hold the highest grade attainable.", x, py + 28, GOLD);
        }
    }

    private void renderLeaderboard(GuiGraphics g, int mouseX, int mouseY) {
        if (data.leaderboard.isEmpty()) {
            text(g, "No ranked players yet.", panelLeft + 14, panelTop + CONTENT_OFF + 4, SUBTLE);
            return;
        }
        int gridLeft = panelLeft + 10;
        int top = panelTop + CONTENT_OFF;
        int cardW = lbCardW();
        int rowStep = lbRowStep();
        int visibleRows = lbVisibleRows();
        for (int r = 0; r < visibleRows; r++) {
            for (int c = 0; c < LB_COLS; c++) {
                // Cards are filled row by row: with scroll 1, row 0 and column 2 the index is 7.
                int idx = (scroll + r) * LB_COLS + c;
                // The break only leaves the column loop; later rows start past the end and break
                // at once.
                if (idx >= data.leaderboard.size()) break;
                GradesPayload.LbEntry e = data.leaderboard.get(idx);
                int cardX = gridLeft + c * (cardW + LB_COL_GAP);
                int cardY = top + r * rowStep;
                boolean hover = inside(mouseX, mouseY, cardX, cardY, cardW, LB_CARD_H);
                drawLbCard(g, e, cardX, cardY, cardW, hover, mouseX, mouseY);
            }
        }
        // The scrollbar is sized in card rows, matching maxScroll.
        scrollbar(g, panelLeft + panelWidth - 5, top, regionHeight(), lbTotalRows(), visibleRows, scroll);
    }

    /** One leaderboard card: backdrop, border, player model, rank, name, grade and rating. */
    private void drawLbCard(GuiGraphics g, GradesPayload.LbEntry e, int x, int y, int w,
                            boolean hover, int mouseX, int mouseY) {
        KaisenScreen.roundedFill(g, x, y, w, LB_CARD_H, hover ? 0x24FFFFFF : KaisenScreen.CARD);
        // The card background is inset 2 pixels inside the rounded fill and border.
        KaisenCardBg.render(g, x + 2, y + 2, w - 4, LB_CARD_H - 4, e.cardBg);
        KaisenScreen.roundedBorder(g, x, y, w, LB_CARD_H, hover ? KaisenScreen.GOLD : 0x40C9A85C);

        // Standing model anchored above the card's text lines, facing the cursor.
        LivingEntity model = getModel(e.uuid, e.name);
        if (model != null) {
            int anchorX = x + w / 2;
            // Feet sit 40 pixels above the card's bottom, leaving room for the three text lines at
            // 32, 21 and 10 pixels up.
            int feetY = y + LB_CARD_H - 40;
            // The last two arguments are the offsets from a point 50 pixels above the feet to the
            // cursor.
            KaisenScreen.renderModelEntity(g, model, anchorX, feetY, LB_MODEL_SCALE,
                    anchorX - mouseX, (feetY - 50) - mouseY);
        }

        text(g, "#" + e.rank, x + 5, y + 5, rankColor(e.rank));

        int cx = x + w / 2;
        int textW = w - 6;
        centerText(g, ellipsize(e.name, textW), cx, y + LB_CARD_H - 32, TEXT);
        centerText(g, ellipsize(abbreviateGrade(e.gradeName), textW),
                cx, y + LB_CARD_H - 21, opaque(e.gradeColor));
        centerText(g, e.rating + " JR", cx, y + LB_CARD_H - 10, GOLD);
    }

    /** Models are cached per player so they aren't rebuilt on every frame. */
    private final java.util.Map<java.util.UUID, net.minecraft.world.entity.LivingEntity> modelCache =
            new java.util.HashMap<>();

    /**
     * A null from buildModel is not cached, so that player's model is tried again on the next
     * frame; built models are kept for the screen's lifetime.
     */
    private net.minecraft.world.entity.LivingEntity getModel(java.util.UUID uuid, String name) {
        net.minecraft.world.entity.LivingEntity e = modelCache.get(uuid);
        if (e == null) {
            e = KaisenScreen.buildModel(uuid, name);
            if (e != null) modelCache.put(uuid, e);
        }
        return e;
    }

    /** Shorten text to fit a card width. */
    private String ellipsize(String s, int maxWidth) {
        return fit(s, maxWidth);
    }

    private static String abbreviateGrade(String full) {
        // Exact, case-sensitive matches on known long grade names are shortened for the narrow
        // cards; any other name is passed through unchanged.
        return switch (full) {
            case "Special Grade Candidate" -> "SGC";
            case "Special Grade III" -> "SGIII";
            case "Special Grade II" -> "SGII";
            case "Special Grade I" -> "SGI";
            case "Special Grade Apex" -> "SG Apex";
            case "Semi-Grade 1" -> "Semi G 1";
            default -> full;
        };
    }

    private void renderInfo(GuiGraphics g) {
        int top = panelTop + CONTENT_OFF;
        int visible = infoVisible();
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.info.size()) break;
            GradesPayload.InfoLine l = data.info.get(idx);
            int ly = top + i * INFO_STEP;
            // Non-header lines are indented by two spaces, and each line uses its own colour.
            text(g, (l.header ? "" : "  ") + l.text, panelLeft + 14, ly, l.color);
        }
        scrollbar(g, panelLeft + panelWidth - 5, top, regionHeight(), data.info.size(), visible, scroll);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The overview has nothing to scroll, so its wheel events go to super.
        if (tab != Tab.LEADERBOARD && tab != Tab.INFO) return super.m_6050_(mouseX, mouseY, delta);
        // One row or line per wheel event, whatever the size of delta.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons handled by super take the click before any card hit test.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only a left click on the leaderboard tab can open a profile.
        if (tab != Tab.LEADERBOARD || button != 0) return false;
        int gridLeft = panelLeft + 10;
        int top = panelTop + CONTENT_OFF;
        int cardW = lbCardW();
        int rowStep = lbRowStep();
        int visibleRows = lbVisibleRows();
        for (int r = 0; r < visibleRows; r++) {
            for (int c = 0; c < LB_COLS; c++) {
                int idx = (scroll + r) * LB_COLS + c;
                if (idx >= data.leaderboard.size()) break;
                int cardX = gridLeft + c * (cardW + LB_COL_GAP);
                int cardY = top + r * rowStep;
                if (inside(mouseX, mouseY, cardX, cardY, cardW, LB_CARD_H)) {
                    KaisenNetwork.sendToServer(new C2SGradeAction(
                            C2SGradeAction.Type.VIEW_PROFILE, data.leaderboard.get(idx).uuid));
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Ranks 1, 2 and 3 each get their own fixed colour; every other rank uses TEXT.
     */
    private int rankColor(int rank) {
        if (rank == 1) return 0xFFE7CE8C;
        if (rank == 2) return 0xFFCFD4DA;
        if (rank == 3) return 0xFFD2A66A;
        return TEXT;
    }
}
