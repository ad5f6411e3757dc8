/*
 * Shows the player's gift box either as a scrollable list of rows or, after a row is clicked, as a
 * detail view of that one gift. The `selected` UUID decides the mode: ZERO means list view, and
 * any other value names the gift in detail view. m_7856_ builds the buttons for the current mode.
 * In detail view these are Back plus either Claim Gift or Delete, and the last two send a
 * C2SGiftAction to the server. m_88315_, m_6050_ and m_6375_ share one scroll offset and the row
 * geometry from listTop, visibleRows and maxScroll. updateData swaps in a new GiftPayload and
 * drops a selection whose gift has vanished.
 */
package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SGiftAction;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.GiftPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GiftsScreen extends KaisenScreen {

    /**
     * Sentinel kept in selected while the list is shown; every mode check compares against it with
     * equals.
     */
    private static final UUID ZERO = new UUID(0L, 0L);
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 280;
    private static final int CONTENT_OFF = 38;
    /**
     * Row pitch in pixels; each row card is drawn 4 pixels shorter to leave a gap, and the hover
     * and click tests use that same GIFT_H - 4 height.
     */
    private static final int GIFT_H = 38;
    private static final int SLOT = 18;

    private GiftPayload data;
    private int scroll = 0;
    private UUID selected = ZERO;

    public GiftsScreen(GiftPayload data) {
        super(Component.m_237113_("Gifts"));
        this.data = data;
    }

    public void updateData(GiftPayload payload) {
        this.data = payload;
        // A selection whose id is no longer in the refreshed payload falls back to the list, so
        // rendering never looks up a missing entry.
        if (!selected.equals(ZERO) && find(selected) == null) selected = ZERO;
        // m_232761_ is called only when f_96541_ is non-null; before that the new payload just
        // replaces data for the first layout.
        if (this.f_96541_ != null) this.m_232761_();
    }

    private GiftPayload.GiftEntry find(UUID id) {
        // Linear search returning the first entry with a matching id, or null when none matches.
        for (GiftPayload.GiftEntry e : data.gifts) if (e.id.equals(id)) return e;
        return null;
    }

    /** A gift is claimable only if it is unclaimed and has at least one attachment. */
    private static boolean claimable(GiftPayload.GiftEntry e) {
        // For example, an unclaimed gift with no items but hasTitle set is claimable, while an
        // unclaimed gift with nothing attached gets the Delete button instead of Claim Gift.
        return !e.claimed && (e.itemCount > 0 || e.hasTitle || e.hasEffect || e.hasCommands);
    }

    private int listTop() { return panelTop + CONTENT_OFF + 12; }
    private int listBottom() { return panelTop + panelHeight - 30; }
    /**
     * The list runs from panelTop + 50 to panelTop + panelHeight - 30, so a panelHeight of 280
     * leaves 200 pixels, and 200 / 38 gives 5 rows; the result is never below 1.
     */
    private int visibleRows() { return Math.max(1, (listBottom() - listTop()) / GIFT_H); }
    /**
     * With 12 gifts and 5 visible rows the offset can reach 7, and it is 0 whenever everything
     * fits.
     */
    private int maxScroll() { return Math.max(0, data.gifts.size() - visibleRows()); }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        // The gift list may have shrunk since the last layout, so the offset is clamped back into
        // 0..maxScroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        int tabY = panelTop + panelHeight - 24;
        addButton(panelLeft + panelWidth - 50, tabY, 42, 18, "Close", this::m_7379_);
        addNavBar(C2SOpenMenu.Target.GIFTS);
        // sel is captured by the button lambdas, so Claim Gift and Delete act on the gift chosen
        // when the buttons were built.
        GiftPayload.GiftEntry sel = selected.equals(ZERO) ? null : find(selected);
        if (sel != null) {
            addButton(panelLeft + 8, tabY, 60, 18, "Back", () -> {
                selected = ZERO;
                m_232761_();
            });
            if (claimable(sel)) {
                addButton(panelLeft + 72, tabY, 90, 18, "Claim Gift",
                        () -> KaisenNetwork.sendToServer(new C2SGiftAction(C2SGiftAction.Type.CLAIM, sel.id)));
            } else {
                addButton(panelLeft + 72, tabY, 90, 18, "Delete",
                        () -> KaisenNetwork.sendToServer(new C2SGiftAction(C2SGiftAction.Type.DELETE, sel.id)));
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Gifts", panelLeft + 12, panelTop + 9, KaisenScreen.GOLD);

        // The mode is worked out again on every frame from selected, so a selection cleared by
        // updateData shows the list at once.
        GiftPayload.GiftEntry sel = selected.equals(ZERO) ? null : find(selected);
        if (sel != null) {
            renderDetail(g, sel, mouseX, mouseY);
        } else {
            renderList(g, mouseX, mouseY);
        }

        // Runs after the panel content, so anything super.m_88315_ draws is painted over it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    /** Compact list — name + short contents + a clear "click to preview" affordance. */
    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        // Clamped again per frame because data can be replaced between layouts.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        String sub = data.gifts.isEmpty() ? "Your gift box is empty."
                : data.unclaimedCount + " unclaimed · " + data.gifts.size() + " total — click to preview";
        text(g, sub, panelLeft + 14, panelTop + CONTENT_OFF, KaisenScreen.SUBTLE);

        int top = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;

        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.gifts.size()) break;
            GiftPayload.GiftEntry e = data.gifts.get(idx);
            int ry = top + i * GIFT_H;
            // The hover rectangle matches the click rectangle in m_6375_, so the highlighted row
            // is the one a click opens.
            boolean hover = mouseX >= rowX && mouseX < rowX + rowW
                    && mouseY >= ry && mouseY < ry + GIFT_H - 4;

            // Only unclaimed rows get the tinted fill, and it is brighter under the cursor.
            KaisenScreen.roundedFill(g, rowX, ry, rowW, GIFT_H - 4, e.claimed ? KaisenScreen.CARD
                    : (hover ? 0x26E7CE8C : 0x1EE7CE8C));
            KaisenScreen.roundedBorder(g, rowX, ry, rowW, GIFT_H - 4, e.claimed ? 0x30C9A85C : KaisenScreen.GOLD);

            // Title + a one-line summary of what's inside + a preview affordance.
            text(g, e.name, rowX + 8, ry + 5, e.claimed ? KaisenScreen.SUBTLE : KaisenScreen.GOLD_HOT);
            String meta = "from " + e.sender + (e.sentText.isEmpty() ? "" : " · " + e.sentText);
            text(g, meta, rowX + 8, ry + 16, KaisenScreen.SUBTLE);
            // The width is cut by 90 pixels so the summary stops before the right-aligned preview
            // label.
            text(g, fit(contents(e), rowW - 90), rowX + 8, ry + 25,
                    e.claimed ? KaisenScreen.SUBTLE : KaisenScreen.TEXT);
            // Right-aligned by subtracting the label's measured width and an 8-pixel margin from
            // the row's right edge.
            text(g, "preview ›", rowX + rowW - 8 - this.f_96547_.m_92895_(sc("preview ›")), ry + 14,
                    hover ? KaisenScreen.GOLD_HOT : KaisenScreen.SUBTLE);
        }

        scrollbar(g, panelLeft + panelWidth - 5, top, listBottom() - top,
                data.gifts.size(), visible, scroll);
    }

    /** Full gift detail — message, slotted item preview, attachment summary. */
    private void renderDetail(GuiGraphics g, GiftPayload.GiftEntry e, int mouseX, int mouseY) {
        int x = panelLeft + 14;
        int cw = panelWidth - 28;
        // cy moves down from here as each optional block (description, badges, items) is drawn, so
        // missing blocks leave no gaps.
        int y = panelTop + CONTENT_OFF;

        text(g, e.name, x, y, e.claimed ? KaisenScreen.SUBTLE : KaisenScreen.GOLD_HOT);
        String meta = "from " + e.sender + (e.sentText.isEmpty() ? "" : " · " + e.sentText)
                + (e.claimed ? " · CLAIMED" : "");
        text(g, meta, x, y + 11, KaisenScreen.SUBTLE);
        divider(g, x, y + 22, cw);
        int cy = y + 28;

        if (!e.description.isEmpty()) {
            for (String line : wrap(e.description, cw)) {
                text(g, line, x, cy, KaisenScreen.TEXT);
                cy += 10;
            }
            // Each wrapped line takes 10 pixels, plus 2 more after the last one.
            cy += 2;
        }

        // Attachment badges.
        StringBuilder badges = new StringBuilder();
        if (e.hasTitle) badges.append("Title: ").append(e.titleDisplay.isEmpty() ? "yes" : e.titleDisplay).append("   ");
        if (e.hasEffect) badges.append("Particle effect   ");
        if (e.hasCommands) badges.append("Special reward   ");
        if (badges.length() > 0) {
            // When a title is attached, the whole badge line takes the title's colour, made
            // opaque.
            text(g, fit(badges.toString().trim(), cw), x, cy,
                    e.hasTitle ? KaisenScreen.opaque(e.titleColor) : KaisenScreen.GOLD);
            cy += 14;
        }

        if (e.items.isEmpty()) {
            // The payload can report an item count without sending the stacks; then only the count
            // is shown.
            text(g, e.itemCount == 0 ? "No items in this gift." : e.itemCount + " item(s).", x, cy,
                    KaisenScreen.SUBTLE);
        } else {
            text(g, "Contents:", x, cy, KaisenScreen.GOLD);
            cy += 12;
            // With a content width of 392 this gives 392 / 20 = 19 columns, so item 20 lands in
            // column 1 of row 1.
            int cols = Math.max(1, cw / (SLOT + 2));
            ItemStack hovered = null;
            for (int i = 0; i < e.items.size(); i++) {
                int sx = x + (i % cols) * (SLOT + 2);
                int sy = cy + (i / cols) * (SLOT + 2);
                KaisenScreen.roundedFill(g, sx, sy, SLOT, SLOT, 0x22FFFFFF);
                KaisenScreen.roundedBorder(g, sx, sy, SLOT, SLOT, 0x30C9A85C);
                ItemStack stack = e.items.get(i);
                g.m_280480_(stack, sx + 1, sy + 1);
                g.m_280370_(this.f_96547_, stack, sx + 1, sy + 1);
                // If hit areas overlap, the last matching slot wins; the tooltip is drawn after
                // the loop so it sits above every slot.
                if (mouseX >= sx && mouseX < sx + SLOT && mouseY >= sy && mouseY < sy + SLOT) hovered = stack;
            }
            if (hovered != null) g.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    /** Short one-line summary of a gift's contents for the list row. */
    private String contents(GiftPayload.GiftEntry e) {
        List<String> parts = new ArrayList<>();
        if (e.itemCount > 0) parts.add(e.itemCount + (e.itemCount == 1 ? " item" : " items"));
        if (e.hasTitle) parts.add("title");
        if (e.hasEffect) parts.add("effect");
        if (e.hasCommands) parts.add("reward");
        // With no attachments the row shows the description, or "a message" when that is empty;
        // the claimed prefix is added only when there are attachments.
        if (parts.isEmpty()) return e.description.isEmpty() ? "a message" : e.description;
        // For example, one item plus a title gives "1 item · title".
        String s = String.join(" · ", parts);
        return e.claimed ? "claimed — " + s : s;
    }

    /** Greedy word-wrap into at most 4 lines. */
    private List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String trial = line.length() == 0 ? word : line + " " + word;
            // A word wider than maxWidth still goes on a line of its own, since a break only
            // happens when the line already holds text.
            if (this.f_96547_.m_92895_(sc(trial)) > maxWidth && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(trial);
            }
            // After three full lines the loop stops; the partial line becomes the fourth and any
            // remaining words are dropped.
            if (out.size() >= 3) break;
        }
        if (line.length() > 0 && out.size() < 4) out.add(line.toString());
        return out;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling only works in list view when there are more gifts than visible rows; otherwise
        // the event goes to super.
        if (selected.equals(ZERO) && data.gifts.size() > visibleRows()) {
            // Each wheel event moves exactly one row whatever the size of delta, and a positive
            // delta moves toward the top.
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets handled by super take the click first, so buttons win over any row beneath them.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only the left button (0) opens a row, and only while the list is shown.
        if (button != 0 || !selected.equals(ZERO)) return false;
        int top = listTop();
        int visible = visibleRows();
        int rowX = panelLeft + 10;
        int rowW = panelWidth - 20;
        for (int i = 0; i < visible; i++) {
            int idx = scroll + i;
            if (idx >= data.gifts.size()) break;
            int ry = top + i * GIFT_H;
            if (mouseX >= rowX && mouseX < rowX + rowW
                    && mouseY >= ry && mouseY < ry + GIFT_H - 4) {
                // Switching selected and then calling m_232761_ brings up the detail view's
                // buttons.
                selected = data.gifts.get(idx).id;
                m_232761_();
                return true;
            }
        }
        return false;
    }
}
