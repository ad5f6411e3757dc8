/*
 * Client screen that shows the player's duel state from a DuelPayload sent by the server, and
 * sends C2SDuelAction packets back when buttons, Challenge pills or list rows are clicked. A Tab
 * value picks one of five views. m_7856_ adds that view's widgets, and m_88315_ draws that view's
 * content. count(), visibleRows() and maxScroll() bound one shared scroll offset, which m_6050_
 * changes and both drawing and click handling read. The render methods and m_6375_ work out the
 * same row geometry from listTop(), ROW_H and the pill position, so a click maps to the row that
 * was drawn. updateData swaps in a whole new payload; the screen never writes to the payload's
 * fields.
 */
package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.privomex.kaisengrades.network.C2SDuelAction;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.DuelPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class DuelsScreen extends KaisenScreen {

    private static final int PANEL_W = 440;
    private static final int PANEL_H = 300;
    /**
     * Content starts this far below panelTop, clearing the 28-pixel header drawn in m_88315_.
     */
    private static final int CONTENT_OFF = 38;
    /**
     * Row pitch. Row backgrounds are ROW_H - 2 tall, so a 2-pixel gap is left between rows, and
     * the hover and click tests leave that gap out as well.
     */
    private static final int ROW_H = 24;
    /**
     * The pill width and height are shared by renderPlayers and m_6375_, so the drawn Challenge
     * pill and its click area match.
     */
    private static final int CHALLENGE_W = 64;
    private static final int PILL_H = 18;

    private enum Tab { STATUS, PLAYERS, QUEUE, TOP, TOURNEY }

    /**
     * Every view reads this payload, and updateData replaces it as a whole.
     */
    private DuelPayload data;
    private Tab tab = Tab.STATUS;
    /**
     * Index of the first visible row in the current tab's list, kept within 0..maxScroll()
     * wherever it is set or drawn.
     */
    private int scroll = 0;
    /**
     * Inside the Tourney tab, this shows finished tournaments instead of the current one, which
     * also changes which list count() measures.
     */
    private boolean tourneyPast = false;
    /**
     * Survives widget rebuilds because buildSearchBox seeds the new box from it. switchTab clears
     * it whenever the Players tab is left.
     */
    private String playerSearch = "";
    private EditBox searchBox;

    public DuelsScreen(DuelPayload data) {
        super(Component.m_237113_("Duels"));
        this.data = data;
    }

    /**
     * m_232761_ is only called once f_96541_ is non-null. In every case, scroll is clamped again
     * on the next m_7856_ or draw, because the new lists may be shorter.
     */
    public void updateData(DuelPayload payload) {
        this.data = payload;
        if (f_96541_ != null) m_232761_();
    }

    /**
     * The list starts below each tab's own controls. Players leaves room for the 16-pixel search
     * box, Queue for its button row, and Tourney for the title line plus the buttons placed 16
     * pixels down.
     */
    private int listTop() {
        return switch (tab) {
            case PLAYERS -> panelTop + CONTENT_OFF + 22;
            case QUEUE -> panelTop + CONTENT_OFF + 26;
            case TOURNEY -> panelTop + CONTENT_OFF + 40;
            default -> panelTop + CONTENT_OFF;
        };
    }

    private int regionBottom() {
        return panelTop + panelHeight - 30;
    }

    /**
     * For example, if panelHeight is 300 on the Players tab, the region runs from panelTop+60 to
     * panelTop+270. That gives 210 / 24 = 8 whole rows, and the floor of 1 keeps the loops and
     * scrollbars working on a tiny panel.
     */
    private int visibleRows() {
        return Math.max(1, (regionBottom() - listTop()) / ROW_H);
    }

    /**
     * The filter is a case-insensitive substring match using Locale.ROOT. An empty query returns
     * data.players itself, and it is recomputed on each call from count, render and click
     * handling.
     */
    private List<DuelPayload.PlayerEntry> filteredPlayers() {
        if (playerSearch.isEmpty()) return data.players;
        String q = playerSearch.toLowerCase(Locale.ROOT);
        List<DuelPayload.PlayerEntry> out = new ArrayList<>();
        for (DuelPayload.PlayerEntry e : data.players) {
            if (e.name.toLowerCase(Locale.ROOT).contains(q)) out.add(e);
        }
        return out;
    }

    /**
     * Only the exact text SIGNUPS counts as the signup phase. Any other status, null included, is
     * treated as a bracket phase.
     */
    private boolean tourneySignups() { return "SIGNUPS".equals(data.tournamentStatus); }

    /**
     * The Tourney case picks its list exactly as renderTourney does (past, then signups, then
     * matches), so the scroll limit always matches the rows being drawn.
     */
    private int count() {
        return switch (tab) {
            case PLAYERS -> filteredPlayers().size();
            case QUEUE -> data.queue.size();
            case TOP -> data.leaderboard.size();
            case TOURNEY -> tourneyPast ? data.pastTournaments.size()
                    : data.hasTournament ? (tourneySignups() ? data.tournParticipants.size() : data.tournMatches.size()) : 0;
            default -> 0;
        };
    }

    /**
     * For example, with 20 filtered players and 8 visible rows this gives 12, so the last scroll
     * position shows rows 12 to 19.
     */
    private int maxScroll() {
        return Math.max(0, count() - visibleRows());
    }

    /**
     * Challenging needs both sides to be free: the viewer is not dueling and has no outgoing
     * challenge, and the target is not dueling. The same test greys out the pill and blocks its
     * click.
     */
    private boolean canChallenge(DuelPayload.PlayerEntry e) {
        return !data.inDuel && !data.hasOutgoing && !e.inDuel;
    }

    /**
     * Clamps scroll first, then lays out a bottom row of tab buttons, a Close button and the nav
     * bar, followed by the active tab's own widgets. The Top tab adds none.
     */
    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        // The payload may have shrunk since the last layout, so an old offset could point past the
        // end of the list.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        // The tab row sits 24 pixels above the panel bottom, and regionBottom() stops lists 30
        // above it, so rows never overlap the tabs. Each tab button is placed 2 pixels after the
        // previous one's width.
        int tabY = panelTop + panelHeight - 24;
        int tx = panelLeft + 8;
        addButton(tx, tabY, 50, 18, "Status", () -> switchTab(Tab.STATUS)).selected(tab == Tab.STATUS); tx += 52;
        addButton(tx, tabY, 56, 18, "Players", () -> switchTab(Tab.PLAYERS)).selected(tab == Tab.PLAYERS); tx += 58;
        addButton(tx, tabY, 50, 18, "Queue", () -> switchTab(Tab.QUEUE)).selected(tab == Tab.QUEUE); tx += 52;
        addButton(tx, tabY, 42, 18, "Top", () -> switchTab(Tab.TOP)).selected(tab == Tab.TOP); tx += 44;
        addButton(tx, tabY, 64, 18, "Tourney", () -> switchTab(Tab.TOURNEY)).selected(tab == Tab.TOURNEY);
        addButton(panelLeft + panelWidth - 50, tabY, 42, 18, "Close", this::m_7379_);

        addNavBar(C2SOpenMenu.Target.DUELS);

        switch (tab) {
            case STATUS -> buildStatusButtons();
            case QUEUE -> buildQueueButton();
            case PLAYERS -> buildSearchBox();
            case TOURNEY -> buildTourneyButtons();
            default -> { }
        }
    }

    private void buildSearchBox() {
        searchBox = new EditBox(f_96547_, panelLeft + 12, panelTop + CONTENT_OFF, panelWidth - 24, 16, Component.m_237113_("Search"));
        searchBox.m_94199_(16);
        searchBox.m_257771_(Component.m_237113_(sc("search players…")));
        searchBox.m_94144_(playerSearch);
        searchBox.m_94182_(true);
        // Scroll resets only when the text really differs from playerSearch, so the newly filtered
        // list always starts from its first match.
        searchBox.m_94151_(s -> { if (!s.equals(playerSearch)) { playerSearch = s; scroll = 0; } });
        m_142416_(searchBox);
    }

    /**
     * The duel action buttons sit at sy+34, just under the 28-tall duel card that renderStatus
     * draws at sy. The queue button at sy+104 sits under the queue card at sy+70.
     */
    private void buildStatusButtons() {
        int bx = panelLeft + 14;
        int sy = panelTop + CONTENT_OFF;
        // The precedence (in duel, then incoming, then outgoing) matches renderStatus, so the
        // buttons always fit the card shown. With none of these there is no action button.
        if (data.inDuel) {
            addButton(bx, sy + 34, 100, 18, "Forfeit", () -> send(C2SDuelAction.Type.FORFEIT));
        } else if (data.hasIncoming) {
            addButton(bx, sy + 34, 90, 18, "Accept", () -> send(C2SDuelAction.Type.ACCEPT));
            addButton(bx + 96, sy + 34, 90, 18, "Decline", () -> send(C2SDuelAction.Type.DECLINE));
        } else if (data.hasOutgoing) {
            addButton(bx, sy + 34, 130, 18, "Cancel Challenge", () -> send(C2SDuelAction.Type.CANCEL));
        }
        int qy = sy + 104;
        if (data.inQueue) {
            addButton(bx, qy, 100, 18, "Leave Queue", () -> send(C2SDuelAction.Type.LEAVE_QUEUE));
        } else {
            KaisenButton join = addButton(bx, qy, 100, 18, "Join Queue", () -> send(C2SDuelAction.Type.JOIN_QUEUE));
            // Join is enabled only when an arena is ready and the player has no duel and no
            // pending challenge in either direction.
            join.f_93623_ = data.arenaReady && !data.inDuel && !data.hasOutgoing && !data.hasIncoming;
        }
    }

    private void buildQueueButton() {
        int bx = panelLeft + 14;
        int by = panelTop + CONTENT_OFF;
        if (data.inQueue) {
            addButton(bx, by, 100, 18, "Leave Queue", () -> send(C2SDuelAction.Type.LEAVE_QUEUE));
        } else {
            // Same enable rule as on the Status tab. renderQueue prints its summary at
            // panelLeft+124, to the right of this 100-wide button.
            KaisenButton join = addButton(bx, by, 100, 18, "Join Queue", () -> send(C2SDuelAction.Type.JOIN_QUEUE));
            join.f_93623_ = data.arenaReady && !data.inDuel && !data.hasOutgoing && !data.hasIncoming;
        }
    }

    private void buildTourneyButtons() {
        int bx = panelLeft + 14;
        int by = panelTop + CONTENT_OFF + 16;
        // The past view offers only Back, which clears the flag and resets scroll before calling
        // m_232761_, just like Past does in reverse.
        if (tourneyPast) {
            addButton(bx, by, 90, 18, "Back", () -> { tourneyPast = false; scroll = 0; m_232761_(); });
            return;
        }
        addButton(panelLeft + panelWidth - 14 - 96, by, 96, 18, "Past", () -> { tourneyPast = true; scroll = 0; m_232761_(); });
        // With no tournament, only the Past button exists.
        if (!data.hasTournament) return;
        // During signups, Join and Leave toggle on inTournament. Start and Cancel appear only for
        // operators. While RUNNING, operators get only Cancel, and any other status adds no
        // buttons.
        if (tourneySignups()) {
            if (data.inTournament) addButton(bx, by, 90, 18, "Leave", () -> send(C2SDuelAction.Type.TOURNEY_LEAVE));
            else addButton(bx, by, 90, 18, "Join", () -> send(C2SDuelAction.Type.TOURNEY_JOIN));
            if (data.isOp) {
                addButton(bx + 96, by, 80, 18, "Start", () -> send(C2SDuelAction.Type.TOURNEY_START));
                addButton(bx + 180, by, 80, 18, "Cancel", () -> send(C2SDuelAction.Type.TOURNEY_CANCEL));
            }
        } else if ("RUNNING".equals(data.tournamentStatus) && data.isOp) {
            addButton(bx, by, 90, 18, "Cancel", () -> send(C2SDuelAction.Type.TOURNEY_CANCEL));
        }
    }

    /**
     * Resets scroll and clears view state that belongs to other tabs, so returning to Players or
     * Tourney starts unfiltered and on the current tournament. The fields are set before m_232761_
     * is called.
     */
    private void switchTab(Tab next) {
        tab = next;
        scroll = 0;
        if (next != Tab.PLAYERS) playerSearch = "";
        if (next != Tab.TOURNEY) tourneyPast = false;
        m_232761_();
    }

    /**
     * Sends an action with no target. Challenge and profile requests instead use the two-argument
     * constructor with a uuid in m_6375_.
     */
    private void send(C2SDuelAction.Type type) {
        KaisenNetwork.sendToServer(new C2SDuelAction(type));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Duels", panelLeft + 12, panelTop + 9, GOLD);

        // Clamped again on every frame because updateData can shorten the lists between layouts.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        switch (tab) {
            case STATUS -> renderStatus(g);
            case PLAYERS -> renderPlayers(g, mouseX, mouseY);
            case QUEUE -> renderQueue(g);
            case TOP -> renderTop(g, mouseX, mouseY);
            case TOURNEY -> renderTourney(g);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    /**
     * Three cards are stacked 70 pixels apart. The record card adds a streak line at ry+32, and
     * the arena summary line sits at ry+46.
     */
    private void renderStatus(GuiGraphics g) {
        int x = panelLeft + 14;
        int cw = panelWidth - 28;
        int sy = panelTop + CONTENT_OFF;

        if (data.inDuel) {
            card(g, x, sy, cw, 28, "In Duel", "vs " + data.duelOpponent, "phase " + data.duelPhase.toLowerCase(), GOLD);
        } else if (data.hasIncoming) {
            card(g, x, sy, cw, 28, "Challenge Received", "from " + data.incomingChallenger, "accept or decline below", GREEN);
        } else if (data.hasOutgoing) {
            card(g, x, sy, cw, 28, "Challenge Sent", "awaiting " + data.outgoingTarget, "they must accept", GOLD);
        } else {
            card(g, x, sy, cw, 28, "No Active Duel", "Invite a player or join the queue", "", SUBTLE);
        }

        int qy = sy + 70;
        if (data.inQueue) {
            card(g, x, qy, cw, 28, "In Queue", "position " + data.queuePosition + " of " + data.queueSize, "waiting for an opponent", GOLD);
        } else {
            card(g, x, qy, cw, 28, "Matchmaking Queue", data.queueSize + " waiting", data.arenaReady ? "join to be paired automatically" : "no arena configured", TEXT);
        }

        int ry = sy + 140;
        if (data.hasRecord) {
            card(g, x, ry, cw, 28, "Your Record", data.wins + "W  " + data.losses + "L  " + data.draws + "D",
                    "win rate " + data.winRateText, GREEN);
            text(g, "streak " + data.currentStreak + "   best " + data.bestWinStreak + "   duel rating " + data.ratingFromDuels,
                    x, ry + 32, SUBTLE);
        } else {
            card(g, x, ry, cw, 28, "Your Record", "No duels yet", "challenge someone to begin", SUBTLE);
        }

        String arena = data.arenaReady
                ? "Arenas — idle " + data.arenaIdle + "  busy " + data.arenaBusy + "  restoring " + data.arenaRestoring
                : "No arena configured";
        text(g, arena, x, ry + 46, SUBTLE);
    }

    private void renderPlayers(GuiGraphics g, int mouseX, int mouseY) {
        List<DuelPayload.PlayerEntry> list = filteredPlayers();
        // An empty player list and an empty filter result get different messages. The second one
        // echoes the search text back.
        if (data.players.isEmpty()) {
            text(g, "No other players are online.", panelLeft + 14, listTop(), SUBTLE);
            return;
        }
        if (list.isEmpty()) {
            text(g, "No players match \"" + playerSearch + "\".", panelLeft + 14, listTop() + 4, SUBTLE);
            return;
        }
        int listTop = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        // The pill is right-aligned 12 pixels inside the panel. The W/L and JR texts are
        // right-aligned 8 pixels left of it, using the measured width of their sc() form.
        int pillX = panelLeft + panelWidth - 12 - CHALLENGE_W;

        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            DuelPayload.PlayerEntry e = list.get(idx);
            int ry = listTop + i * ROW_H;

            // Row hover stops 4 pixels before the pill, the same bounds m_6375_ uses for opening a
            // profile, so the pill and row areas never overlap.
            boolean rowHover = mouseX >= rowX && mouseX < pillX - 4 && mouseY >= ry && mouseY < ry + ROW_H - 2;
            rowBg(g, rowX, ry, rowW, rowHover);
            drawFace(g, e.uuid, rowX + 5, ry + 3, 18);

            text(g, e.name, rowX + 28, ry + 3, opaque(e.gradeColor));
            String sub = e.inDuel ? "in a duel" : e.inQueue ? "in queue" : abbreviateGrade(e.gradeName);
            text(g, sub, rowX + 28, ry + 13, e.inDuel ? RED : SUBTLE);

            String wl = e.wins + "W " + e.losses + "L";
            text(g, wl, pillX - 8 - f_96547_.m_92895_(sc(wl)), ry + 3, TEXT);
            String jr = e.rating + " JR";
            text(g, jr, pillX - 8 - f_96547_.m_92895_(sc(jr)), ry + 13, GOLD);

            boolean canCh = canChallenge(e);
            // A disabled pill never shows hover, matching the click handler's refusal to
            // challenge.
            boolean pillHover = canCh && mouseX >= pillX && mouseX < pillX + CHALLENGE_W && mouseY >= ry + 3 && mouseY < ry + 3 + PILL_H;
            drawPill(g, pillX, ry + 3, CHALLENGE_W, PILL_H, "Challenge", canCh, pillHover);
        }
        scrollbar(g, panelLeft + panelWidth - 5, listTop, regionBottom() - listTop, list.size(), visible, scroll);
    }

    private void renderQueue(GuiGraphics g) {
        int x = panelLeft + 14;
        // Outside the queue, the plural follows the count: a queueSize of 1 gives "1 player
        // waiting", while 3 gives "3 players waiting".
        String summary = data.inQueue
                ? "You are #" + data.queuePosition + " of " + data.queueSize + " waiting"
                : data.queueSize + " player" + (data.queueSize == 1 ? "" : "s") + " waiting";
        text(g, summary, panelLeft + 124, panelTop + CONTENT_OFF + 5, GOLD);

        if (data.queue.isEmpty()) {
            text(g, "The queue is empty. Join to be paired with the next player.", x, listTop(), SUBTLE);
            return;
        }
        int listTop = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.queue.size()) break;
            DuelPayload.QueueEntry e = data.queue.get(idx);
            int ry = listTop + i * ROW_H;
            rowBg(g, rowX, ry, rowW, e.self);
            // The position is idx + 1 from the list order, with the head of the queue highlighted
            // in GOLD_HOT. The viewer's own row uses the highlighted background.
            text(g, "#" + (idx + 1), rowX + 8, ry + 7, idx == 0 ? GOLD_HOT : SUBTLE);
            drawFace(g, e.uuid, rowX + 36, ry + 3, 18);
            text(g, e.name + (e.self ? "  (you)" : ""), rowX + 60, ry + 7, e.self ? GOLD : TEXT);
        }
        scrollbar(g, panelLeft + panelWidth - 5, listTop, regionBottom() - listTop, data.queue.size(), visible, scroll);
    }

    private void renderTop(GuiGraphics g, int mouseX, int mouseY) {
        if (data.leaderboard.isEmpty()) {
            text(g, "No duels have been fought yet.", panelLeft + 14, listTop(), SUBTLE);
            return;
        }
        int listTop = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.leaderboard.size()) break;
            DuelPayload.DuelLbEntry e = data.leaderboard.get(idx);
            int ry = listTop + i * ROW_H;
            boolean hover = mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2;
            rowBg(g, rowX, ry, rowW, hover);
            // The rank comes from the entry itself rather than the row index. rankColor gives
            // ranks 1 to 3 their own colours.
            text(g, "#" + e.rank, rowX + 6, ry + 7, rankColor(e.rank));
            drawFace(g, e.uuid, rowX + 34, ry + 3, 18);
            text(g, e.name, rowX + 58, ry + 3, TEXT);
            text(g, e.wins + "W " + e.losses + "L " + e.draws + "D", rowX + 58, ry + 13, SUBTLE);
            String jr = e.ratingFromDuels + " JR";
            text(g, jr, rowX + rowW - 10 - f_96547_.m_92895_(sc(jr)), ry + 3, GOLD);
            String streak = "best " + e.bestWinStreak;
            text(g, streak, rowX + rowW - 10 - f_96547_.m_92895_(sc(streak)), ry + 13, SUBTLE);
        }
        scrollbar(g, panelLeft + panelWidth - 5, listTop, regionBottom() - listTop, data.leaderboard.size(), visible, scroll);
        text(g, "Click a duelist for their profile", panelLeft + 12, panelTop + panelHeight - 40, SUBTLE);
    }

    private void renderTourney(GuiGraphics g) {
        int x = panelLeft + 14;
        if (tourneyPast) {
            renderPastTournaments(g);
            return;
        }
        if (!data.hasTournament) {
            text(g, "No active tournament.", x, panelTop + CONTENT_OFF, SUBTLE);
            text(g, data.isOp ? "Open one with  /tournamentadmin create <name>" : "Use Past to see finished tournaments.",
                    x, panelTop + CONTENT_OFF + 12, SUBTLE);
            return;
        }
        text(g, data.tournamentName, x, panelTop + CONTENT_OFF, GOLD);
        // The round number is appended only outside signups, since no bracket exists yet during
        // signups.
        String status = data.tournamentStatus + "   ·   " + data.tournamentPlayers + " players"
                + (tourneySignups() ? "" : "   ·   round " + data.tournamentRound);
        text(g, status, panelLeft + panelWidth - 12 - f_96547_.m_92895_(sc(status)), panelTop + CONTENT_OFF, SUBTLE);

        int listTop = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;

        // Signups list the participants, and any other status lists bracket matches. This is the
        // same split that count() and buildTourneyButtons use.
        if (tourneySignups()) {
            if (data.tournParticipants.isEmpty()) {
                text(g, "No one has signed up yet.", x, listTop, SUBTLE);
                return;
            }
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= data.tournParticipants.size()) break;
                DuelPayload.TournParticipant p = data.tournParticipants.get(idx);
                int ry = listTop + i * ROW_H;
                rowBg(g, rowX, ry, rowW, p.self);
                text(g, "#" + (idx + 1), rowX + 8, ry + 7, SUBTLE);
                text(g, p.name + (p.self ? "  (you)" : ""), rowX + 34, ry + 7, p.self ? GOLD : TEXT);
            }
            scrollbar(g, panelLeft + panelWidth - 5, listTop, regionBottom() - listTop, data.tournParticipants.size(), visible, scroll);
            return;
        }

        if (data.tournMatches.isEmpty()) {
            text(g, "No bracket yet.", x, listTop, SUBTLE);
            return;
        }
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.tournMatches.size()) break;
            DuelPayload.TournMatch m = data.tournMatches.get(idx);
            int ry = listTop + i * ROW_H;
            boolean live = "IN_PROGRESS".equals(m.status);
            rowBg(g, rowX, ry, rowW, live);
            text(g, "R" + m.round, rowX + 8, ry + 7, SUBTLE);
            text(g, m.first + "  vs  " + m.second, rowX + 36, ry + 7, TEXT);
            // For example, a COMPLETE match with an empty winner reads "draw" in GREEN.
            // IN_PROGRESS reads "live" in GOLD_HOT with a highlighted row, and any other status
            // reads "pending".
            String right = "COMPLETE".equals(m.status)
                    ? (m.winner.isEmpty() ? "draw" : "won: " + m.winner)
                    : live ? "live" : "pending";
            int rc = "COMPLETE".equals(m.status) ? GREEN : live ? GOLD_HOT : SUBTLE;
            text(g, right, rowX + rowW - 10 - f_96547_.m_92895_(sc(right)), ry + 7, rc);
        }
        scrollbar(g, panelLeft + panelWidth - 5, listTop, regionBottom() - listTop, data.tournMatches.size(), visible, scroll);
    }

    private void renderPastTournaments(GuiGraphics g) {
        int x = panelLeft + 14;
        text(g, "Past Tournaments", x, panelTop + CONTENT_OFF, GOLD);
        if (data.pastTournaments.isEmpty()) {
            text(g, "No tournaments have finished yet.", x, listTop(), SUBTLE);
            return;
        }
        int listTop = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.pastTournaments.size()) break;
            DuelPayload.PastTourn pt = data.pastTournaments.get(idx);
            int ry = listTop + i * ROW_H;
            rowBg(g, rowX, ry, rowW, false);
            // Cancelled tournaments are dimmed and show "cancelled" instead of a champion. An
            // empty champion shows "no champion".
            boolean cancelled = "CANCELLED".equals(pt.status);
            text(g, pt.name, rowX + 8, ry + 3, cancelled ? SUBTLE : TEXT);
            String sub = cancelled ? "cancelled"
                    : pt.champion.isEmpty() ? "no champion" : "champion: " + pt.champion;
            text(g, pt.players + " players  ·  " + sub, rowX + 8, ry + 13, cancelled ? SUBTLE : GOLD_HOT);
        }
        scrollbar(g, panelLeft + panelWidth - 5, listTop, regionBottom() - listTop, data.pastTournaments.size(), visible, scroll);
    }

    /**
     * Highlighted rows get the hover fill and a GOLD border, and others get CARD with a faint
     * fixed border. Both are ROW_H - 2 tall.
     */
    private void rowBg(GuiGraphics g, int x, int y, int w, boolean highlight) {
        roundedFill(g, x, y, w, ROW_H - 2, highlight ? ROW_HOVER : CARD);
        roundedBorder(g, x, y, w, ROW_H - 2, highlight ? GOLD : 0x30C9A85C);
    }

    /**
     * Wheel input moves the list only on list tabs that overflow, one row per event whatever the
     * size of delta. For example, delta 1.0 moves scroll from 5 to 4. Otherwise the event passes
     * to super.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (tab != Tab.STATUS && count() > visibleRows()) {
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets (buttons, search box) get the click first. Only left clicks reach the list hit
        // tests.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        int listTop = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;

        if (tab == Tab.PLAYERS) {
            List<DuelPayload.PlayerEntry> list = filteredPlayers();
            int pillX = panelLeft + panelWidth - 12 - CHALLENGE_W;
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= list.size()) break;
                DuelPayload.PlayerEntry e = list.get(idx);
                int ry = listTop + i * ROW_H;
                // The pill is checked before the row. On a disabled pill this test fails, and the
                // row test below also fails because it ends 4 pixels left of pillX, so the click
                // does nothing.
                if (canChallenge(e) && mouseX >= pillX && mouseX < pillX + CHALLENGE_W && mouseY >= ry + 3 && mouseY < ry + 3 + PILL_H) {
                    KaisenNetwork.sendToServer(new C2SDuelAction(C2SDuelAction.Type.CHALLENGE, e.uuid));
                    return true;
                }
                if (mouseX >= rowX && mouseX < pillX - 4 && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                    KaisenNetwork.sendToServer(new C2SDuelAction(C2SDuelAction.Type.VIEW_PROFILE, e.uuid));
                    return true;
                }
            }
            // No Players click reaches the Top branch or other handlers.
            return false;
        }

        // On the Top tab, the whole row width opens a profile, matching the hover area drawn in
        // renderTop.
        if (tab == Tab.TOP) {
            int rowW = panelWidth - 20;
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= data.leaderboard.size()) break;
                int ry = listTop + i * ROW_H;
                if (mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                    KaisenNetwork.sendToServer(new C2SDuelAction(C2SDuelAction.Type.VIEW_PROFILE, data.leaderboard.get(idx).uuid));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shortens six long grade names for the Players subtitle. Any other name is returned
     * unchanged.
     */
    private static String abbreviateGrade(String full) {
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

    /**
     * Ranks 1, 2 and 3 each get a fixed colour of their own, and every other rank uses TEXT.
     */
    private int rankColor(int rank) {
        if (rank == 1) return 0xFFE7CE8C;
        if (rank == 2) return 0xFFCFD4DA;
        if (rank == 3) return 0xFFD2A66A;
        return TEXT;
    }
}
