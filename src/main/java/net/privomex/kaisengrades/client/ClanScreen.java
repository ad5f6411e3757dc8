/*
 * Builds the client clan menu: a fixed-size panel with a tab bar, where each tab shows part of a
 * ClanPayload snapshot and user actions become C2SClanAction packets sent through KaisenNetwork.
 * State shared across methods is the payload, the active tab, a scroll index and per-tab
 * selections and search texts. m_7856_ creates real buttons and edit boxes for the active tab.
 * List rows, pills and action bars are drawn by the render helpers and hit-tested by hand in
 * m_6375_ with the same coordinate arithmetic, so any layout change has to be made in both places.
 * updateData swaps in a new payload and clears selections whose entries are gone.
 */
package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SClanAction;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.ClanPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ClanScreen extends KaisenScreen {

    /**
     * Declaration order is not the display order; visibleTabs decides which tabs appear and in
     * what order.
     */
    private enum Tab { OVERVIEW, MEMBERS, INVITES, MAIL, BROWSE, DIPLOMACY, RANKS, SETTINGS }
    /**
     * Marker for "nothing selected" in the member and mail selection fields, and the empty target
     * of name-only packets.
     */
    private static final UUID ZERO = new UUID(0L, 0L);

    /**
     * Requested panel size passed to layoutPanel; layout math below reads panelWidth and
     * panelHeight rather than these constants.
     */
    private static final int PANEL_W = 440;
    private static final int PANEL_H = 300;
    /**
     * Vertical offset from panelTop to the first content line, leaving room below the 28-pixel
     * header.
     */
    private static final int CONTENT_OFF = 38;
    /**
     * Row pitch for every list; rows are drawn ROW_H - 2 tall, so a 2-pixel gap separates them,
     * and hover tests use the same reduced height.
     */
    private static final int ROW_H = 22;
    private static final int PILL_H = 16;

    /**
     * Replaced wholesale by updateData; every render and hit-test reads the current snapshot.
     */
    private ClanPayload data;
    private Tab tab = Tab.OVERVIEW;
    /**
     * Index of the first visible row in the active tab's list, clamped to [0, maxScroll()] both
     * when widgets are built and on every frame.
     */
    private int scroll = 0;

    /**
     * Draft texts live in fields because the edit boxes are recreated on every widget build and
     * restore their contents from these.
     */
    private String createName = "";
    private String memberSearch = "";
    private String inviteSearch = "";
    private String motdText = "";

    /** Members-tab and mail-tab selection. */
    private UUID selectedMember = ZERO;
    /**
     * Opening a mail stores its id here; ZERO means the mailbox list is shown instead of a single
     * message.
     */
    private UUID selectedMail = ZERO;
    private boolean mailCompose = false;   // show the clan picker to send new mail
    /**
     * Two-click guard: the first click on Disband only sets this flag, and the next build shows
     * the confirming button; switchTab clears it.
     */
    private boolean confirmDisband = false;
    /**
     * Whether the inline "set rank" row above the member action bar is expanded; reset whenever a
     * member row is clicked or the tab changes.
     */
    private boolean rankPicker = false;

    /**
     * Recreated by the tab builders on each widget build; only the box of the active tab is added.
     */
    private EditBox createBox, memberBox, inviteBox, motdBox;

    /**
     * Starts on MAIL only when the payload asks for it and the player is in a clan with mail
     * permission; otherwise the OVERVIEW tab is used.
     */
    public ClanScreen(ClanPayload data) {
        super(Component.m_237113_("Clans"));
        this.data = data;
        if ("MAIL".equals(data.openTab) && data.inClan && data.canMail) this.tab = Tab.MAIL;
    }

    /**
     * A selection pointing at a member or mail absent from the new payload falls back to ZERO, so
     * later lookups and clicks never act on a stale id.
     */
    public void updateData(ClanPayload payload) {
        this.data = payload;
        if (findMail(selectedMail) == null) selectedMail = ZERO;
        if (findMember(selectedMember) == null) selectedMember = ZERO;
        if (this.f_96541_ != null) this.m_232761_();
    }

    /**
     * Outside a clan only Home and Browse are offered; in a clan MAIL is inserted only with
     * canMail. m_7856_ falls back to OVERVIEW when the current tab is not in this list.
     */
    private List<Tab> visibleTabs() {
        if (data.inClan) {
            List<Tab> t = new ArrayList<>(List.of(Tab.OVERVIEW, Tab.MEMBERS, Tab.INVITES));
            if (data.canMail) t.add(Tab.MAIL);
            t.add(Tab.RANKS);
            t.add(Tab.BROWSE);
            t.add(Tab.DIPLOMACY);
            t.add(Tab.SETTINGS);
            return t;
        }
        return List.of(Tab.OVERVIEW, Tab.BROWSE);
    }

    private String tabLabel(Tab t) {
        return switch (t) {
            case OVERVIEW -> data.inClan ? "Clan" : "Home";
            case MEMBERS -> "Members";
            case INVITES -> "Invites";
            // The asterisk marks unread mail without widening the tab much.
            case MAIL -> data.unreadMail > 0 ? "Mail*" : "Mail";
            case BROWSE -> "Browse";
            case DIPLOMACY -> "Diplo";
            case RANKS -> "Ranks";
            case SETTINGS -> "Settings";
        };
    }

    /**
     * The tab bar sits 24 pixels above the panel bottom and lists end 6 pixels above it; with a
     * panel height of 300 that is panelTop + 276 and panelTop + 270.
     */
    private int tabY() { return panelTop + panelHeight - 24; }
    private int listBottom() { return tabY() - 6; }

    /**
     * Members tab reserves space at the bottom for the selected-member action
     * bar so it can't overlay the roster.
     */
    private int membersListTop() { return panelTop + CONTENT_OFF + ROW_H; }
    /**
     * With a member selected the list loses one ROW_H so the action bar fits underneath; for a
     * height of 300 the bottom moves from panelTop + 270 to panelTop + 248.
     */
    private int membersListBottom() {
        return selectedMember.equals(ZERO) ? listBottom() : listBottom() - ROW_H;
    }

    /**
     * Case-insensitive substring match on names using the root locale; an empty query returns the
     * payload list itself instead of a copy.
     */
    private List<ClanPayload.MemberEntry> filteredMembers() {
        if (memberSearch.isEmpty()) return data.members;
        String q = memberSearch.toLowerCase(Locale.ROOT);
        List<ClanPayload.MemberEntry> out = new ArrayList<>();
        for (ClanPayload.MemberEntry m : data.members) {
            if (m.name.toLowerCase(Locale.ROOT).contains(q)) out.add(m);
        }
        return out;
    }

    private List<ClanPayload.SimplePlayer> filteredInvitable() {
        if (inviteSearch.isEmpty()) return data.invitable;
        String q = inviteSearch.toLowerCase(Locale.ROOT);
        List<ClanPayload.SimplePlayer> out = new ArrayList<>();
        for (ClanPayload.SimplePlayer s : data.invitable) {
            if (s.name.toLowerCase(Locale.ROOT).contains(q)) out.add(s);
        }
        return out;
    }

    /**
     * Keeps allClans order but drops the player's own clan, so indexes here differ from Browse
     * indexes; the MAIL compose and DIPLOMACY views both use this list.
     */
    private List<ClanPayload.ClanBrief> otherClans() {
        List<ClanPayload.ClanBrief> out = new ArrayList<>();
        for (ClanPayload.ClanBrief c : data.allClans) if (!c.mine) out.add(c);
        return out;
    }

    /**
     * Integer division rounds down and at least one row is reported; for top = panelTop + 60 and
     * bottom = panelTop + 270 this gives 210 / 22 = 9 rows.
     */
    private int visibleRows(int top, int bottom) {
        return Math.max(1, (bottom - top) / ROW_H);
    }

    /**
     * Row count that bounds scrolling for the active tab; tabs without a scrolling list, and an
     * open mail, report 0 so maxScroll is 0 there.
     */
    private int currentCount() {
        return switch (tab) {
            case MEMBERS -> filteredMembers().size();
            case INVITES -> data.canInvite ? filteredInvitable().size() : 0;
            case MAIL -> mailCompose ? otherClans().size()
                    : (selectedMail.equals(ZERO) ? data.mailbox.size() : 0);
            case BROWSE -> data.allClans.size();
            case DIPLOMACY -> otherClans().size();
            default -> 0;
        };
    }

    /**
     * Must match the tops used in the render and click code: Members and Invites start one ROW_H
     * down, below the search box, while Browse, Diplomacy and Mail start 14 pixels down, below a
     * caption line.
     */
    private int currentTop() {
        return switch (tab) {
            case MEMBERS -> membersListTop();
            case INVITES -> panelTop + CONTENT_OFF + ROW_H;
            case BROWSE, DIPLOMACY, MAIL -> panelTop + CONTENT_OFF + 14;
            default -> panelTop + CONTENT_OFF;
        };
    }

    private int currentBottom() {
        // Invites keeps 14 pixels free at the bottom for the outgoing-invites line.
        if (tab == Tab.INVITES) return listBottom() - 14;
        if (tab == Tab.MEMBERS) return membersListBottom();
        return listBottom();
    }

    /**
     * Linear search by id; returns null when no entry matches, which updateData and the mail views
     * rely on.
     */
    private ClanPayload.MailEntry findMail(UUID id) {
        for (ClanPayload.MailEntry m : data.mailbox) if (m.id.equals(id)) return m;
        return null;
    }

    /**
     * For 15 entries and 9 visible rows the last valid scroll is 6; when everything fits, the
     * result is 0.
     */
    private int maxScroll() {
        return Math.max(0, currentCount() - visibleRows(currentTop(), currentBottom()));
    }

    /**
     * Sizes the panel, fixes up tab and scroll, adds one tab button per visible tab plus Close and
     * the nav bar, then adds the widgets of the active tab.
     */
    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        // A new payload can remove the active tab, for example after leaving a clan, so it is
        // reset before any tab-specific widgets are built.
        if (!visibleTabs().contains(tab)) tab = Tab.OVERVIEW;
        // The list may have shrunk since the last build, so scroll is pulled back into range.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));

        int tabY = tabY();
        int tx = panelLeft + 8;
        for (Tab t : visibleTabs()) {
            // Each tab button is its label's width plus 12 pixels of padding, and buttons are
            // packed left to right with 3 pixels between them.
            int w = this.f_96547_.m_92895_(sc(tabLabel(t))) + 12;
            addButton(tx, tabY, w, 18, tabLabel(t), () -> switchTab(t)).selected(tab == t);
            tx += w + 3;
        }
        addButton(panelLeft + panelWidth - 50, tabY, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.CLANS);

        // Only some tabs own widgets; Browse and Diplomacy, and the in-clan Overview, are drawn
        // and hit-tested by hand.
        switch (tab) {
            case OVERVIEW -> { if (!data.inClan) buildCreateBox(); }
            case MEMBERS -> buildMembersWidgets();
            case INVITES -> { if (data.canInvite) buildInviteBox(); }
            case MAIL -> buildMailWidgets();
            case RANKS -> buildRanksWidgets();
            case SETTINGS -> buildSettingsWidgets();
            default -> {}
        }
    }

    /**
     * Three mail states share one button row just above the tab bar: compose shows Back, the list
     * shows Send Mail, and an open message shows Back, Delete with mail permission, and Claim
     * Items when it applies.
     */
    private void buildMailWidgets() {
        int by = tabY() - ROW_H;
        if (mailCompose) {
            addButton(panelLeft + 8, by, 50, 18, "Back",
                    () -> { mailCompose = false; scroll = 0; m_232761_(); });
            return;
        }
        if (selectedMail.equals(ZERO)) {
            addButton(panelLeft + panelWidth - 96, by, 88, 18, "Send Mail",
                    () -> { mailCompose = true; scroll = 0; m_232761_(); });
            return;
        }
        ClanPayload.MailEntry m = findMail(selectedMail);
        // The selected mail may be missing from the payload; then only the mail widgets are
        // skipped.
        if (m == null) return;
        addButton(panelLeft + 8, by, 50, 18, "Back",
                () -> { selectedMail = ZERO; m_232761_(); });
        // Claim is offered only for an unclaimed package that still has items, and only with mail
        // permission.
        if (m.pkg && !m.claimed && m.itemCount > 0 && data.canMail) {
            addButton(panelLeft + 62, by, 84, 18, "Claim Items", () -> act(C2SClanAction.Type.MAIL_CLAIM, m.id));
        }
        if (data.canMail) {
            addButton(panelLeft + panelWidth - 78, by, 70, 18, "Delete", () -> act(C2SClanAction.Type.MAIL_DELETE, m.id));
        }
    }

    /**
     * The name box writes every edit into createName so the draft survives rebuilds; Create sends
     * the trimmed name and does nothing when it is blank.
     */
    private void buildCreateBox() {
        int y0 = panelTop + CONTENT_OFF;
        createBox = new EditBox(this.f_96547_, panelLeft + 14, y0 + 30, 200, 16, Component.m_237113_("Clan name"));
        // The length limit is at least 3 even when the payload reports a smaller maximum.
        createBox.m_94199_(Math.max(3, data.maxNameLen));
        createBox.m_257771_(Component.m_237113_(sc("clan name…")));
        createBox.m_94144_(createName);
        createBox.m_94151_(s -> createName = s);
        m_142416_(createBox);
        addButton(panelLeft + 222, y0 + 29, 76, 18, "Create", () -> {
            // Guards against a null draft before trimming.
            String n = createName == null ? "" : createName.trim();
            if (!n.isEmpty()) KaisenNetwork.sendToServer(new C2SClanAction(C2SClanAction.Type.CREATE, n, ZERO));
        });
    }

    private void buildMembersWidgets() {
        memberBox = new EditBox(this.f_96547_, panelLeft + 12, panelTop + CONTENT_OFF, panelWidth - 24, 16, Component.m_237113_("Search"));
        memberBox.m_94199_(16);
        memberBox.m_257771_(Component.m_237113_(sc("search members…")));
        memberBox.m_94144_(memberSearch);
        // Scroll returns to the top only when the query text actually changes, so a callback
        // carrying the unchanged text keeps the list position.
        memberBox.m_94151_(s -> { if (!s.equals(memberSearch)) { memberSearch = s; scroll = 0; } });
        m_142416_(memberBox);
    }

    private void buildInviteBox() {
        inviteBox = new EditBox(this.f_96547_, panelLeft + 12, panelTop + CONTENT_OFF, panelWidth - 24, 16, Component.m_237113_("Search"));
        inviteBox.m_94199_(16);
        inviteBox.m_257771_(Component.m_237113_(sc("search players to invite…")));
        inviteBox.m_94144_(inviteSearch);
        inviteBox.m_94151_(s -> { if (!s.equals(inviteSearch)) { inviteSearch = s; scroll = 0; } });
        m_142416_(inviteBox);
    }

    /**
     * The MOTD box appears only with edit rights; it starts from the typed draft, or from the
     * payload MOTD while the draft is empty, and Save MOTD sends whatever the box holds at click
     * time.
     */
    private void buildSettingsWidgets() {
        int y0 = panelTop + CONTENT_OFF;
        if (data.canEdit) {
            motdBox = new EditBox(this.f_96547_, panelLeft + 14, y0 + 14, 250, 16, Component.m_237113_("MOTD"));
            motdBox.m_94199_(80);
            motdBox.m_257771_(Component.m_237113_(sc("set a message of the day…")));
            motdBox.m_94144_(motdText.isEmpty() ? data.motd : motdText);
            motdBox.m_94151_(s -> motdText = s);
            m_142416_(motdBox);
            addButton(panelLeft + 272, y0 + 13, 70, 18, "Save MOTD",
                    () -> KaisenNetwork.sendToServer(new C2SClanAction(C2SClanAction.Type.SET_MOTD, motdBox.m_94155_(), ZERO)));
        }
        // Toggle labels are built from the payload, so they show the new state only after a later
        // payload arrives and the widgets are built again.
        addButton(panelLeft + 14, y0 + 44, 150, 18, "Clan Chat: " + (data.myClanChat ? "ON" : "OFF"),
                () -> send(C2SClanAction.Type.TOGGLE_CHAT));
        addButton(panelLeft + 14, y0 + 68, 150, 18, "Friendly PvP: " + (data.myFriendlyPvp ? "ON" : "OFF"),
                () -> send(C2SClanAction.Type.TOGGLE_PVP));

        int by = y0 + 110;
        // Leaders get a two-step Disband, while everyone else gets Leave Clan, which sends LEAVE
        // at once.
        if (data.isLeader) {
            if (confirmDisband) {
                addButton(panelLeft + 14, by, 200, 18, "Confirm Disband, click again",
                        () -> send(C2SClanAction.Type.DISBAND));
            } else {
                addButton(panelLeft + 14, by, 150, 18, "Disband Clan",
                        () -> { confirmDisband = true; m_232761_(); });
            }
        } else {
            addButton(panelLeft + 14, by, 150, 18, "Leave Clan", () -> send(C2SClanAction.Type.LEAVE));
        }
    }

    /**
     * Changing tab clears every selection, expanded picker and confirmation, and resets scroll. A
     * search text is kept only when the target is its own tab, so re-clicking Members keeps the
     * member query.
     */
    private void switchTab(Tab next) {
        tab = next;
        scroll = 0;
        selectedMember = ZERO;
        rankPicker = false;
        selectedMail = ZERO;
        mailCompose = false;
        confirmDisband = false;
        if (next != Tab.MEMBERS) memberSearch = "";
        if (next != Tab.INVITES) inviteSearch = "";
        m_232761_();
    }

    /**
     * Action with no name and no target.
     */
    private void send(C2SClanAction.Type type) {
        KaisenNetwork.sendToServer(new C2SClanAction(type));
    }

    /**
     * Action aimed at a player or mail id, with an empty name.
     */
    private void act(C2SClanAction.Type type, UUID target) {
        KaisenNetwork.sendToServer(new C2SClanAction(type, "", target));
    }

    /**
     * Action carrying a clan name, or another string, with the ZERO target.
     */
    private void actName(C2SClanAction.Type type, String name) {
        KaisenNetwork.sendToServer(new C2SClanAction(type, name, ZERO));
    }

    /**
     * Draws the background, panel and header, with the title in the clan's colour when in a clan,
     * then the active tab's content, then calls super.m_88315_, all between beginAnim and endAnim.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        String title = data.inClan ? data.clanName : "Clans";
        text(g, title, panelLeft + 12, panelTop + 9, data.inClan ? opaque(data.clanColor) : GOLD);

        // Scroll is clamped on every frame as well, because a payload update can shorten the list
        // between widget builds.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        switch (tab) {
            case OVERVIEW -> { if (data.inClan) renderOverview(g); else renderHome(g); }
            case MEMBERS -> renderMembers(g, mouseX, mouseY);
            case INVITES -> renderInvites(g, mouseX, mouseY);
            case MAIL -> renderMail(g, mouseX, mouseY);
            case BROWSE -> renderBrowse(g);
            case DIPLOMACY -> renderDiplomacy(g, mouseX, mouseY);
            case RANKS -> renderRanks(g);
            case SETTINGS -> renderSettings(g);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    /**
     * Shown when the player has no clan: founding hints and, when invites exist, one card per
     * inviting clan with an Accept pill that m_6375_ hit-tests.
     */
    private void renderHome(GuiGraphics g) {
        int x = panelLeft + 14;
        int y0 = panelTop + CONTENT_OFF;
        text(g, "You are not in a clan.", x, y0, TEXT);
        text(g, "Found a new clan:", x, y0 + 18, GOLD);
        text(g, "Names: 3-" + data.maxNameLen + " letters, numbers, or underscores.", x, y0 + 52, SUBTLE);
        if (data.incomingInvites.isEmpty()) {
            text(g, "No pending invites. Browse clans or start your own.", x, y0 + 74, SUBTLE);
            return;
        }
        // Pending invites are listed here AND accepted by clicking, so the
        // OVERVIEW handler in m_6375_ must mirror this layout.
        text(g, "Pending invites:", x, y0 + 74, GOLD);
        // The 58-pixel Accept pill ends 8 pixels inside the right edge of the card; with
        // panelWidth 440 the card is 412 wide and the pill starts 346 pixels right of x.
        int boxW = panelWidth - 28;
        int dx = x + boxW - 8 - 58;
        int ry = y0 + 88;
        for (String clanName : data.incomingInvites) {
            roundedFill(g, x, ry, boxW, 20, CARD);
            roundedBorder(g, x, ry, boxW, 20, 0x30C9A85C);
            text(g, clanName, x + 8, ry + 6, TEXT);
            drawPill(g, dx, ry + 2, 58, PILL_H, "Accept", true, false);
            ry += ROW_H;
            // Stops adding cards once the next row would reach into the last ROW_H above
            // listBottom; the click loop stops at the same point.
            if (ry > listBottom() - ROW_H) break;
        }
        text(g, "Decline an invite with  /clan decline <clan>.", x, listBottom() - 4, SUBTLE);
    }

    /**
     * In-clan overview: name and grade, three stat cards, the MOTD with the creation text on the
     * same line, and two hint lines.
     */
    private void renderOverview(GuiGraphics g) {
        int x = panelLeft + 14;
        int cw = panelWidth - 28;
        int y0 = panelTop + CONTENT_OFF;
        text(g, data.clanName, x, y0, opaque(data.clanColor));
        text(g, data.clanGradeName, x, y0 + 11, SUBTLE);
        // Three equal-width cards spanning the content width.
        int cardsY = y0 + 26;
        int gap = 6;
        // Three cards share the width minus two 6-pixel gaps; with cw = 412 each card is (412 -
        // 12) / 3 = 133 pixels wide.
        int cardW = (cw - 2 * gap) / 3;
        card(g, x, cardsY, cardW, 30, "Rating", String.valueOf(data.rating), "peak " + data.highestRating, GOLD);
        card(g, x + cardW + gap, cardsY, cardW, 30, "Combat", "K/D " + data.kdText, data.kills + "/" + data.deaths, RED);
        card(g, x + 2 * (cardW + gap), cardsY, cardW, 30, "Members", data.memberCount + "/" + data.memberLimit, "members", GREEN);

        String motd = "MOTD: " + (data.motd.isEmpty() ? "none set" : data.motd);
        // The MOTD is cut to leave 110 pixels for the right-aligned creation text drawn on the
        // same line.
        text(g, fit(motd, cw - 110), x, y0 + 64, data.motd.isEmpty() ? SUBTLE : TEXT);
        text(g, data.createdText, panelLeft + panelWidth - 14 - this.f_96547_.m_92895_(sc(data.createdText)), y0 + 64, SUBTLE);

        divider(g, x, y0 + 80, cw);
        text(g, "Members manages your roster · Invites recruits players", x, y0 + 88, SUBTLE);
        text(g, "Browse ranks all clans · Diplomacy & Settings under their tabs", x, y0 + 99, SUBTLE);
    }

    /**
     * Draws the filtered roster from scroll onward, then, when a member is selected, the action
     * bar and the optional rank picker above it, using the same geometry that m_6375_ tests.
     */
    private void renderMembers(GuiGraphics g, int mouseX, int mouseY) {
        List<ClanPayload.MemberEntry> list = filteredMembers();
        int top = membersListTop();
        int bottom = membersListBottom();
        int visible = visibleRows(top, bottom);
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;

        if (list.isEmpty()) text(g, "No members match.", rowX + 4, top, SUBTLE);
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            ClanPayload.MemberEntry m = list.get(idx);
            int ry = top + i * ROW_H;
            boolean sel = m.uuid.equals(selectedMember);
            // The hover area stops 2 pixels short of the next row, matching the drawn height and
            // the click test.
            boolean hover = mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2;
            roundedFill(g, rowX, ry, rowW, ROW_H - 2, sel ? 0x2EFFFFFF : (hover ? 0x24FFFFFF : CARD));
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, sel || hover ? GOLD : 0x30C9A85C);

            drawFace(g, m.uuid, rowX + 4, ry + 2, 16);
            text(g, m.name, rowX + 25, ry + 2, TEXT);
            text(g, m.role, rowX + 25, ry + 11, m.roleColor);
            String status = m.online ? "online" : "offline";
            // Status is right-aligned 10 pixels inside the row by subtracting its text width.
            text(g, status, rowX + rowW - 10 - this.f_96547_.m_92895_(sc(status)), ry + 2, m.online ? GREEN : SUBTLE);
        }
        scrollbar(g, panelLeft + panelWidth - 5, top, bottom - top, list.size(), visible, scroll);

        // Action bar for the selected member, below the list.
        if (!selectedMember.equals(ZERO)) {
            ClanPayload.MemberEntry m = findMember(selectedMember);
            if (m != null) {
                List<Action> actions = memberActions(m);
                int ax = panelLeft + 12;
                // The action pills sit PILL_H + 2 above listBottom, inside the strip freed by
                // membersListBottom, and the selected member's label sits 11 pixels higher.
                int ay = listBottom() - PILL_H - 2;
                text(g, "→ " + m.name + "  (" + m.role + ")", ax, ay - 11, GOLD);
                for (Action a : actions) {
                    boolean hov = mouseX >= a.x && mouseX < a.x + a.w && mouseY >= ay && mouseY < ay + PILL_H;
                    drawPill(g, a.x, ay, a.w, PILL_H, a.label, a.enabled, a.enabled && hov);
                }
                // Inline rank picker rows when "Set Rank" is expanded
                if (rankPicker && canManageMember(m)) {
                    // The picker row sits 32 pixels above the action bar and its pills begin after
                    // the "set rank:" label plus 8 pixels; the click handler repeats this sum.
                    int py = ay - 32;
                    int px = panelLeft + 12;
                    text(g, "set rank:", px, py + 4, SUBTLE);
                    px += this.f_96547_.m_92895_(sc("set rank:")) + 8;
                    for (ClanPayload.RankEntry r : assignableRanks()) {
                        int pw = this.f_96547_.m_92895_(sc(r.name)) + 12;
                        // The member's current rank is drawn highlighted, like a hovered pill.
                        boolean cur = r.id == m.rankId;
                        boolean hov = mouseX >= px && mouseX < px + pw && mouseY >= py && mouseY < py + PILL_H;
                        drawPill(g, px, py, pw, PILL_H, r.name, true, cur || hov);
                        px += pw + 4;
                    }
                }
            }
        }
    }

    /**
     * Compose mode takes precedence, then an open message; a selected id that no longer matches
     * falls through to the mailbox list.
     */
    private void renderMail(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelLeft + 14;
        if (mailCompose) { renderMailCompose(g, mouseX, mouseY); return; }
        text(g, "Mailbox" + (data.unreadMail > 0 ? "  (" + data.unreadMail + " unread)" : ""), x, panelTop + CONTENT_OFF, GOLD);
        if (!selectedMail.equals(ZERO)) {
            ClanPayload.MailEntry m = findMail(selectedMail);
            if (m != null) { renderMailRead(g, m, mouseX, mouseY); return; }
        }
        if (data.mailbox.isEmpty()) {
            text(g, "No mail yet. Use Send Mail to message or send a package.", x, panelTop + CONTENT_OFF + 14, SUBTLE);
            return;
        }
        int top = currentTop(), bottom = currentBottom(), visible = visibleRows(top, bottom);
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.mailbox.size()) break;
            ClanPayload.MailEntry m = data.mailbox.get(idx);
            int ry = top + i * ROW_H;
            boolean hover = mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2;
            // Unread mail gets a tinted fill and a gold border whether hovered or not.
            roundedFill(g, rowX, ry, rowW, ROW_H - 2, m.unread ? 0x22E7CE8C : (hover ? 0x24FFFFFF : CARD));
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, m.unread ? GOLD : (hover ? GOLD : 0x30C9A85C));
            text(g, (m.pkg ? "Package · " : "Message · ") + m.senderClan, rowX + 8, ry + 2, m.unread ? GOLD_HOT : TEXT);
            // Packages show "claimed" or their item count, plain messages show "message", followed
            // by send time and sender.
            String sub = (m.pkg ? (m.claimed ? "claimed" : (m.itemCount + " items")) : "message")
                    + "  ·  " + m.sentText + "  ·  " + m.senderName;
            text(g, fit(sub, rowW - 16), rowX + 8, ry + 12, SUBTLE);
        }
        scrollbar(g, panelLeft + panelWidth - 5, top, bottom - top, data.mailbox.size(), visible, scroll);
    }

    /** Pick which clan to send to; each row offers Message or Package. */
    private void renderMailCompose(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelLeft + 14;
        text(g, "Send Mail: choose a clan", x, panelTop + CONTENT_OFF, GOLD);
        List<ClanPayload.ClanBrief> others = otherClans();
        if (others.isEmpty()) { text(g, "No other clans to send to.", x, panelTop + CONTENT_OFF + 14, SUBTLE); return; }
        int top = currentTop(), bottom = currentBottom(), visible = visibleRows(top, bottom);
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        // Both 42-pixel pills are right-aligned 12 pixels from the panel edge with 4 pixels
        // between; with panelWidth 440, Pkg starts at panelLeft + 386 and Msg at panelLeft + 340.
        int pkgX = panelLeft + panelWidth - 12 - 42, msgX = pkgX - 4 - 42;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= others.size()) break;
            ClanPayload.ClanBrief c = others.get(idx);
            int ry = top + i * ROW_H;
            roundedFill(g, rowX, ry, rowW, ROW_H - 2, CARD);
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, 0x30C9A85C);
            text(g, c.name, rowX + 8, ry + 2, opaque(c.color));
            text(g, c.gradeName + "  ·  " + c.members + " members", rowX + 8, ry + 12, SUBTLE);
            boolean msgHover = mouseX >= msgX && mouseX < msgX + 42 && mouseY >= ry + 3 && mouseY < ry + 3 + PILL_H;
            boolean pkgHover = mouseX >= pkgX && mouseX < pkgX + 42 && mouseY >= ry + 3 && mouseY < ry + 3 + PILL_H;
            drawPill(g, msgX, ry + 3, 42, PILL_H, "Msg", true, msgHover);
            drawPill(g, pkgX, ry + 3, 42, PILL_H, "Pkg", true, pkgHover);
        }
        scrollbar(g, panelLeft + panelWidth - 5, top, bottom - top, others.size(), visible, scroll);
    }

    /** Single-message view with body and item preview. */
    private void renderMailRead(GuiGraphics g, ClanPayload.MailEntry m, int mouseX, int mouseY) {
        int x = panelLeft + 14;
        int cw = panelWidth - 28;
        int y = panelTop + CONTENT_OFF + 14;
        text(g, (m.pkg ? "Package from " : "Message from ") + m.senderClan, x, y, GOLD);
        text(g, "by " + m.senderName + "  ·  " + m.sentText, x, y + 11, SUBTLE);
        divider(g, x, y + 22, cw);
        int cy = y + 28;
        if (m.body.isEmpty()) { text(g, "(no message)", x, cy, SUBTLE); cy += 12; }
        else {
            for (String line : wrapText(m.body, cw)) { text(g, line, x, cy, TEXT); cy += 10; }
            cy += 2;
        }
        if (m.pkg) {
            String s = m.claimed ? "Items already claimed."
                    : (m.itemCount + " item(s) attached" + (data.canMail ? ". Claim below." : ". A member with mail permission must claim."));
            text(g, s, x, cy, m.claimed ? SUBTLE : GOLD); cy += 12;
            // item preview grid
            ItemStack hovered = null;
            // Items fill 9 columns of 18-pixel slots whose boxes are 16 pixels; item 10 (index 10)
            // lands at column 1, row 1, so 18 pixels right of x and 18 below cy.
            int cols = 9, slot = 18;
            for (int i = 0; i < m.items.size(); i++) {
                int sx = x + (i % cols) * slot;
                int sy = cy + (i / cols) * slot;
                roundedFill(g, sx, sy, slot - 2, slot - 2, CARD);
                roundedBorder(g, sx, sy, slot - 2, slot - 2, 0x30C9A85C);
                ItemStack stack = m.items.get(i);
                g.m_280480_(stack, sx + 1, sy + 1);
                g.m_280370_(this.f_96547_, stack, sx + 1, sy + 1); // item count overlay
                if (mouseX >= sx && mouseX < sx + slot - 2 && mouseY >= sy && mouseY < sy + slot - 2) hovered = stack;
            }
            // The hovered stack is remembered during the loop and passed to m_280153_ only after
            // every slot is drawn.
            if (hovered != null) g.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    /**
     * Greedy word wrap by rendered width: a word goes on the current line unless that would exceed
     * maxWidth, and a single over-wide word still gets its own line. After the sixth wrapped line
     * the loop stops and the word that forced that wrap becomes a seventh line, so longer bodies
     * are cut short. Consecutive spaces yield empty words that are kept as extra spaces.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String trial = line.length() == 0 ? word : line + " " + word;
            if (this.f_96547_.m_92895_(sc(trial)) > maxWidth && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else line = new StringBuilder(trial);
            if (out.size() >= 6) break;
        }
        if (line.length() > 0 && out.size() < 7) out.add(line.toString());
        return out;
    }

    /**
     * Without invite rights only a note is shown. Otherwise the filtered candidates appear as rows
     * with Invite pills, and the outgoing invites are listed along the bottom.
     */
    private void renderInvites(GuiGraphics g, int mouseX, int mouseY) {
        if (!data.canInvite) {
            text(g, "Only leaders and officers can invite players.", panelLeft + 14, panelTop + CONTENT_OFF, SUBTLE);
            return;
        }
        List<ClanPayload.SimplePlayer> list = filteredInvitable();
        int top = panelTop + CONTENT_OFF + ROW_H;
        int bottom = listBottom() - 14;
        int visible = visibleRows(top, bottom);
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        int pillX = panelLeft + panelWidth - 12 - 60;

        // Two empty messages separate "no one to invite" from "the search matched no one".
        if (data.invitable.isEmpty()) text(g, "No clanless players are online to invite.", rowX + 4, top, SUBTLE);
        else if (list.isEmpty()) text(g, "No players match.", rowX + 4, top, SUBTLE);

        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            ClanPayload.SimplePlayer s = list.get(idx);
            int ry = top + i * ROW_H;
            // Row hover stops 4 pixels before the Invite pill so the pill's own hover is shown on
            // its own.
            boolean hover = mouseX >= rowX && mouseX < pillX - 4 && mouseY >= ry && mouseY < ry + ROW_H - 2;
            roundedFill(g, rowX, ry, rowW, ROW_H - 2, hover ? 0x24FFFFFF : CARD);
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, hover ? GOLD : 0x30C9A85C);
            drawFace(g, s.uuid, rowX + 4, ry + 2, 16);
            text(g, s.name, rowX + 25, ry + 6, TEXT);
            boolean pillHover = mouseX >= pillX && mouseX < pillX + 60 && mouseY >= ry + 2 && mouseY < ry + 2 + PILL_H;
            drawPill(g, pillX, ry + 2, 60, PILL_H, "Invite", true, pillHover);
        }
        scrollbar(g, panelLeft + panelWidth - 5, top, bottom - top, list.size(), visible, scroll);

        // Outgoing invites strip.
        String outgoing = data.outgoingInvites.isEmpty() ? "No pending invites."
                : "Pending: " + String.join(", ", data.outgoingInvites);
        // The outgoing list is cut to the content width and drawn on the line just above the tab
        // bar area.
        text(g, fit(outgoing, panelWidth - 28), panelLeft + 14, listBottom() - 4, SUBTLE);
    }

    /**
     * Lists all clans in payload order with 1-based ranks; the player's own clan keeps its place
     * and is highlighted.
     */
    private void renderBrowse(GuiGraphics g) {
        int top = panelTop + CONTENT_OFF + 14;
        text(g, "All clans, ranked by rating", panelLeft + 14, panelTop + CONTENT_OFF, SUBTLE);
        if (data.allClans.isEmpty()) { text(g, "No clans exist yet.", panelLeft + 14, top, SUBTLE); return; }
        int visible = visibleRows(top, listBottom());
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.allClans.size()) break;
            ClanPayload.ClanBrief c = data.allClans.get(idx);
            int ry = top + i * ROW_H;
            roundedFill(g, rowX, ry, rowW, ROW_H - 2, c.mine ? 0x2EFFFFFF : CARD);
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, c.mine ? GOLD : 0x30C9A85C);
            // Ranks 1 to 3 get their own colours from rankColor.
            text(g, "#" + (idx + 1), rowX + 8, ry + 6, rankColor(idx + 1));
            text(g, c.name + (c.mine ? "  (yours)" : ""), rowX + 36, ry + 2, opaque(c.color));
            text(g, c.gradeName, rowX + 36, ry + 11, SUBTLE);
            // Rating and member count are right-aligned 10 pixels inside the row.
            String r = c.rating + " CR";
            text(g, r, rowX + rowW - 10 - this.f_96547_.m_92895_(sc(r)), ry + 2, GOLD);
            String mem = c.members + " mem";
            text(g, mem, rowX + rowW - 10 - this.f_96547_.m_92895_(sc(mem)), ry + 11, SUBTLE);
        }
        scrollbar(g, panelLeft + panelWidth - 5, top, listBottom() - top, data.allClans.size(), visible, scroll);
    }

    /**
     * Every other clan is listed with its stance; the Ally, Enemy and Neutral pills are drawn only
     * with diplomacy rights and are lit for the current stance or on hover.
     */
    private void renderDiplomacy(GuiGraphics g, int mouseX, int mouseY) {
        text(g, data.canDiplomacy ? "Set your stance toward other clans"
                        : "Your clan's diplomacy (view only)",
                panelLeft + 14, panelTop + CONTENT_OFF, SUBTLE);
        List<ClanPayload.ClanBrief> list = otherClans();
        int top = panelTop + CONTENT_OFF + 14;
        if (list.isEmpty()) { text(g, "No other clans to negotiate with.", panelLeft + 14, top, SUBTLE); return; }
        int visible = visibleRows(top, listBottom());
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            ClanPayload.ClanBrief c = list.get(idx);
            int ry = top + i * ROW_H;
            roundedFill(g, rowX, ry, rowW, ROW_H - 2, CARD);
            roundedBorder(g, rowX, ry, rowW, ROW_H - 2, 0x30C9A85C);
            text(g, c.name, rowX + 8, ry + 2, opaque(c.color));
            // Stance is shown in lower case, while stanceColor and the pill checks compare against
            // the upper-case values.
            text(g, c.stance.toLowerCase(), rowX + 8, ry + 11, stanceColor(c.stance));

            if (data.canDiplomacy) {
                int[] xs = diploPillXs();
                drawPill(g, xs[0], ry + 2, 44, PILL_H, "Ally", true, hoverPill(mouseX, mouseY, xs[0], ry + 2, 44) || c.stance.equals("ALLY"));
                drawPill(g, xs[1], ry + 2, 50, PILL_H, "Enemy", true, hoverPill(mouseX, mouseY, xs[1], ry + 2, 50) || c.stance.equals("ENEMY"));
                drawPill(g, xs[2], ry + 2, 56, PILL_H, "Neutral", true, hoverPill(mouseX, mouseY, xs[2], ry + 2, 56) || c.stance.equals("NEUTRAL"));
            }
        }
        scrollbar(g, panelLeft + panelWidth - 5, top, listBottom() - top, list.size(), visible, scroll);
    }

    /**
     * Index j names bit j of a rank's perms field; RANK_PERM_DESCS lists the same eight
     * permissions in the same order, and both the toggle buttons and the render loop rely on this
     * pairing.
     */
    private static final String[] RANK_PERM_KEYS = {"INVITE", "KICK", "EDIT", "DIPLOMACY", "MAIL", "SET_BASE", "USE_BASE", "MANAGE"};

    private static final String[] RANK_PERM_DESCS = {
            "Invite: invite and uninvite players",
            "Kick: remove lower-ranked members",
            "Edit: change the MOTD and banner",
            "Diplo: set allies and enemies",
            "Mail: read and send clan mail",
            "Base: create and remove clan bases",
            "Warp: travel to bases with /clan base",
            "Manage: promote and demote members"
    };

    /**
     * -1 means no explicit choice; selectedRank then falls back to the first rank.
     */
    private int selectedRankId = -1;
    /**
     * Id of the rank whose Delete button is waiting for a confirming click, or -1.
     */
    private int confirmDeleteRankId = -1;

    /**
     * Returns the rank with selectedRankId, or the first rank when none matches, or null when the
     * clan has no ranks.
     */
    private ClanPayload.RankEntry selectedRank() {
        for (ClanPayload.RankEntry r : data.ranks) if (r.id == selectedRankId) return r;
        return data.ranks.isEmpty() ? null : data.ranks.get(0);
    }

    /**
     * Leaders get a clickable rank list on the left, a New Rank button, and on the right Rename,
     * two-step Delete and one toggle per permission; other players get only the rank list.
     */
    private void buildRanksWidgets() {
        int y0 = panelTop + CONTENT_OFF;
        ClanPayload.RankEntry selected = selectedRank();
        // Rank list on the left, editor on the right.
        int listY = y0 + 16;
        for (ClanPayload.RankEntry r : data.ranks) {
            // The id is copied into a final local for the lambda; choosing a rank also cancels any
            // pending delete confirmation.
            final int id = r.id;
            boolean isSel = selected != null && selected.id == r.id;
            addButton(panelLeft + 14, listY, 140, 18, r.name + " (" + r.members + ")", () -> {
                selectedRankId = id;
                confirmDeleteRankId = -1;
                m_232761_();
            }).selected(isSel);
            // Rank buttons are stacked 21 pixels apart, one less than ROW_H.
            listY += ROW_H - 1;
        }
        // New Rank is offered only to the leader and only while the clan has fewer than 8 ranks.
        if (data.isLeader && data.ranks.size() < 8) {
            addButton(panelLeft + 14, listY + 2, 140, 18, "+ New Rank",
                    () -> KaisenNetwork.sendToServer(new C2SClanAction(C2SClanAction.Type.RANK_CREATE, "", ZERO)));
        }
        if (selected == null) return;

        int dx = panelLeft + 172;
        if (data.isLeader) {
            addButton(dx, y0 + 14, 74, 18, "Rename",
                    () -> KaisenNetwork.sendToServer(new C2SClanAction(C2SClanAction.Type.RANK_RENAME,
                            String.valueOf(selected.id), ZERO)));
            // The first click stores the rank id and rebuilds to show "Confirm delete"; the second
            // click sends RANK_DELETE and clears the marker.
            boolean confirming = confirmDeleteRankId == selected.id;
            addButton(dx + 80, y0 + 14, 96, 18, confirming ? "Confirm delete" : "Delete", () -> {
                if (confirmDeleteRankId == selected.id) {
                    KaisenNetwork.sendToServer(new C2SClanAction(C2SClanAction.Type.RANK_DELETE,
                            String.valueOf(selected.id), ZERO));
                    confirmDeleteRankId = -1;
                } else {
                    confirmDeleteRankId = selected.id;
                    m_232761_();
                }
            });
            for (int j = 0; j < RANK_PERM_KEYS.length; j++) {
                final int perm = j;
                // Bit j of perms decides each toggle; with perms 0b101, INVITE (bit 0) and EDIT
                // (bit 2) show Allowed and KICK (bit 1) shows Denied.
                boolean on = (selected.perms & (1 << j)) != 0;
                addButton(dx, y0 + 40 + j * ROW_H, 58, PILL_H, on ? "Allowed" : "Denied",
                        () -> KaisenNetwork.sendToServer(new C2SClanAction(C2SClanAction.Type.RANK_PERM,
                                selected.id + "|" + RANK_PERM_KEYS[perm], ZERO))).selected(on);
            }
        }
    }

    /**
     * Leaders see each description 64 pixels right of its toggle button and 4 pixels lower so the
     * text lines up. Other players see Allowed or Denied text plus the description, under the rank
     * name and member count.
     */
    private void renderRanks(GuiGraphics g) {
        int x = panelLeft + 14;
        int y0 = panelTop + CONTENT_OFF;
        text(g, data.isLeader ? "Click a rank to configure it. Ranks are ordered top to bottom."
                : "Your clan's ranks, highest first. Only the leader can change them.", x, y0, SUBTLE);
        ClanPayload.RankEntry selected = selectedRank();
        if (selected == null) { text(g, "No ranks yet.", x, y0 + 20, SUBTLE); return; }
        int dx = panelLeft + 172;
        if (!data.isLeader) {
            text(g, selected.name, dx, y0 + 16, GOLD);
            text(g, selected.members + (selected.members == 1 ? " member" : " members"), dx + 10 + this.f_96547_.m_92895_(sc(selected.name)), y0 + 16, SUBTLE);
        }
        for (int j = 0; j < RANK_PERM_DESCS.length; j++) {
            boolean on = (selected.perms & (1 << j)) != 0;
            if (data.isLeader) {
                text(g, RANK_PERM_DESCS[j], dx + 64, y0 + 44 + j * ROW_H, on ? TEXT : SUBTLE);
            } else {
                int ry = y0 + 34 + j * ROW_H;
                text(g, on ? "Allowed" : "Denied", dx, ry, on ? GREEN : RED);
                text(g, RANK_PERM_DESCS[j], dx + 48, ry, on ? TEXT : SUBTLE);
            }
        }
        // The move-down warning appears only while that rank's delete is awaiting confirmation.
        if (data.isLeader && confirmDeleteRankId == selected.id) {
            text(g, "Members of this rank move to the next rank down.", dx, y0 + 40 + RANK_PERM_DESCS.length * ROW_H + 4, RED);
        }
    }

    /**
     * Draws only the captions placed between the settings widgets; the warning text changes once
     * Disband has been clicked.
     */
    private void renderSettings(GuiGraphics g) {
        int x = panelLeft + 14;
        int y0 = panelTop + CONTENT_OFF;
        if (data.canEdit) text(g, "Message of the day", x, y0, GOLD);
        else {
            text(g, "Clan options", x, y0, GOLD);
            text(g, "MOTD editing needs the Edit permission.", x, y0 + 14, SUBTLE);
        }
        text(g, "Your toggles:", x, y0 + 30, SUBTLE);
        if (data.isLeader) {
            text(g, confirmDisband ? "This permanently deletes the clan for everyone." : "Disbanding is permanent.",
                    x, y0 + 94, confirmDisband ? RED : SUBTLE);
        } else {
            text(g, "Leaving frees your slot; rejoin requires a new invite.", x, y0 + 94, SUBTLE);
        }
    }

    // ========== Member actions ==========

    /** One button in the selected-member action bar. */
    private record Action(String label, C2SClanAction.Type type, boolean enabled, int x, int w) {}

    /**
     * Profile is always available. Promote, Demote and Set Rank need manage rights, Kick needs
     * kick rights, and Transfer is leader-only; none apply to yourself, and all but Profile are
     * disabled while the member is offline.
     */
    private List<Action> memberActions(ClanPayload.MemberEntry m) {
        List<Action> out = new ArrayList<>();
        int ax = panelLeft + 12;
        ax = addAction(out, "Profile", C2SClanAction.Type.VIEW_PROFILE, true, ax);
        boolean self = m.uuid.equals(myUuid());
        // The leader outranks everyone; otherwise the target's role power must be strictly below
        // the viewer's.
        boolean outranks = data.isLeader || m.rolePower < data.myRolePower;
        boolean canManageThis = data.canManageMembers && !self && outranks;
        boolean canKickThis = data.canKick && !self && outranks;
        if (canManageThis) {
            ax = addAction(out, "Promote", C2SClanAction.Type.PROMOTE, m.online, ax);
            ax = addAction(out, "Demote", C2SClanAction.Type.DEMOTE, m.online, ax);
            ax = addAction(out, rankPicker ? "Ranks ▴" : "Set Rank", null, m.online, ax); // null type = toggle picker
        }
        if (canKickThis) ax = addAction(out, "Kick", C2SClanAction.Type.KICK, m.online, ax);
        if (data.isLeader && !self) ax = addAction(out, "Transfer", C2SClanAction.Type.TRANSFER, m.online, ax);
        return out;
    }

    /**
     * Same test as the manage check in memberActions, used to decide whether the picker may be
     * drawn and clicked.
     */
    private boolean canManageMember(ClanPayload.MemberEntry m) {
        boolean self = m.uuid.equals(myUuid());
        return data.canManageMembers && !self && (data.isLeader || m.rolePower < data.myRolePower);
    }

    /** Ranks you may hand out: leader sees all, officers only below them. */
    private List<ClanPayload.RankEntry> assignableRanks() {
        List<ClanPayload.RankEntry> out = new ArrayList<>();
        for (ClanPayload.RankEntry r : data.ranks) {
            // Officers can only assign ranks strictly below their own; find
            // own rank by name match to judge priority order (list is top-down).
            if (!data.isLeader && !rankPriorityBelowMe(r)) continue;
            out.add(r);
        }
        return out;
    }

    /** True when this rank sits below the viewer's own rank in the ordered list. */
    private boolean rankPriorityBelowMe(ClanPayload.RankEntry r) {
        // Finds the viewer's rank by name and the given rank by id, with -1 for not found. With
        // ranks [Leader, Officer, Member] and myRole "Officer", only Member qualifies; if myRole
        // matches no rank name, no rank qualifies.
        int myIdx = -1, rIdx = -1;
        for (int i = 0; i < data.ranks.size(); i++) {
            if (data.ranks.get(i).name.equals(data.myRole)) myIdx = i;
            if (data.ranks.get(i).id == r.id) rIdx = i;
        }
        return myIdx >= 0 && rIdx > myIdx;
    }

    /**
     * Appends an action whose width is its label's width plus 12 and returns the next x, 4 pixels
     * further on; a 40-pixel label at x = 12 gives width 52 and a next x of 68.
     */
    private int addAction(List<Action> out, String label, C2SClanAction.Type type, boolean enabled, int x) {
        int w = this.f_96547_.m_92895_(sc(label)) + 12;
        out.add(new Action(label, type, enabled, x, w));
        return x + w + 4;
    }

    /** Local player's uuid, or ZERO when no player is loaded. */
    private UUID myUuid() {
        return Minecraft.m_91087_().f_91074_ != null
                ? Minecraft.m_91087_().f_91074_.m_20148_() : ZERO;
    }

    /**
     * Linear search by uuid; null when absent, which clears selectedMember in updateData.
     */
    private ClanPayload.MemberEntry findMember(UUID uuid) {
        for (ClanPayload.MemberEntry m : data.members) if (m.uuid.equals(uuid)) return m;
        return null;
    }

    /**
     * Neutral (56), Enemy (50) and Ally (44) are right-aligned 12 pixels from the edge with
     * 4-pixel gaps; with panelWidth 440 they start at panelLeft + 270, 318 and 372.
     */
    private int[] diploPillXs() {
        int right = panelLeft + panelWidth - 12;
        int x3 = right - 56, x2 = x3 - 4 - 50, x1 = x2 - 4 - 44;
        return new int[]{x1, x2, x3};
    }

    private boolean hoverPill(double mx, double my, int x, int y, int w) {
        return mx >= x && mx < x + w && my >= y && my < y + PILL_H;
    }

    /**
     * Any stance other than ALLY or ENEMY uses the muted colour.
     */
    private int stanceColor(String stance) {
        return switch (stance) {
            case "ALLY" -> GREEN;
            case "ENEMY" -> RED;
            default -> SUBTLE;
        };
    }

    /**
     * Consumes the wheel only when the active list overflows, moving one row per event by the sign
     * of delta (positive moves up), clamped to [0, maxScroll()]; otherwise the event goes to
     * super.m_6050_.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (currentCount() > visibleRows(currentTop(), currentBottom())) {
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Real widgets get the click first; only button 0 reaches the hand-drawn hit areas below.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;

        // In the Members tab the picker is tested first, then the action bar, then the roster
        // rows, so a click on the bar never also selects a row.
        if (tab == Tab.MEMBERS) {
            // Action bar for selected member (including the inline rank picker).
            if (!selectedMember.equals(ZERO)) {
                ClanPayload.MemberEntry sel = findMember(selectedMember);
                if (sel != null) {
                    int ay = listBottom() - PILL_H - 2;
                    if (rankPicker && canManageMember(sel)) {
                        int py = ay - 32;
                        int px = panelLeft + 12 + this.f_96547_.m_92895_(sc("set rank:")) + 8;
                        for (ClanPayload.RankEntry r : assignableRanks()) {
                            int pw = this.f_96547_.m_92895_(sc(r.name)) + 12;
                            if (mouseX >= px && mouseX < px + pw && mouseY >= py && mouseY < py + PILL_H) {
                                // Clicking the member's current rank sends nothing but still
                                // closes the picker.
                                if (r.id != sel.rankId) {
                                    KaisenNetwork.sendToServer(new C2SClanAction(C2SClanAction.Type.SET_MEMBER_RANK,
                                            String.valueOf(r.id), sel.uuid));
                                }
                                rankPicker = false;
                                return true;
                            }
                            px += pw + 4;
                        }
                    }
                    for (Action a : memberActions(sel)) {
                        if (a.enabled && mouseX >= a.x && mouseX < a.x + a.w
                                && mouseY >= ay && mouseY < ay + PILL_H) {
                            // The null-type action only toggles the picker; every other enabled
                            // action sends its type with the member's uuid. Disabled pills ignore
                            // clicks.
                            if (a.type == null) { rankPicker = !rankPicker; m_232761_(); }
                            else act(a.type, sel.uuid);
                            return true;
                        }
                    }
                }
            }
            // Row selection.
            List<ClanPayload.MemberEntry> list = filteredMembers();
            int top = membersListTop(), visible = visibleRows(top, membersListBottom());
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= list.size()) break;
                int ry = top + i * ROW_H;
                if (mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                    UUID u = list.get(idx).uuid;
                    // Clicking the selected row again deselects it.
                    selectedMember = u.equals(selectedMember) ? ZERO : u;
                    rankPicker = false;
                    m_232761_();
                    return true;
                }
            }
            return false;
        }

        // Compose rows: the Msg or Pkg pill sends the chosen clan's name with the new-message or
        // new-package action.
        if (tab == Tab.MAIL && mailCompose) {
            List<ClanPayload.ClanBrief> others = otherClans();
            int top = currentTop();
            int visible = visibleRows(top, currentBottom());
            int pkgX = panelLeft + panelWidth - 12 - 42, msgX = pkgX - 4 - 42;
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= others.size()) break;
                int ry = top + i * ROW_H;
                ClanPayload.ClanBrief c = others.get(idx);
                if (mouseX >= msgX && mouseX < msgX + 42 && mouseY >= ry + 3 && mouseY < ry + 3 + PILL_H) {
                    actName(C2SClanAction.Type.MAIL_NEW_MESSAGE, c.name); return true;
                }
                if (mouseX >= pkgX && mouseX < pkgX + 42 && mouseY >= ry + 3 && mouseY < ry + 3 + PILL_H) {
                    actName(C2SClanAction.Type.MAIL_NEW_PACKAGE, c.name); return true;
                }
            }
            return false;
        }

        // Mailbox rows open the message; a MAIL_READ packet is sent only when the mail is unread
        // and the player has mail permission.
        if (tab == Tab.MAIL && selectedMail.equals(ZERO)) {
            int top = currentTop();
            int visible = visibleRows(top, currentBottom());
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= data.mailbox.size()) break;
                int ry = top + i * ROW_H;
                if (mouseX >= rowX && mouseX < rowX + rowW && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                    ClanPayload.MailEntry m = data.mailbox.get(idx);
                    selectedMail = m.id;
                    if (data.canMail && m.unread) act(C2SClanAction.Type.MAIL_READ, m.id);
                    m_232761_();
                    return true;
                }
            }
            return false;
        }

        // Only the Invite pill of a row sends an invite; clicks elsewhere on the row do nothing.
        if (tab == Tab.INVITES && data.canInvite) {
            List<ClanPayload.SimplePlayer> list = filteredInvitable();
            int top = panelTop + CONTENT_OFF + ROW_H;
            int pillX = panelLeft + panelWidth - 12 - 60;
            int visible = visibleRows(top, listBottom() - 14);
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= list.size()) break;
                int ry = top + i * ROW_H;
                if (mouseX >= pillX && mouseX < pillX + 60 && mouseY >= ry + 2 && mouseY < ry + 2 + PILL_H) {
                    act(C2SClanAction.Type.INVITE, list.get(idx).uuid);
                    return true;
                }
            }
            return false;
        }

        if (tab == Tab.DIPLOMACY && data.canDiplomacy) {
            List<ClanPayload.ClanBrief> list = otherClans();
            int top = panelTop + CONTENT_OFF + 14;
            int visible = visibleRows(top, listBottom());
            int[] xs = diploPillXs();
            for (int i = 0; i < visible; i++) {
                int idx = scroll + i;
                if (idx >= list.size()) break;
                int ry = top + i * ROW_H;
                int py = ry + 2;
                // The row is first matched by the pills' vertical band, then by which pill's x
                // range holds the click.
                if (mouseY < py || mouseY >= py + PILL_H) continue;
                if (mouseX >= xs[0] && mouseX < xs[0] + 44) { actName(C2SClanAction.Type.SET_ALLY, list.get(idx).name); return true; }
                if (mouseX >= xs[1] && mouseX < xs[1] + 50) { actName(C2SClanAction.Type.SET_ENEMY, list.get(idx).name); return true; }
                if (mouseX >= xs[2] && mouseX < xs[2] + 56) { actName(C2SClanAction.Type.SET_NEUTRAL, list.get(idx).name); return true; }
            }
            return false;
        }

        // Accept buttons on the home page, using the same layout as renderHome.
        if (tab == Tab.OVERVIEW && !data.inClan && !data.incomingInvites.isEmpty()) {
            int x = panelLeft + 14;
            int y0 = panelTop + CONTENT_OFF;
            int ry = y0 + 88;
            int boxW = panelWidth - 28;
            int dx = x + boxW - 8 - 58;
            // Walks the invites with the same start, pitch and stop rule as renderHome so each
            // click maps to the card drawn there.
            for (String clanName : data.incomingInvites) {
                if (mouseX >= dx && mouseX < dx + 58 && mouseY >= ry + 2 && mouseY < ry + 2 + PILL_H) {
                    actName(C2SClanAction.Type.ACCEPT, clanName);
                    return true;
                }
                ry += ROW_H;
                if (ry > listBottom() - ROW_H) break;
            }
            return false;
        }
        return false;
    }

    /**
     * Fixed colours for ranks 1, 2 and 3; every lower rank uses the muted colour.
     */
    private int rankColor(int rank) {
        if (rank == 1) return 0xFFE7CE8C;
        if (rank == 2) return 0xFFCFD4DA;
        if (rank == 3) return 0xFFD2A66A;
        return SUBTLE;
    }
}
