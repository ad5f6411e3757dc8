/*
 * Drives one screen that shows either the daily and weekly objectives, an admin list of objective
 * templates, or the Kaisen Pass with its level rail and focused-level panel, all read from the
 * MissionPayload held in data. m_7856_ picks a builder that adds buttons, and m_88315_ picks a
 * matching renderer that draws around them. Builders and renderers must agree on geometry through
 * the shared layout helpers. Buttons send C2SMissionAction messages to the server and change no
 * pass or mission data locally. New state arrives through updateData, which swaps the payload and
 * calls m_232761_ again. Clicks select a rail card and the wheel scrolls the rail; both are
 * handled only in the Pass section.
 */
package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.List;

import net.privomex.kaisengrades.network.C2SMissionAction;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.MissionPayload;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Objectives and the Kaisen Pass at 400x246. Objectives read as two grouped
 * lanes, Daily and Weekly. The Pass shows a slim state band and a level rail
 * on top, and the focused level's contents below.
 */
public class MissionsScreen extends KaisenScreen {

    /**
     * Passed to layoutPanel; every position below is derived from panelLeft, panelTop, panelWidth
     * and panelHeight rather than from these constants directly.
     */
    private static final int PANEL_W = 400;
    private static final int PANEL_H = 246;

    /**
     * HEADER_H sets both the drawn header and bodyTop. Each objective row takes ROW_H + ROW_GAP =
     * 33 pixels in buildObjectives and renderObjectives alike, which keeps each Claim button on
     * its row.
     */
    private static final int HEADER_H = 28;
    private static final int ROW_H = 30;
    private static final int ROW_GAP = 3;

    /**
     * Card pitch is CARD_W + CARD_GAP = 37. visibleCards, renderPass and the click hit test in
     * m_6375_ all use it and must stay consistent.
     */
    private static final int CARD_W = 34;
    private static final int CARD_H = 48;
    private static final int CARD_GAP = 3;

    /** Reward categories an admin can assign to a level, in cycle order. */
    private static final String[] KINDS = {
            "COINS", "CARD", "SONG", "REROLL", "ITEM", "COMMAND"
    };

    /**
     * Replaced whole by updateData; every view reads only from the current payload.
     */
    private MissionPayload data;

    /**
     * Matters only in the objectives section; it is cleared whenever the section changes.
     */
    private boolean adminView;
    /** Pass editing on (live level admin); Done leaves it. */
    private boolean editMode;
    /** Pass edit sub-view: the pass curve values instead of per-level rewards. */
    private boolean curveMode;
    /** Text box for an ITEM reward's item id or a COMMAND reward's command. */
    private EditBox idBox;

    /**
     * Index into data.tiers of the leftmost card shown, kept between 0 and tiers.size() minus
     * visibleCards().
     */
    private int trackScroll;
    /**
     * Holds a level number as reported by Tier.tier(), not a list index; -1 means nothing is
     * focused.
     */
    private int selected = -1;
    /**
     * False until buildPass has centred the rail once, so later rebuilds keep the player's scroll
     * position.
     */
    private boolean trackPlaced;

    /** Space between the left and right step arrows in pass edit mode. */
    private static final int EDIT_VALUE_W = 96;

    public MissionsScreen(MissionPayload data) {
        super(Component.m_237113_("Missions"));
        this.data = data;
    }

    /**
     * The section is compared before the swap. editMode, curveMode and selected carry over into
     * the new payload.
     */
    public void updateData(MissionPayload payload) {
        boolean sectionChanged = data.section != payload.section;
        this.data = payload;
        if (sectionChanged) {
            // A new section means a different surface (Pass vs Objectives),
            // so drop any sub-view we were in.
            adminView = false;
            // Makes the next buildPass centre the rail on the new payload's current level again.
            trackPlaced = false;
        }
        // m_232761_ runs only when f_96541_ is set, so a payload that arrives before that skips
        // the call.
        if (f_96541_ != null) m_232761_();
    }

    private boolean isPass() {
        // Section 1 is the Pass; any other value shows the objectives surface.
        return data.section == 1;
    }

    // -- layout ---------------------------------------------------------

    private int inner() { return panelLeft + 12; }
    /**
     * Content keeps a 12-pixel margin on each side, so a 400-wide panel gives an inner width of
     * 376.
     */
    private int innerW() { return panelWidth - 24; }
    /**
     * The extra 8 pixels leave a gap below the header before the body starts.
     */
    private int bodyTop() { return panelTop + HEADER_H + 8; }
    /**
     * Left edge of a 56-wide column ending at the inner right edge; Claim buttons, the Curve
     * toggle and the Set button all use it.
     */
    private int claimX() { return inner() + innerW() - 56; }

    // -- build ----------------------------------------------------------

    @Override
    protected void m_7856_() {
        // The panel is laid out before anything else because every helper below reads its
        // position.
        layoutPanel(PANEL_W, PANEL_H);
        addNavBar(isPass() ? C2SOpenMenu.Target.KAISEN_PASS : C2SOpenMenu.Target.OBJECTIVES);

        if (data.admin) {
            // The pass is a live level editor; the objectives pool keeps its
            // Admin toggles view. One corner button either way.
            String label = isPass()
                    ? (editMode ? "Done" : "Edit")
                    : (adminView ? "Back" : "Admin");
            // Width is the label's width plus 16 padding; x = claimX() + 56 - w puts its right
            // edge on the inner right edge.
            int w = f_96547_.m_92895_(sc(label)) + 16;
            addButton(claimX() + 56 - w, panelTop + 8, w, 14, label, () -> {
                if (isPass()) {
                    editMode = !editMode;
                    curveMode = false; // always come back to the reward editor
                } else {
                    adminView = !adminView;
                }
                m_232761_();
            });
        }

        // Exactly one body builder runs per build, chosen by the same conditions m_88315_ uses to
        // pick a renderer.
        if (isPass()) buildPass();
        else if (adminView) buildAdmin();
        else buildObjectives();
    }

    private void buildObjectives() {
        // The y steps here must match renderObjectives so each Claim button sits on the row drawn
        // for it.
        int y = bodyTop() + 12; // +12 leaves room for the Daily label
        boolean weeklyHeaderDone = false;

        for (MissionPayload.Row r : ordered()) {
            // ordered() puts every daily row first, so the first weekly row is where the Weekly
            // label goes, and the 14-pixel shift happens once.
            if (r.weekly() && !weeklyHeaderDone) {
                weeklyHeaderDone = true;
                y += 14; // gap before the Weekly label
            }
            if (r.ready()) {
                // y + 7 centres the 16-high button in the 30-high row. The lambda captures r, so a
                // click claims that row's type even if data changes before the screen is rebuilt.
                addButton(claimX(), y + 7, 56, 16, "Claim", () ->
                        KaisenNetwork.sendToServer(new C2SMissionAction(
                                r.weekly() ? C2SMissionAction.Kind.CLAIM_WEEKLY
                                        : C2SMissionAction.Kind.CLAIM_DAILY,
                                r.type(),
                                0,
                                data.section)));
            }
            // Rows without a Claim button still advance y, so later buttons stay aligned with
            // their rows.
            y += ROW_H + ROW_GAP;
        }
    }

    private void buildAdmin() {
        // Two columns with an 8-pixel gutter: at an inner width of 376, colW = 184. Toggle i goes
        // to column i % 2 and row i / 2, 20 pixels apart, so i = 3 lands at inner() + 192,
        // bodyTop() + 34.
        int colW = (innerW() - 8) / 2;
        for (int i = 0; i < data.toggles.size(); i++) {
            MissionPayload.Toggle t = data.toggles.get(i);
            int bx = inner() + (i % 2) * (colW + 8);
            int by = bodyTop() + 14 + (i / 2) * 20;
            // The label shows the state; each click sends a toggle request for t.type() and waits
            // for the server's payload to show the result.
            addButton(bx, by, colW, 17,
                    t.label() + "  -  " + (t.enabled() ? "on" : "off"),
                    () -> KaisenNetwork.sendToServer(new C2SMissionAction(
                            C2SMissionAction.Kind.ADMIN_TOGGLE, t.type(), 0, data.section)))
                    .selected(t.enabled());
        }
        // Pinned 28 pixels above the panel bottom, independent of how many toggle rows exist.
        addButton(inner(), panelTop + panelHeight - 28, 120, 17, "Reroll today's set", () ->
                KaisenNetwork.sendToServer(new C2SMissionAction(
                        C2SMissionAction.Kind.ADMIN_REROLL, "", 0, data.section)));
    }

    /** Whole cards that fit on the rail; two columns are reserved for the arrows. */
    private int visibleCards() {
        // 36 pixels are reserved for the two 14-wide arrows plus spacing. Adding CARD_GAP counts
        // the last card without a trailing gap: room 340 gives (340 + 3) / 37 = 9 cards. At least
        // one card is returned even if room is tiny.
        int room = innerW() - 36;
        return Math.max(1, (room + CARD_GAP) / (CARD_W + CARD_GAP));
    }

    /** Top of the level rail, below the state band. */
    private int railTop() { return bodyTop() + 44; }
    /** Top of the focused level's contents panel, below the rail. */
    private int rewardTop() { return railTop() + CARD_H + 12; }

    private int claimableCount() {
        int n = 0;
        // Counts levels earned but not yet claimed; this number feeds the Claim all label.
        for (MissionPayload.Tier t : data.tiers) if (t.earned() && !t.claimed()) n++;
        return n;
    }

    private void buildPass() {
        int visible = visibleCards();
        // Runs once per section. Example: 30 tiers, 9 visible, passTier 12 gives max 21 and
        // trackScroll = 12 - 4 = 8, showing list entries 8 to 16.
        if (!trackPlaced) {
            trackPlaced = true;
            int max = Math.max(0, data.tiers.size() - visible);
            trackScroll = Math.max(0, Math.min(max, data.passTier - visible / 2));
            // Focuses the next level to earn, clamped to 1..tiers.size(). With no tiers, the clamp
            // still yields 1, and tier(1) then returns null.
            if (selected < 0) selected = Math.max(1, Math.min(data.tiers.size(), data.passTier + 1));
        }

        // Rail stepping arrows, one page of cards at a time.
        int arrowY = railTop() + CARD_H / 2 - 9;
        // Steps back a full page, stopping at 0; f_93623_ on the returned button is set from
        // whether anything lies to the left.
        addButton(inner(), arrowY, 14, 18, "<", () -> {
            trackScroll = Math.max(0, trackScroll - visible);
            m_232761_();
        }).f_93623_ = trackScroll > 0;

        addButton(inner() + innerW() - 14, arrowY, 14, 18, ">", () -> {
            // Steps forward a page but never past the last full page. With 30 tiers, 9 visible and
            // scroll 18, it stops at 21, not 27.
            trackScroll = Math.min(Math.max(0, data.tiers.size() - visible),
                    trackScroll + visible);
            m_232761_();
        }).f_93623_ = trackScroll + visible < data.tiers.size();

        // Bulk claim, anchored to the panel's right edge below the rail.
        int claimable = claimableCount();
        // Hidden while editing, so admin controls and bulk claiming never share the panel.
        if (!editMode && claimable > 0) {
            String label = "Claim all (" + claimable + ")";
            int w = f_96547_.m_92895_(sc(label)) + 18;
            addButton(inner() + innerW() - w, rewardTop() - 19, w, 15, label,
                    () -> KaisenNetwork.sendToServer(new C2SMissionAction(
                            C2SMissionAction.Kind.CLAIM_ALL_TIERS, "", 0, data.section)));
        }

        // May be null when selected matches no level in data.tiers.
        MissionPayload.Tier sel = tier(selected);
        // editMode only counts for admins; buildEditor itself handles a null level.
        if (editMode && data.admin) {
            buildEditor(sel);
        } else if (sel != null && sel.earned() && !sel.claimed()) {
            // Claim appears only for an earned, unclaimed focused level and sends that level's
            // number as the tier argument.
            addButton(claimX(), rewardTop() + 20, 56, 17, "Claim", () ->
                    KaisenNetwork.sendToServer(new C2SMissionAction(
                            C2SMissionAction.Kind.CLAIM_TIER, "", sel.tier(), data.section)));
        }
    }

    // -- level editor ---------------------------------------------------

    private int editLabelX() { return inner() + 10; }
    private int editCtrlX() { return inner() + 74; }

    /**
     * Reads the selected field when clicked rather than a captured level. The reward kind travels
     * in the string slot that claims use for a mission type.
     */
    private void sendReward(String kind, String id, int amount) {
        KaisenNetwork.sendToServer(new C2SMissionAction(
                C2SMissionAction.Kind.ADMIN_SET_REWARD, kind, selected, data.section,
                id, amount));
    }

    /**
     * The curve field name goes in the string slot and the new value in the int slot that tier
     * claims use for the level number.
     */
    private void sendCurve(String field, int value) {
        KaisenNetwork.sendToServer(new C2SMissionAction(
                C2SMissionAction.Kind.ADMIN_SET_CURVE, field, value, data.section));
    }

    /** Curve/reward toggle, the reward kind cycler, the parameter arrows, and the id/command entry. */
    private void buildEditor(MissionPayload.Tier sel) {
        int ry = rewardTop();
        // Curve toggle sits at the panel's right edge.
        addButton(claimX(), ry + 6, 56, 15, curveMode ? "Rewards" : "Curve",
                () -> { curveMode = !curveMode; m_232761_(); });

        // The Curve/Rewards toggle is added before this branch, so it stays available in both
        // sub-views.
        if (curveMode) { buildCurveEditor(ry); return; }
        if (sel == null) return;

        // Unknown kinds map to index 0, so the arrows then step from COINS.
        int kindIndex = kindIndex(sel.kind());

        // Reward kind cycler.
        int cx = editCtrlX();
        int y = ry + 24;
        addButton(cx, y, 14, 15, "<", () -> {
            // floorMod wraps around: from COINS (0), the left arrow gives index 5, COMMAND.
            // Changing kind sends that kind's default id and amount, dropping the old ones.
            String next = KINDS[Math.floorMod(kindIndex - 1, KINDS.length)];
            sendReward(next, defaultIdFor(next), defaultAmountFor(next));
        });
        // Placed at cx + EDIT_VALUE_W + 4 = cx + 100, exactly where the value box drawn from cx +
        // 16 with width 84 ends.
        addButton(cx + EDIT_VALUE_W + 4, y, 14, 15, ">", () -> {
            String next = KINDS[Math.floorMod(kindIndex + 1, KINDS.length)];
            sendReward(next, defaultIdFor(next), defaultAmountFor(next));
        });

        // Reward parameter: stepper for amount kinds, picker for option kinds.
        int vy = ry + 44;
        switch (sel.kind()) {
            case "COINS", "REROLL", "ITEM" -> {
                // COINS step by 10, REROLL and ITEM by 1. Minus stops at 0, and plus has no upper
                // limit here. Both send values computed from sel at build time, which refresh
                // after the server's next payload.
                int step = sel.kind().equals("COINS") ? 10 : 1;
                addButton(cx, vy, 14, 15, "-", () ->
                        sendReward(sel.kind(), sel.rewardId(), Math.max(0, sel.amount() - step)));
                addButton(cx + EDIT_VALUE_W + 4, vy, 14, 15, "+", () ->
                        sendReward(sel.kind(), sel.rewardId(), sel.amount() + step));
            }
            case "CARD", "SONG" -> {
                List<MissionPayload.Option> opts = optionsFor(sel.kind());
                // Without installed options no picker is added, and renderEditor shows "none
                // installed".
                if (!opts.isEmpty()) {
                    // An id not in the list counts as index 0. With 3 options at index 0, the left
                    // arrow picks index 2 and the right arrow index 1; amount is sent as 0 for
                    // these kinds.
                    int at = indexOfOption(opts, sel.rewardId());
                    addButton(cx, vy, 14, 15, "<", () ->
                            sendReward(sel.kind(), opts.get(Math.floorMod(at - 1, opts.size())).id(), 0));
                    addButton(cx + EDIT_VALUE_W + 4, vy, 14, 15, ">", () ->
                            sendReward(sel.kind(), opts.get(Math.floorMod(at + 1, opts.size())).id(), 0));
                }
            }
            default -> {}
        }

        // Id/command entry row, ITEM and COMMAND only.
        if (sel.kind().equals("ITEM") || sel.kind().equals("COMMAND")) {
            int by = ry + 64;
            // Spans from the label column to 12 pixels short of the Set button in the claim
            // column.
            idBox = new EditBox(f_96547_, editLabelX(), by, claimX() - editLabelX() - 12, 15,
                    Component.m_237113_(sel.kind().equals("ITEM") ? "item id" : "command"));
            idBox.m_94199_(150);
            idBox.m_94144_(sel.rewardId());
            m_142416_(idBox);
            // The box text is read and trimmed at click time; the current amount is sent
            // unchanged.
            addButton(claimX(), by, 56, 15, "Set", () ->
                    sendReward(sel.kind(), idBox.m_94155_().trim(), sel.amount()));
        } else {
            // Cleared so a box built for an earlier ITEM or COMMAND level is not kept after
            // switching to another kind.
            idBox = null;
        }
    }

    private void buildCurveEditor(int ry) {
        int cx = editCtrlX();
        // The four arrays are parallel, and their order must match the labels and values in
        // renderEditor's curve branch. Rows are 18 pixels apart. Minus clamps at 0, plus is
        // unbounded, and both start from the value captured at build time.
        String[] fields = {"baseCost", "costStep", "duelPlayed", "duelWon"};
        int[] values = {data.baseCost, data.costStep, data.xpDuelPlayed, data.xpDuelWon};
        int[] steps = {10, 1, 5, 5};
        for (int i = 0; i < fields.length; i++) {
            int y = ry + 24 + i * 18;
            String field = fields[i];
            int value = values[i];
            int step = steps[i];
            addButton(cx, y, 14, 14, "-", () -> sendCurve(field, Math.max(0, value - step)));
            addButton(cx + EDIT_VALUE_W + 4, y, 14, 14, "+", () -> sendCurve(field, value + step));
        }
    }

    private int kindIndex(String kind) {
        for (int i = 0; i < KINDS.length; i++) if (KINDS[i].equals(kind)) return i;
        // Unknown kinds fall back to COINS.
        return 0;
    }

    private List<MissionPayload.Option> optionsFor(String kind) {
        // Every kind other than CARD gets the song list; callers pass only CARD or SONG.
        return kind.equals("CARD") ? data.cardOptions : data.songOptions;
    }

    private int indexOfOption(List<MissionPayload.Option> opts, String id) {
        for (int i = 0; i < opts.size(); i++) if (opts.get(i).id().equals(id)) return i;
        // A missing id falls back to the first option, matching what the picker treats as current.
        return 0;
    }

    private String defaultIdFor(String kind) {
        List<MissionPayload.Option> opts = kind.equals("CARD") ? data.cardOptions
                : kind.equals("SONG") ? data.songOptions : List.of();
        // The first installed option, or an empty id for kinds without an option list or with none
        // installed.
        return opts.isEmpty() ? "" : opts.get(0).id();
    }

    private int defaultAmountFor(String kind) {
        return switch (kind) {
            case "COINS" -> 100;
            case "REROLL", "ITEM" -> 1;
            // Gives COINS 100 and REROLL and ITEM 1; every other kind gets 0.
            default -> 0; // CARD/SONG carry an id, COMMAND is entered via the box
        };
    }

    // -- render ---------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Paired with endAnim at the end; the section views are drawn between them, before
        // super.m_88315_.
        beginAnim(g);

        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, HEADER_H);

        String title = isPass() ? "Kaisen Pass"
                : (adminView ? "Mission Admin" : "Objectives");
        text(g, title, panelLeft + 12, panelTop + 10, GOLD);

        // Coin pill.
        String coins = data.coins + "c";
        int pillW = f_96547_.m_92895_(sc(coins)) + 16;
        // For admins the corner button takes the right edge, so the pill ends 8 pixels left of
        // claimX(); otherwise the pill ends on the inner right edge.
        int pillX = data.admin ? claimX() - 8 - pillW : claimX() + 56 - pillW;
        roundedFill(g, pillX, panelTop + 8, pillW, 14, 0x33000000);
        roundedBorder(g, pillX, panelTop + 8, pillW, 14, GOLD_DIM);
        text(g, coins, pillX + 8, panelTop + 11, GOLD_HOT);

        // Same three-way choice as m_7856_, so the drawn view matches the buttons that were built.
        if (isPass())        renderPass(g, mouseX, mouseY);
        else if (adminView)  renderAdmin(g);
        else                 renderObjectives(g);

        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    // -- objectives view ------------------------------------------------

    private void renderObjectives(GuiGraphics g) {
        int x = inner();
        List<MissionPayload.Row> rows = ordered();
        // With no rows at all, neither lane label is drawn, only this notice.
        if (rows.isEmpty()) {
            text(g, "No objectives yet. A fresh set rolls in at midnight.", x, bodyTop() + 20, SUBTLE);
            return;
        }

        // The Daily label is drawn whenever any row exists, at bodyTop(). Rows start 12 lower, and
        // the Weekly label sits 2 below the row slot, shifting rows by 14, mirroring
        // buildObjectives.
        int y = bodyTop();
        sectionLabel(g, x, y, "Daily", "resets at midnight");
        y += 12;
        boolean weeklyHeaderDone = false;
        for (MissionPayload.Row r : rows) {
            if (r.weekly() && !weeklyHeaderDone) {
                weeklyHeaderDone = true;
                sectionLabel(g, x, y + 2, "Weekly", data.seasonDaysLeft + " days left in season");
                y += 14;
            }
            drawObjective(g, x, y, innerW(), r);
            y += ROW_H + ROW_GAP;
        }
    }

    /** A lane divider: gold label, a faint rule to fill the gap, a quiet note. */
    private void sectionLabel(GuiGraphics g, int x, int y, String label, String note) {
        text(g, label, x, y, GOLD);
        int labelW = f_96547_.m_92895_(sc(label));
        int noteW = f_96547_.m_92895_(sc(note));
        // The note is right-aligned to the inner width; the faint rule fills only the space left
        // between label and note, with 6 pixels of clearance each side.
        int noteX = x + innerW() - noteW;
        text(g, note, noteX, y, SUBTLE);
        int ruleFrom = x + labelW + 6;
        int ruleTo = noteX - 6;
        // When label and note overlap or nearly touch, the rule is skipped rather than drawn
        // backwards.
        if (ruleTo > ruleFrom) {
            g.m_280509_(ruleFrom, y + 3, ruleTo, y + 4, 0x28C9A85C);
        }
    }

    private void drawObjective(GuiGraphics g, int x, int y, int w, MissionPayload.Row r) {
        boolean ready = r.ready();
        // Accent colour for the 2-pixel strip on the row's left edge: dim gold when claimed, green
        // when ready, gold otherwise.
        int accent = r.claimed() ? GOLD_DIM : (ready ? GREEN : GOLD);
        roundedFill(g, x, y, w, ROW_H, r.claimed() ? 0x0EFFFFFF : CARD);
        roundedBorder(g, x, y, w, ROW_H, ready ? 0x6693C98E : 0x33C9A85C);
        g.m_280509_(x + 1, y + 3, x + 3, y + ROW_H - 3, accent);

        int tx = x + 10;
        // Reward text first and its left edge fences the label, so a long
        // label can never reach under the payout.
        String pay = "+" + r.xp() + "xp   +" + r.coins() + "c";
        int payW = f_96547_.m_92895_(sc(pay));
        // The payout's right edge sits 12 pixels left of the claim column, and the label is cut
        // with fit so it ends 8 pixels before the payout.
        int payX = claimX() - 12 - payW;
        text(g, pay, payX, y + 5, r.claimed() ? GOLD_DIM : GOLD);

        text(g, fit(r.text(), payX - tx - 8), tx, y + 5,
                r.claimed() ? SUBTLE : TEXT);

        // Claimed rows show a note in place of the progress line.
        if (r.claimed()) {
            text(g, "claimed", tx, y + 17, SUBTLE);
            return;
        }

        // Progress bar and count on the second line, kept clear of Claim.
        String count = r.progress() + " / " + r.target();
        int countW = f_96547_.m_92895_(sc(count));
        // A ready row has a Claim button in the claim column, so its bar must stop before payX.
        // The result is clamped to 20..170: a barMax of 250 draws 170, and a barMax of 5 still
        // draws 20.
        int barMax = (ready ? payX : claimX() - 12) - countW - 8 - tx;
        int barW = Math.max(20, Math.min(170, barMax));
        g.m_280509_(tx, y + 18, tx + barW, y + 23, 0x44000000);
        // A target of 0 or less shows a full bar, and progress is capped at 1: progress 3 of 4 on
        // a 170-wide bar fills 127 pixels.
        int filled = r.target() <= 0 ? barW
                : (int) (barW * Math.min(1f, (float) r.progress() / r.target()));
        // Two-tone fill: a lighter top band over the main strip.
        g.m_280509_(tx, y + 18, tx + filled, y + 20, ready ? 0xFFB6E0B0 : GOLD_HOT);
        g.m_280509_(tx, y + 20, tx + filled, y + 23, ready ? GREEN : GOLD);
        text(g, count, tx + barW + 8, y + 17, ready ? GREEN : SUBTLE);
    }

    // -- Kaisen Pass view -----------------------------------------------

    private void renderPass(GuiGraphics g, int mouseX, int mouseY) {
        int x = inner();
        int cw = innerW();
        int plateY = bodyTop();

        // State band: current level on the left, the season state and level
        // bar beside it.
        int plateW = 52;
        int plateH = 34;
        roundedFill(g, x, plateY, plateW, plateH, 0x33000000);
        roundedBorder(g, x, plateY, plateW, plateH, GOLD);
        String lvl = String.valueOf(data.passTier);
        // The level number is drawn at double scale and centred in the 52-wide plate.
        bigText(g, lvl, x + plateW / 2 - bigWidth(lvl, 2.0f) / 2, plateY + 5, 2.0f, GOLD_HOT);
        centerText(g, "level", x + plateW / 2, plateY + 24, SUBTLE);

        int ix = x + plateW + 12;
        // The season column starts 12 pixels right of the plate; at an inner width of 376 it is
        // 312 wide.
        int iw = cw - plateW - 12;
        text(g, data.seasonName, ix, plateY + 2, TEXT);
        String left = data.seasonDaysLeft + " days left";
        text(g, left, ix + iw - f_96547_.m_92895_(sc(left)), plateY + 2, SUBTLE);

        int barY = plateY + 16;
        g.m_280509_(ix, barY, ix + iw, barY + 7, 0x44000000);
        // A tierCost of 0 or less marks the track as finished: the bar is full and the text reads
        // "track complete".
        boolean maxed = data.tierCost <= 0;
        // Example: 150 of 400 xp on a 312-wide bar fills 117 pixels; any excess over the cost is
        // capped at full.
        int filled = maxed ? iw
                : (int) (iw * Math.min(1f, (float) data.intoTier / data.tierCost));
        g.m_280509_(ix, barY, ix + filled, barY + 3, GOLD_HOT);
        g.m_280509_(ix, barY + 3, ix + filled, barY + 7, GOLD);
        String xpLine = maxed ? "track complete"
                : data.intoTier + " / " + data.tierCost + " xp to level " + (data.passTier + 1);
        text(g, fit(xpLine, iw), ix, barY + 11, SUBTLE);

        // Path rail: level cards along a track line, arrows stepping by a page.
        int visible = visibleCards();
        int railY = railTop();
        int startX = x + 18;
        // The track line runs under exactly the visible card slots: visible * 37 - 3 pixels,
        // centred on the card height.
        g.m_280509_(startX, railY + CARD_H / 2 - 1, startX + visible * (CARD_W + CARD_GAP) - CARD_GAP,
                railY + CARD_H / 2, 0x30C9A85C);
        for (int i = 0; i < visible; i++) {
            int index = trackScroll + i;
            // Near the end of the list fewer cards than visible are drawn.
            if (index >= data.tiers.size()) break;
            drawLevelCard(g, startX + i * (CARD_W + CARD_GAP), railY,
                    data.tiers.get(index), mouseX, mouseY);
        }

        // Focused-level panel.
        int ry = rewardTop();
        // The panel runs down to 12 pixels above the panel bottom.
        int rh = panelTop + panelHeight - 12 - ry;
        MissionPayload.Tier sel = tier(selected);
        roundedFill(g, x, ry, cw, rh, CARD);
        boolean claimable = sel != null && sel.earned() && !sel.claimed();
        roundedBorder(g, x, ry, cw, rh, claimable ? GOLD : 0x33C9A85C);

        if (editMode && data.admin) {
            renderEditor(g, x, cw, ry, sel);
            return;
        }
        if (sel == null) {
            text(g, "Pick a level to see what it holds.", x + 10, ry + 10, SUBTLE);
            return;
        }

        String head = "Level " + sel.tier();
        text(g, head, x + 10, ry + 7, GOLD);
        // The state word comes from the same earned and claimed flags that decide whether Claim is
        // built.
        String state = sel.claimed() ? "collected" : sel.earned() ? "ready to collect" : "locked";
        text(g, state, x + 10 + f_96547_.m_92895_(sc(head)) + 8, ry + 7,
                sel.claimed() ? SUBTLE : sel.earned() ? GREEN : GOLD_DIM);
        // The label stops 12 pixels short of the claim column, where the Claim button is placed.
        text(g, fit(sel.label(), claimX() - 12 - (x + 10)), x + 10, ry + 21,
                sel.claimed() ? SUBTLE : sel.earned() ? GOLD_HOT : TEXT);
    }

    /** Reward editor for the focused level, or curve editor when toggled. */
    private void renderEditor(GuiGraphics g, int x, int cw, int ry, MissionPayload.Tier sel) {
        int lx = editLabelX();
        int cx = editCtrlX();

        if (curveMode) {
            text(g, "Pass curve", lx, ry + 8, GOLD);
            String[] labels = {"Level cost", "Cost step", "Duel played", "Duel won"};
            int[] values = {data.baseCost, data.costStep, data.xpDuelPlayed, data.xpDuelWon};
            for (int i = 0; i < labels.length; i++) {
                int y = ry + 24 + i * 18;
                text(g, labels[i], lx, y + 3, SUBTLE);
                // The box spans cx + 16 to cx + 100, between the step arrows built in
                // buildCurveEditor.
                valueBox(g, cx + 16, y, EDIT_VALUE_W - 12, 14, String.valueOf(values[i]));
            }
            String note = "level cost + step per level";
            text(g, note, x + cw - f_96547_.m_92895_(sc(note)) - 10, ry + 8, GOLD_DIM);
            return;
        }

        if (sel == null) {
            text(g, "Pick a level on the rail to edit it.", lx, ry + 10, SUBTLE);
            return;
        }

        text(g, "Editing level " + sel.tier(), lx, ry + 8, GOLD);

        // Reward kind cycler: the value box between the arrows reads a label,
        // never a raw id.
        text(g, "Reward", lx, ry + 27, SUBTLE);
        valueBox(g, cx + 16, ry + 24, EDIT_VALUE_W - 12, 15, kindName(sel.kind()));

        switch (sel.kind()) {
            case "COINS", "REROLL", "ITEM" -> {
                text(g, sel.kind().equals("ITEM") ? "Count" : "Amount",
                        lx, ry + 47, SUBTLE);
                valueBox(g, cx + 16, ry + 44, EDIT_VALUE_W - 12, 15, String.valueOf(sel.amount()));
            }
            case "CARD", "SONG" -> {
                text(g, sel.kind().equals("CARD") ? "Background" : "Song",
                        lx, ry + 47, SUBTLE);
                List<MissionPayload.Option> opts = optionsFor(sel.kind());
                String name = opts.isEmpty() ? "none installed"
                        : opts.get(indexOfOption(opts, sel.rewardId())).name();
                valueBox(g, cx + 16, ry + 44, EDIT_VALUE_W - 12, 15, name);
            }
            default -> {}
        }

        // COMMAND has no amount row, so its hint takes that row's place above the entry box.
        if (sel.kind().equals("COMMAND")) {
            String hint = "{player} is replaced with the name";
            text(g, hint, lx, ry + 47, GOLD_DIM);
        }
    }

    /** A value readout between the step arrows, centred. */
    private void valueBox(GuiGraphics g, int x, int y, int w, int h, String value) {
        roundedFill(g, x, y, w, h, 0x33000000);
        roundedBorder(g, x, y, w, h, GOLD_DIM);
        String t = fit(value, w - 8);
        // Text is cut to the box width minus 8 and centred; y + (h - 8) / 2 centres an 8-pixel
        // line in the box height.
        g.m_280056_(f_96547_, t, x + w / 2 - f_96547_.m_92895_(t) / 2, y + (h - 8) / 2, TEXT, false);
    }

    private static String kindName(String kind) {
        return switch (kind) {
            case "COINS" -> "Coins";
            case "CARD" -> "Card background";
            case "SONG" -> "Victory song";
            case "REROLL" -> "Technique reroll";
            case "ITEM" -> "Item";
            case "COMMAND" -> "Command";
            // Unknown kinds are shown by their raw name.
            default -> kind;
        };
    }

    /** One level on the rail. Hierarchy: level number, then the reward token
     * on the card, then the full label only in the focused panel below. */
    private void drawLevelCard(GuiGraphics g, int x, int y, MissionPayload.Tier t,
                               int mouseX, int mouseY) {
        // The hover test uses the card's unraised bounds, even though a selected card is drawn 3
        // pixels taller above and below.
        boolean hot = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
        // Compares level numbers, so the highlight follows the focused level however the rail
        // scrolls.
        boolean isSel = selected == t.tier();
        boolean claimable = t.earned() && !t.claimed();
        int cy = isSel ? y - 3 : y;
        int ch = isSel ? CARD_H + 6 : CARD_H;

        int fill = t.claimed() ? 0x14FFFFFF
                : t.earned() ? 0xFF241E14 : BTN_OFF;
        roundedFill(g, x, cy, CARD_W, ch, fill);

        // Border priority is selected, then hovered, then earned. A claimable card that is not
        // selected pulses instead, even while hovered.
        int border = isSel ? GOLD_HOT : hot ? GOLD : t.earned() ? GOLD_DIM : 0x40000000;
        if (claimable && !isSel) {
            // The sine of Util.m_137550_() / 420 is mapped into 0..1, so a full pulse spans
            // 2π·420, about 2639 of that value's units.
            float k = (float) ((Math.sin(Util.m_137550_() / 420.0) + 1.0) / 2.0);
            border = lerpColor(GOLD_DIM, GOLD_HOT, k);
        }
        roundedBorder(g, x, cy, CARD_W, ch, border);

        String num = String.valueOf(t.tier());
        centerText(g, num, x + CARD_W / 2, cy + 6, t.earned() ? TEXT : SUBTLE);

        // Divider, then the reward token, coloured by claim state.
        g.m_280509_(x + 6, cy + 17, x + CARD_W - 6, cy + 18, 0x22FFFFFF);
        // The token is cut to 28 pixels, the card width minus 6.
        String tok = fit(t.shortLabel(), CARD_W - 6);
        g.m_280056_(f_96547_, tok, x + CARD_W / 2 - f_96547_.m_92895_(tok) / 2, cy + 23,
                t.claimed() ? SUBTLE : t.earned() ? GOLD_HOT : GOLD_DIM, false);

        // State bar pinned to the card's bottom edge.
        int py = cy + ch - 10;
        if (t.claimed()) {
            g.m_280509_(x + 12, py, x + CARD_W - 12, py + 2, GOLD_DIM);
        } else if (t.earned()) {
            g.m_280509_(x + 10, py, x + CARD_W - 10, py + 3, GREEN);
        }
    }

    // -- admin toggles view ---------------------------------------------

    private void renderAdmin(GuiGraphics g) {
        int x = inner();
        text(g, fit("Templates switched off are never rolled again.", innerW()), x, bodyTop(), SUBTLE);

        // Rows rounded up, so 5 toggles make 3 rows. The divider lands at bodyTop() + 80, below
        // the last button row, which spans +54 to +71.
        int rows = (data.toggles.size() + 1) / 2;
        int y = bodyTop() + 20 + rows * 20;
        g.m_280509_(x, y, x + innerW(), y + 1, 0x28C9A85C);

        String season = "Season: " + data.seasonName + "   " + data.seasonDaysLeft + " days left";
        text(g, fit(season, innerW()), x, y + 8, TEXT);
        String cmd = "/missionadmin season / coins";
        text(g, cmd, x + innerW() - f_96547_.m_92895_(sc(cmd)), y + 20, GOLD_DIM);
    }

    // -- input ----------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get the click first. The card hit test repeats renderPass's geometry and widens
        // the band 3 pixels above and below to cover a raised selected card.
        if (super.m_6375_(mx, my, button)) return true;
        if (isPass()) {
            int visible = visibleCards();
            int railY = railTop();
            int startX = inner() + 18;
            for (int i = 0; i < visible; i++) {
                int index = trackScroll + i;
                if (index >= data.tiers.size()) break;
                int cx = startX + i * (CARD_W + CARD_GAP);
                if (mx >= cx && mx < cx + CARD_W
                        && my >= railY - 3 && my < railY + CARD_H + 3) {
                    // Stores the level number, not the list index, matching what tier() and
                    // drawLevelCard look up.
                    selected = data.tiers.get(index).tier();
                    m_232761_();
                    return true;
                }
            }
        }
        // Clicks on empty space, and clicks outside the Pass, are not consumed.
        return false;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (isPass()) {
            int max = Math.max(0, data.tiers.size() - visibleCards());
            // Each wheel notch moves two cards whatever the delta's size; positive delta scrolls
            // toward earlier levels. From scroll 5, one notch up gives 3, clamped to the last full
            // page.
            trackScroll = Math.max(0, Math.min(max, trackScroll - (int) Math.signum(delta) * 2));
            m_232761_();
            // On the Pass the wheel is consumed even at either end, so super never sees it there.
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    // -- helpers --------------------------------------------------------

    private MissionPayload.Tier tier(int level) {
        // A search by level number; negative values, including the -1 that means no focus, return
        // null without scanning.
        if (level < 0) return null;
        for (MissionPayload.Tier t : data.tiers) if (t.tier() == level) return t;
        return null;
    }

    private List<MissionPayload.Row> ordered() {
        // A stable split: all daily rows, then all weekly rows, each in payload order. Both the
        // builder and the renderer rely on this to place the Weekly label once.
        List<MissionPayload.Row> out = new ArrayList<>();
        for (MissionPayload.Row r : data.rows) if (!r.weekly()) out.add(r);
        for (MissionPayload.Row r : data.rows) if (r.weekly()) out.add(r);
        return out;
    }
}
