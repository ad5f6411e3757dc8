/*
 * Shows a searchable, scrollable list of the players in a PlayersPayload and asks the server for a
 * profile when a row is clicked. filtered() rebuilds the matching list from data.players and the
 * search text on every call. visibleRows() and maxScroll() turn the panel geometry into a row
 * count and a scroll limit. m_88315_ and m_6375_ repeat the same row geometry, so a row's click
 * area matches what is drawn. Editing the search text resets the scroll offset to the top.
 */
package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.C2SPlayersAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.PlayersPayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Client-only Players menu. A search box filters the list by name; the list
 * is scrollable; each row shows the player's rank, face, name, grade, rating
 * and online status and opens their profile on click.
 */
public class PlayersScreen extends KaisenScreen {

    private static final int PANEL_W = 420;
    private static final int PANEL_H = 286;
    private static final int CONTENT_OFF = 38;   // search row sits at panelTop + 38
    /**
     * Row pitch; each card is drawn ROW_H - 2 tall, which leaves a 2 px gap that is neither
     * hovered nor clickable.
     */
    private static final int ROW_H = 24;

    private PlayersPayload data;
    private int scroll = 0;
    /**
     * Kept on the screen rather than in the box, so a rebuild puts the same text into the new
     * EditBox.
     */
    private String search = "";
    private EditBox searchBox;

    public PlayersScreen(PlayersPayload data) {
        super(Component.m_237113_("Players"));
        this.data = data;
    }

    public void updateData(PlayersPayload payload) {
        this.data = payload;
        if (this.f_96541_ != null) this.m_232761_();
    }

    /**
     * The list starts 22 px below the 16 px search row.
     */
    private int listTop() { return panelTop + CONTENT_OFF + 22; }
    private int listBottom() { return panelTop + panelHeight - 42; }
    /**
     * With the 286 px panel the list spans 244 - 60 = 184 px, so 184 / 24 = 7 rows. The list never
     * reports fewer than one row.
     */
    private int visibleRows() { return Math.max(1, (listBottom() - listTop()) / ROW_H); }

    /** Players filtered by the search term (case-insensitive name contains). */
    private List<PlayersPayload.Entry> filtered() {
        // With no search term the payload's own list is returned, so callers must not modify the
        // result.
        if (search.isEmpty()) return data.players;
        String q = search.toLowerCase(Locale.ROOT);
        List<PlayersPayload.Entry> out = new ArrayList<>();
        for (PlayersPayload.Entry e : data.players) {
            if (e.name.toLowerCase(Locale.ROOT).contains(q)) out.add(e);
        }
        return out;
    }

    private int maxScroll() {
        // For example, 10 matches with 7 visible rows allow offsets 0 to 3.
        return Math.max(0, filtered().size() - visibleRows());
    }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        // Re-clamped here because updateData can deliver a shorter list than the current offset
        // assumes.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        int tabY = panelTop + panelHeight - 24;
        addButton(panelLeft + panelWidth - 50, tabY, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.PLAYERS);

        // Search box just above the list.
        searchBox = new EditBox(this.f_96547_, panelLeft + 12, panelTop + CONTENT_OFF, panelWidth - 24, 16, Component.m_237113_("Search"));
        searchBox.m_94199_(16);
        searchBox.m_257771_(Component.m_237113_(sc("search players by name…")));
        searchBox.m_94144_(search);
        // Scroll resets only when the text really changes, so setting the same value does not jump
        // the list.
        searchBox.m_94151_(s -> { if (!s.equals(search)) { search = s; scroll = 0; } });
        this.m_142416_(searchBox);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        beginAnim(g);

        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Players", panelLeft + 12, panelTop + 9, GOLD);

        // Clamped every frame because typing can shrink the filtered list between frames.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        List<PlayersPayload.Entry> list = filtered();
        int top = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;

        // Separates an empty payload from a search that matched nothing.
        if (data.players.isEmpty()) {
            text(g, "No players are tracked yet.", rowX + 4, top, SUBTLE);
        } else if (list.isEmpty()) {
            text(g, "No players match \"" + search + "\".", rowX + 4, top, SUBTLE);
        }

        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            PlayersPayload.Entry e = list.get(idx);
            int ry = top + i * ROW_H;
            boolean hover = mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2;

            roundedFill(g, rowX, ry, rowW, ROW_H - 2, hover ? 0x24FFFFFF : CARD);
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, hover ? GOLD : 0x30C9A85C);

            // Rank number, colour-graded, then the face + name + grade.
            String rank = e.rank > 0 ? "#" + e.rank : "—";
            text(g, rank, rowX + 6, ry + 7, rankColor(e.rank));
            drawFace(g, e.uuid, rowX + 34, ry + 3, 18);
            text(g, e.name, rowX + 58, ry + 3, opaque(e.gradeColor));
            text(g, abbreviateGrade(e.gradeName), rowX + 58, ry + 13, SUBTLE);

            String jr = e.rating + " JR";
            // Right-aligns the text: its width is subtracted from the row's right edge minus a 10
            // px margin.
            text(g, jr, rowX + rowW - 10 - this.f_96547_.m_92895_(sc(jr)), ry + 3, GOLD);
            // Online status by the rating.
            String status = e.online ? "online" : "offline";
            text(g, status, rowX + rowW - 10 - this.f_96547_.m_92895_(sc(status)), ry + 13, e.online ? GREEN : SUBTLE);
        }

        // Scrollbar.
        scrollbar(g, panelLeft + panelWidth - 5, top, listBottom() - top, list.size(), visible, scroll);

        text(g, "Click a player to view their profile", panelLeft + 12, panelTop + panelHeight - 34, SUBTLE);

        super.m_88315_(g, mouseX, mouseY, partialTick);   // tabs + close
        endAnim(g);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // When every match fits, the wheel event goes to super instead of being consumed.
        if (filtered().size() <= visibleRows()) return super.m_6050_(mouseX, mouseY, delta);
        // Moves one row per event whatever the delta's size; a positive delta lowers the offset,
        // scrolling toward the top.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so the search box and buttons are not shadowed by the rows.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        List<PlayersPayload.Entry> list = filtered();
        int top = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            int ry = top + i * ROW_H;
            if (mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                // Only the row's uuid is sent; nothing changes locally until the server answers.
                KaisenNetwork.sendToServer(new C2SPlayersAction(C2SPlayersAction.Type.VIEW_PROFILE, list.get(idx).uuid));
                return true;
            }
        }
        return false;
    }

    /** Short grade names so the row stays within the panel. */
    private static String abbreviateGrade(String full) {
        // Names not listed here are shown in full.
        return switch (full) {
            case "Special Grade Apex" -> "SG Apex";
            case "Special Grade I" -> "SGI";
            case "Special Grade II" -> "SGII";
            case "Special Grade III" -> "SGIII";
            case "Special Grade Candidate" -> "SGC";
            case "Semi-Grade 1" -> "Semi G 1";
            default -> full;
        };
    }

    /** Rank-number colour: gold #1, silver #2, bronze #3, subtle otherwise. */
    private int rankColor(int rank) {
        if (rank == 1) return 0xFFE7CE8C;
        if (rank == 2) return 0xFFCFD4DA;
        if (rank == 3) return 0xFFD2A66A;
        return SUBTLE;
    }
}
