/*
 * Shows a player's profile from a ProfilePayload in one panel with five tabs: a stats overview, a
 * titles list, an effects list, card background tiles and victory songs. The payload, the current
 * tab and listScroll are the shared state. m_7856_ lays out the panel and builds the tab buttons
 * and per-row buttons from that state. m_88315_ draws the header, the cached 3D model box and the
 * tab body, and the mouse handlers turn wheel scrolls and clicks into scroll changes, song
 * previews or C2SProfileAction packets. Edit actions are offered only when the payload's canEdit
 * is set.
 */
package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.C2SProfileAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.ProfilePayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sorcerer profile with Overview, Titles, Effects, Backgrounds and Songs tabs.
 * The 3D model box on the right is shown on the Overview and Backgrounds tabs.
 */
public class ProfileScreen extends KaisenScreen {

    /**
     * CUSTOMIZE is the tab whose button reads "Backgrounds"; only OVERVIEW and CUSTOMIZE show the
     * model box.
     */
    private enum Tab { OVERVIEW, TITLES, EFFECTS, CUSTOMIZE, SONGS }

    private static final int PANEL_W = 420;
    private static final int PANEL_H = 278;
    private static final int MODEL_BOX_W = 110;    // right-hand lane for the model
    private static final int MODEL_SCALE = 62;
    private static final int CONTENT_OFF = 42;     // body area starts after the header
    /**
     * Height of one list row; title, effect and song rows and the per-row buttons all step by it.
     */
    private static final int ROW_H = 22;
    /**
     * Size of the Preview pill at the right end of each song row; m_6375_ uses the same size for
     * its hit test.
     */
    private static final int PILL_W = 58;
    private static final int PILL_H = 16;
    private static final int CUST_SWATCH = 18;
    /**
     * Background tiles are laid out CUST_COLS to a row with CUST_GAP between them; see tileX and
     * tileY.
     */
    private static final int CUST_GAP = 8;
    private static final int CUST_COLS = 4;

    /**
     * Replaced as a whole by updateData; every draw and click reads the latest payload.
     */
    private ProfilePayload data;
    private Tab tab = Tab.OVERVIEW;
    /**
     * Index of the first visible row in the current list; reset to 0 on a tab change and clamped
     * in m_7856_ and m_6050_.
     */
    private int listScroll;
    /**
     * Cached model entity and the UUID it was built for; see getOrBuildEntity.
     */
    private LivingEntity modelEntity;
    private java.util.UUID modelFor;

    public ProfileScreen(ProfilePayload data) {
        super(Component.m_237113_("Profile"));
        this.data = data;
    }

    /**
     * Swaps in a new payload but keeps listScroll, so the clamp in m_7856_ guards against a list
     * that got shorter.
     */
    public void updateData(ProfilePayload payload) {
        this.data = payload;
        if (this.f_96541_ != null) this.m_232761_();
    }

    /** The 3D model shows only on Overview and Customize; the other tabs use the full width. */
    private boolean modelShown() {
        return tab == Tab.OVERVIEW || tab == Tab.CUSTOMIZE;
    }

    /** List rows that fit; the Songs tab uses its own list bounds. */
    private int listVisible() {
        // Divides the vertical span by ROW_H, with a minimum of 1. With a 278-high panel the
        // general lists get (278 - 42 - 28) / 22 = 9 rows, and the Songs tab gets (244 - 58) / 22
        // = 8.
        if (tab == Tab.SONGS)
            return Math.max(1, (songListBottom() - songListTop()) / ROW_H);
        return Math.max(1, (panelHeight - CONTENT_OFF - 28) / ROW_H);
    }

    private int songListTop() { return panelTop + CONTENT_OFF + 16; } // below the subtitle line
    private int songListBottom() { return panelTop + panelHeight - 34; } // above the hint

    private int songPillX() { return panelLeft + panelWidth - 12 - PILL_W; }

    /**
     * Length of the list the current tab scrolls; it is 0 on Overview and Backgrounds, so
     * maxScroll is 0 there.
     */
    private int listCount() {
        return tab == Tab.TITLES ? data.titles.size()
                : tab == Tab.EFFECTS ? data.effects.size()
                : tab == Tab.SONGS ? data.songs.size() : 0;
    }

    /**
     * Largest first-row index that still fills the view, never negative: 12 titles with 9 visible
     * rows give 3.
     */
    private int maxScroll() { return Math.max(0, listCount() - listVisible()); }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        // Clamp the scroll to the current lists in case they changed.
        this.listScroll = Math.max(0, Math.min(this.listScroll, maxScroll()));
        // All tab buttons sit on one row 24 px above the panel bottom, and the current tab's
        // button is marked selected.
        int tabY = panelTop + panelHeight - 24;
        addButton(panelLeft + 8, tabY, 60, 18, "Overview", () -> switchTab(Tab.OVERVIEW)).selected(tab == Tab.OVERVIEW);
        addButton(panelLeft + 70, tabY, 50, 18, "Titles", () -> switchTab(Tab.TITLES)).selected(tab == Tab.TITLES);
        addButton(panelLeft + 122, tabY, 56, 18, "Effects", () -> switchTab(Tab.EFFECTS)).selected(tab == Tab.EFFECTS);
        addButton(panelLeft + 180, tabY, 74, 18, "Backgrounds", () -> switchTab(Tab.CUSTOMIZE)).selected(tab == Tab.CUSTOMIZE);
        addButton(panelLeft + 256, tabY, 52, 18, "Songs", () -> switchTab(Tab.SONGS)).selected(tab == Tab.SONGS);
        addButton(panelLeft + panelWidth - 50, tabY, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.PROFILE);

        // Per-row select/unequip buttons for editable Titles + Effects lists.
        if ((tab == Tab.TITLES || tab == Tab.EFFECTS) && data.canEdit) {
            // These buttons line up with the rows drawn by renderList: same listTop, same ROW_H
            // step, same listScroll offset. btnX puts each 60-wide button 14 px from the right
            // edge, past the panelWidth - 96 cutoff for row text.
            int listTop = panelTop + CONTENT_OFF;
            int visible = listVisible();
            int btnX = panelLeft + panelWidth - 74;
            for (int i = 0; i < visible; i++) {
                int idx = listScroll + i;
                if (idx >= listCount()) break;
                int ry = listTop + i * ROW_H;
                if (tab == Tab.TITLES) {
                    ProfilePayload.TitleEntry t = data.titles.get(idx);
                    // Both labels send the same SELECT_TITLE action with the entry's id; the label
                    // only mirrors t.selected. Each lambda captures its own entry t.
                    addButton(btnX, ry, 60, 18, t.selected ? "Unselect" : "Select", () -> KaisenNetwork.sendToServer(
                            new C2SProfileAction(data.targetUuid, C2SProfileAction.Type.SELECT_TITLE, t.id)));
                } else {
                    ProfilePayload.EffectEntry e = data.effects.get(idx);
                    // Likewise, Equip and Unequip both send EQUIP_EFFECT with e.id.
                    addButton(btnX, ry, 60, 18, e.equipped ? "Unequip" : "Equip", () -> KaisenNetwork.sendToServer(
                            new C2SProfileAction(data.targetUuid, C2SProfileAction.Type.EQUIP_EFFECT, e.id)));
                }
            }
        }
    }

    /**
     * Stops any song preview so it does not carry over to other tabs, then opens the new tab at
     * its top row.
     */
    private void switchTab(Tab next) { KaisenVictoryMusic.stopPreview(); tab = next; listScroll = 0; this.m_232761_(); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight, INK);
        drawHeader(g, panelLeft + 1, panelTop + 1, panelWidth - 2, 34);
        text(g, data.targetName, panelLeft + 12, panelTop + 8, opaque(data.gradeColor));
        text(g, data.gradeName, panelLeft + 12, panelTop + 20, opaque(data.gradeColor));
        if (data.prestige > 0) {
            // The prestige text starts 8 px after the grade name, using the name's measured width.
            int px = panelLeft + 12 + f_96547_.m_92895_(sc(data.gradeName)) + 8;
            text(g, "\u2726 Prestige " + data.prestige, px, panelTop + 20, 0xFFC98CFF);
        }
        // The badge goes just right of the target name, placed from the name's measured width.
        if (data.discordVerified) drawDiscordBadge(g, panelLeft + 14 + f_96547_.m_92895_(sc(data.targetName)) + 4, panelTop + 7);

        // Model stays visible on Overview/Customize; the other tabs get the space.
        if (modelShown()) {
            // The box is 110 wide, sits 6 px from the right edge and runs from the body top to 30
            // px above the panel bottom, so boxH = panelHeight - 72.
            int boxX = panelLeft + panelWidth - MODEL_BOX_W - 6;
            int boxY = panelTop + CONTENT_OFF;
            int boxH = panelHeight - CONTENT_OFF - 30;
            roundedFill(g, boxX, boxY, MODEL_BOX_W, boxH, 0x33000000);
            // The player's selected card background fills the box inside its 1 px border.
            KaisenCardBg.render(g, boxX + 1, boxY + 1, MODEL_BOX_W - 2, boxH - 2, data.selectedCardBg);
            roundedBorder(g, boxX, boxY, MODEL_BOX_W, boxH, 0x40C9A85C);
            int anchorX = boxX + MODEL_BOX_W / 2;
            // Feet near the bottom of the box.
            renderModel(g, anchorX, boxY + boxH - 16, MODEL_SCALE, mouseX, mouseY);
        }

        // Tab body.
        switch (tab) {
            case OVERVIEW -> renderOverview(g);
            case TITLES -> renderList(g, true);
            case EFFECTS -> renderList(g, false);
            case CUSTOMIZE -> renderCustomize(g);
            case SONGS -> renderSongs(g, mouseX, mouseY);
        }

        // super.m_88315_ runs after the tab body, so widgets draw on top of it. It also runs
        // before endAnim, which pairs with beginAnim.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    private void renderOverview(GuiGraphics g) {
        int x = panelLeft + 12;
        // Cards stop short of the model lane so they can never collide with it.
        int contentW = (panelLeft + panelWidth - MODEL_BOX_W - 14) - x;
        String when = "Joined: " + data.joinedText + "   \u00B7   " + data.joinEra;
        text(g, when, x, panelTop + CONTENT_OFF, SUBTLE);
        text(g, "Last online: " + data.lastOnlineText, x, panelTop + CONTENT_OFF + 10, SUBTLE);
        divider(g, x, panelTop + CONTENT_OFF + 22, contentW);

        int r1 = panelTop + CONTENT_OFF + 28;
        // Cards are 28 high on a 32 px pitch, which leaves 4 px between each of the four cards.
        int cardH = 28, gap = 32;

        // A rank of 0 or below is shown as Unranked.
        String rankSub = data.rank > 0
                ? "peak " + data.highestRating + "   \u00B7   Ranked #" + data.rank + " of " + data.totalRanked
                : "peak " + data.highestRating + "   \u00B7   Unranked";
        card(g, x, r1, contentW, cardH, "Jujutsu Rating", String.valueOf(data.rating), rankSub, GOLD);
        card(g, x, r1 + gap, contentW, cardH, "Combat", "K/D " + data.kd,
                data.kills + " / " + data.deaths + "   streak " + data.bestKillStreak, RED);
        card(g, x, r1 + gap * 2, contentW, cardH, "Duels",
                data.hasDuels ? data.duelWins + "W  " + data.duelLosses + "L  " + data.duelDraws + "D" : "None",
                data.hasDuels ? data.duelWinRate + "% win   best " + data.duelBestStreak : "no duels yet", GOLD);
        card(g, x, r1 + gap * 3, contentW, cardH, "Clan",
                data.hasClan ? data.clanName : "None",
                data.hasClan ? data.clanRole + "   " + data.clanRating + " rating" : "unaffiliated",
                data.hasClan ? opaque(data.clanColor) : SUBTLE);

        // Info lines start just below the fourth card (r1 + 130) and step down 11 px each.
        int infoY = r1 + gap * 4 + 2;
        String title = data.selectedTitleName.isEmpty() ? "None selected" : data.selectedTitleName;
        text(g, "Title: " + title, x, infoY, data.selectedTitleName.isEmpty() ? SUBTLE : opaque(data.selectedTitleColor));
        text(g, data.titles.size() + " titles   |   " + data.effects.size() + " effects", x, infoY + 11, SUBTLE);
        // The player's rolled cursed technique and trait.
        if (data.hasRoll) {
            text(g, fit("Technique: " + prettyRoll(data.rollTechnique) + " (" + tierLabel(data.rollTier) + ")", contentW),
                    x, infoY + 22, tierColor(data.rollTier));
            // The trait line is skipped when the trait is empty or "None" in any letter case.
            if (!data.rollTrait.isEmpty() && !data.rollTrait.equalsIgnoreCase("None"))
                text(g, fit("Trait: " + prettyRoll(data.rollTrait), contentW), x, infoY + 33, tierColor(data.rollTier));
        }
    }

    /** CamelCase enum name -> spaced words for display ("DomainExpansion" -> "Domain Expansion"). */
    private static String prettyRoll(String raw) {
        // Inserts a space before each uppercase letter whose previous character is not uppercase.
        // Runs of capitals stay together, and digits count as non-uppercase: "Ten2Shadows" gives
        // "Ten2 Shadows". Null or empty input gives "Unknown".
        if (raw == null || raw.isEmpty()) return "Unknown";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(raw.charAt(i - 1))) sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }

    // -- Customize (card backgrounds) tab: clickable tiles --

    private void renderCustomize(GuiGraphics g) {
        int x = panelLeft + 12;
        text(g, "Backgrounds", x, panelTop + CONTENT_OFF, GOLD);
        // With nothing unlocked, only this message is drawn; the None tile is not drawn either.
        if (data.unlockedCardBgs.isEmpty()) {
            text(g, "No backgrounds unlocked yet.", x, panelTop + CONTENT_OFF + 16, SUBTLE);
            return;
        }
        // Tile index i means the same thing in bgTiles, tileX, tileY and the click handler, so
        // drawing and hit testing agree.
        List<String> tiles = bgTiles();
        for (int i = 0; i < tiles.size(); i++) {
            String id = tiles.get(i);
            int tx = tileX(i), ty = tileY(i);
            // The empty id is the None tile, drawn as a plain dark fill.
            if (id.isEmpty()) {
                roundedFill(g, tx, ty, 50, 32, 0xFF15131A);
                centerText(g, "None", tx + 25, ty + 12, SUBTLE);
            } else {
                roundedFill(g, tx, ty, 50, 32, INK);
                KaisenCardBg.render(g, tx + 1, ty + 1, 48, 30, id);
            }
            // An empty selectedCardBg highlights the None tile.
            boolean selected = data.selectedCardBg.equals(id);
            roundedBorder(g, tx, ty, 50, 32, selected ? GOLD : 0x40C9A85C);
            // The label sits 2 px below the 32-high tile, in the gap between tile rows.
            centerText(g, prettyId(id), tx + 25, ty + 34, selected ? GOLD : SUBTLE);
        }
    }

    /** "" for the default-none tile followed by every unlocked background. */
    private List<String> bgTiles() {
        List<String> list = new ArrayList<>();
        list.add("");
        list.addAll(data.unlockedCardBgs);
        return list;
    }

    /**
     * Tiles are 50 x 32 on a 58 px column pitch and a 46 px row pitch (32 + 8 + 6, where the extra
     * room holds the label). Index 5 lands in column 1, row 1: x = panelLeft + 74, y = panelTop +
     * 120.
     */
    private int tileX(int i) { return panelLeft + 16 + (i % CUST_COLS) * (50 + CUST_GAP); }
    private int tileY(int i) { return panelTop + CONTENT_OFF + 32 + (i / CUST_COLS) * (32 + CUST_GAP + 6); }

    private static String prettyId(String id) {
        // Uppercases only the first character, so "sunset" gives "Sunset"; null or empty input
        // gives "None".
        if (id == null || id.isEmpty()) return "None";
        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }

    /** Small blurple rounded badge with two white dots, marking a Discord-verified player. */
    private void drawDiscordBadge(GuiGraphics g, int x, int y) {
        // The badge is 12 x 9, with two 2 x 2 white squares at offsets (3,4) and (7,4).
        int blurple = 0xFF5865F2;
        roundedFill(g, x, y, 12, 9, blurple);
        roundedBorder(g, x, y, 12, 9, 0xFF3C45C2);
        g.m_280509_(x + 3, y + 4, x + 5, y + 6, 0xFFFFFFFF);
        g.m_280509_(x + 7, y + 4, x + 9, y + 6, 0xFFFFFFFF);
    }

    private void renderModel(GuiGraphics g, int anchorX, int feetY, int scale, int mouseX, int mouseY) {
        LivingEntity entity = getOrBuildEntity();
        if (entity == null) return;
        // Hands renderModelEntity the offsets to the mouse, measured from the anchor column and
        // from a point 70 px above the feet.
        int lookX = anchorX - mouseX;
        int lookY = feetY - 70 - mouseY;
        renderModelEntity(g, entity, anchorX, feetY, scale, lookX, lookY);
    }

    private LivingEntity getOrBuildEntity() {
        // Reuses the entity while the payload targets the same UUID; a payload for another player
        // triggers a rebuild. If buildModel returns null, modelFor stays unchanged and the build
        // is retried on the next frame.
        if (modelEntity != null && data.targetUuid.equals(modelFor)) return modelEntity;
        modelEntity = buildModel(data.targetUuid, data.targetName);
        if (modelEntity != null) modelFor = data.targetUuid;
        return modelEntity;
    }

    // -- Titles / Effects tab: scrollable list (rows use the full panel width) --

    private void renderList(GuiGraphics g, boolean titlesTab) {
        int count = titlesTab ? data.titles.size() : data.effects.size();
        int listTop = panelTop + CONTENT_OFF;
        if (count == 0) {
            text(g, titlesTab ? "No titles unlocked yet." : "No effects unlocked yet.", panelLeft + 12, listTop, SUBTLE);
            return;
        }
        int visible = listVisible();
        // Row text stops short of the owner-only Select/Unequip buttons on the right.
        int avail = panelWidth - 96;
        for (int i = 0; i < visible; i++) {
            int idx = listScroll + i;
            if (idx >= count) break;
            int ry = listTop + i * ROW_H;
            if (titlesTab) {
                ProfilePayload.TitleEntry t = data.titles.get(idx);
                // A leading "> " marks the selected title, just as it marks an equipped effect
                // below.
                String name = (t.selected ? "> " : "") + t.name;
                text(g, name, panelLeft + 12, ry, opaque(t.color));
                String sub = t.description.isEmpty() ? "Unlocked title." : t.description;
                text(g, fit(sub, avail), panelLeft + 12, ry + 10, SUBTLE);
            } else {
                ProfilePayload.EffectEntry e = data.effects.get(idx);
                String name = (e.equipped ? "> " : "") + e.name;
                text(g, name, panelLeft + 12, ry, e.equipped ? GOLD : 0xFFD8C7A0);
                String sub = e.patternLine;
                // Joins patternLine and description with a dot when both are set; otherwise it
                // uses whichever one is non-empty.
                if (!e.description.isEmpty()) sub = sub.isEmpty() ? e.description : sub + "  \u00B7  " + e.description;
                text(g, fit(sub, avail), panelLeft + 12, ry + 10, SUBTLE);
            }
        }
        // The track spans the same height that listVisible divides, so the thumb matches the rows
        // shown.
        scrollbar(g, panelLeft + panelWidth - 5, listTop, panelHeight - CONTENT_OFF - 28, count, visible, listScroll);
        if (!data.ownProfile) {
            text(g, "Viewing " + data.targetName, panelLeft + 12, panelTop + panelHeight - 42, SUBTLE);
        }
    }

    // -- Songs tab: victory song list with preview pills ----

    private void renderSongs(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelLeft + 12;
        text(g, data.ownProfile ? "Victory Songs" : "Victory Songs — " + data.targetName, x, panelTop + CONTENT_OFF, GOLD);
        if (data.songs.isEmpty()) {
            text(g, "No songs registered.", x, panelTop + CONTENT_OFF + 16, SUBTLE);
            return;
        }
        int listTop = songListTop();
        int visible = listVisible();
        // The row hover and click area runs from rowX to 4 px before the pill, so a Preview click
        // never also equips.
        int rowX = panelLeft + 10, rowW = panelWidth - 20;
        int pillX = songPillX();
        for (int i = 0; i < visible; i++) {
            int idx = listScroll + i;
            if (idx >= data.songs.size()) break;
            ProfilePayload.SongEntry s = data.songs.get(idx);
            int ry = listTop + i * ROW_H;
            boolean selected = s.id.equals(data.selectedSong);
            // Only editable, unlocked songs highlight on hover; locked songs still draw, with
            // their name in SUBTLE.
            boolean canPick = data.canEdit && s.unlocked;
            boolean rowHover = canPick && mouseX >= rowX && mouseX < pillX - 4
                    && mouseY >= ry && mouseY < ry + ROW_H - 2;
            roundedFill(g, rowX, ry, rowW, ROW_H - 2,
                    selected ? BTN_SEL : (rowHover ? ROW_HOVER : CARD));
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, selected ? GOLD : GOLD_DIM);

            int nameColor = !s.unlocked ? SUBTLE : (selected ? GOLD_HOT : TEXT);
            text(g, (selected ? "> " : "") + s.name, rowX + 8, ry + 2, nameColor);
            text(g, s.unlocked ? s.credit : "locked — " + s.credit, rowX + 8, ry + 11, SUBTLE);

            boolean pillHover = mouseX >= pillX && mouseX < pillX + PILL_W
                    && mouseY >= ry + 2 && mouseY < ry + 2 + PILL_H;
            drawPill(g, pillX, ry + 2, PILL_W, PILL_H, "Preview", true, pillHover);
        }
        scrollbar(g, panelLeft + panelWidth - 5, listTop, songListBottom() - listTop,
                data.songs.size(), visible, listScroll);
        // Viewers see whose songs these are; an editor with no song equipped gets the equip
        // instruction, otherwise the unequip one.
        String hint = !data.canEdit ? "Viewing " + data.targetName
                : data.selectedSong.isEmpty() ? "Click a song to equip — it plays when you win a duel."
                : "Click your equipped song again to unequip.";
        text(g, hint, x, panelTop + panelHeight - 40, SUBTLE);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel event goes to super unless a list tab has more rows than fit.
        if ((tab != Tab.TITLES && tab != Tab.EFFECTS && tab != Tab.SONGS) || listCount() <= listVisible())
            return super.m_6050_(mouseX, mouseY, delta);
        // Moves one row per event whatever the delta's size, with a positive delta scrolling up.
        // The result is clamped to 0..maxScroll, and the event is consumed even when the clamp
        // leaves the scroll unchanged.
        int next = Math.max(0, Math.min(maxScroll(), listScroll - (int) Math.signum(delta)));
        if (next != listScroll) { listScroll = next; this.m_232761_(); }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so tab and row buttons win over the tile and song hit
        // tests.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only an editor's left click picks a background: tile i sends its id, or "" for None.
        if (tab == Tab.CUSTOMIZE && data.canEdit && button == 0) {
            List<String> tiles = bgTiles();
            for (int i = 0; i < tiles.size(); i++) {
                int tx = tileX(i), ty = tileY(i);
                if (mouseX >= tx && mouseX < tx + 50 && mouseY >= ty && mouseY < ty + 32) {
                    KaisenNetwork.sendToServer(new C2SProfileAction(data.targetUuid,
                            C2SProfileAction.Type.SET_BG, tiles.get(i)));
                    return true;
                }
            }
        }
        if (tab == Tab.SONGS && button == 0 && !data.songs.isEmpty()) {
            int listTop = songListTop();
            int visible = listVisible();
            int rowX = panelLeft + 10;
            int pillX = songPillX();
            // Rows are tested in drawing order, and a click below the last song ends the search.
            for (int i = 0; i < visible; i++) {
                int idx = listScroll + i;
                if (idx >= data.songs.size()) return false;
                ProfilePayload.SongEntry s = data.songs.get(idx);
                int ry = listTop + i * ROW_H;
                // Preview pill (every song, locked or not).
                if (mouseX >= pillX && mouseX < pillX + PILL_W && mouseY >= ry + 2 && mouseY < ry + 2 + PILL_H) {
                    // The Preview pill works for every song, locked or not, and for viewers as
                    // well.
                    KaisenVictoryMusic.preview(s.soundKey);
                    return true;
                }
                // Equip / unequip — clicking the equipped song clears it.
                if (data.canEdit && s.unlocked && mouseX >= rowX && mouseX < pillX - 4
                        && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                    // Clicking the equipped song sends an empty id, which clears it; any other
                    // unlocked song sends its own id.
                    String next = s.id.equals(data.selectedSong) ? "" : s.id;
                    KaisenNetwork.sendToServer(new C2SProfileAction(
                            data.targetUuid, C2SProfileAction.Type.SET_SONG, next));
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static String trim(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n) + "...";
    }
}
