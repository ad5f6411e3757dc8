package net.privomex.kaisengrades.client;

import java.util.ArrayList;
import java.util.List;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.C2SShopAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.ShopPayload;
import net.privomex.kaisengrades.network.ShopPayload.Row;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The shop screen.
 * Layout: header with the title and a coin pill, a row of tab buttons,
 * then a fixed-size panel.
 *
 * Stock sits in tiles on a 4-column grid with scrolling. Selecting a
 * tile fills the detail well underneath with the price and the Buy button.
 * The well stays in place when nothing is selected; it just shows a hint.
 *
 * Admin mode swaps the detail well into edit controls. Add held is always
 * present, with or without a selection. */
public class ShopScreen extends KaisenScreen {

    private static final int PANEL_W = 400;
    private static final int PANEL_H = 246;
    private static final int HEADER_H = 28;

    /**
     * TABS and TAB_KEYS are parallel by index; data.tab indexes both, and rows() matches r.tab()
     * against TAB_KEYS.
     */
    private static final String[] TABS = {"Armor", "Weapons", "Other"};
    private static final String[] TAB_KEYS = {"ARMOR", "WEAPONS", "OTHER"};

    // Four columns; the name wraps onto two lines instead of clipping.
    private static final int COLS = 4;
    private static final int TILE_W = 90;
    private static final int TILE_H = 46;
    private static final int TILE_GAP = 4;

    private ShopPayload data;
    private int scrollRow;
    // Row index (catalog index) of the focused card, -1 for none.
    private int selected = -1;
    private boolean editMode;

    public ShopScreen(ShopPayload data) {
        super(Component.m_237113_("Shop"));
        this.data = data;
    }

    public void updateData(ShopPayload data) {
        // Selection holds a catalog index, so it is dropped when the tab or row count changes and
        // the index could point at another item. Scroll resets only on a tab change. A price or
        // amount edit keeps both.
        boolean tabChanged = this.data.tab != data.tab;
        boolean sizeChanged = this.data.rows.size() != data.rows.size();
        this.data = data;
        if (tabChanged || sizeChanged) {
            selected = -1;
            if (tabChanged) scrollRow = 0;
        }
        if (this.f_96541_ != null) m_232761_();
    }

    private int inner() { return panelLeft + 12; }
    private int innerW() { return panelWidth - 24; }
    private int tabRowY() { return panelTop + HEADER_H + 8; }
    private int gridTop() { return tabRowY() + 24; }
    // The detail well's top depends only on the mode, not on the selection,
    // so selecting an item never reflows the grid.
    private int detailTop() {
        // The well is 42px tall normally and 62px in edit mode, leaving room for the rows at base
        // + 18 and base + 40.
        return panelTop + panelHeight - (editMode ? 62 : 42);
    }
    private int gridHeight() {
        // Leave room for the detail well below.
        return detailTop() - 8 - gridTop();
    }
    private int visibleRows() { return Math.max(1, gridHeight() / (TILE_H + TILE_GAP)); }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        addNavBar(C2SOpenMenu.Target.SHOP);

        // With innerW 376: (376 - 32 - 8) / 3 = 112px per tab. The 32px left over holds the two
        // 13px arrows.
        int tabW = (innerW() - 32 - (TABS.length - 1) * 4) / TABS.length; // the scroll arrows sit right of the tabs
        for (int i = 0; i < TABS.length; i++) {
            final int idx = i;
            // Clicking a tab only sends a request; data.tab changes when the server answers
            // through updateData.
            addButton(inner() + i * (tabW + 4), tabRowY(), tabW, 17, TABS[i],
                    () -> KaisenNetwork.sendToServer(
                            new C2SShopAction(C2SShopAction.Kind.TAB, 0, 0, idx)))
                    .selected(i == data.tab);
        }

        int total = rows().size();
        // Counts rows of tiles, not items: 9 items give 3 rows.
        int pages = (total + COLS - 1) / COLS;
        if (pages > visibleRows()) {
            addButton(inner() + innerW() - 28, gridTop() - 20, 13, 13, "^",
                    () -> { scrollRow = Math.max(0, scrollRow - 1); m_232761_(); })
                    .f_93623_ = scrollRow > 0;
            addButton(inner() + innerW() - 13, gridTop() - 20, 13, 13, "v",
                    () -> { scrollRow = Math.min(pages - visibleRows(), scrollRow + 1); m_232761_(); })
                    .f_93623_ = scrollRow < pages - visibleRows();
        }

        if (data.admin) {
            String label = editMode ? "Done" : "Edit";
            int w = f_96547_.m_92895_(sc(label)) + 16;
            addButton(inner() + innerW() - w, tabRowY() - 20, w, 14, label, () -> {
                editMode = !editMode;
                m_232761_();
            });
        }

        // null when nothing is selected or the selected index is not in the current tab.
        Row sel = selectedRow();
        if (editMode && data.admin) {
            buildEditControls(sel);
        } else if (sel != null) {
            // Buy sits at the far edge of the detail well. It stays visible
            // and is inactive when the player can't afford it.
            KaisenButton buy = addButton(inner() + innerW() - 62, detailTop() + 13, 62, 18, "Buy",
                    () -> KaisenNetwork.sendToServer(new C2SShopAction(
                            C2SShopAction.Kind.BUY, sel.index(), sel.price(), data.tab)));
            buy.f_93623_ = sel.affordable();
        }
    }

    // Edit controls live in the detail well, below the item's name.
    private void buildEditControls(Row sel) {
        // Edit controls are placed from detailTop, which moves up 20px in edit mode.
        int base = detailTop();

        // Always available: stock the item sitting in the hand.
        addButton(inner(), base + 40, 74, 16, "Add held",
                () -> KaisenNetwork.sendToServer(new C2SShopAction(
                        C2SShopAction.Kind.ADMIN_ADD_HELD, 0, 0, data.tab)));

        if (sel == null) return;

        addButton(inner() + 44, base + 18, 14, 14, "-",
                () -> KaisenNetwork.sendToServer(new C2SShopAction(
                        C2SShopAction.Kind.ADMIN_PRICE, sel.index(), Math.max(0, sel.price() - 100), data.tab)));
        addButton(inner() + 112, base + 18, 14, 14, "+",
                () -> KaisenNetwork.sendToServer(new C2SShopAction(
                        C2SShopAction.Kind.ADMIN_PRICE, sel.index(), sel.price() + 100, data.tab)));
        addButton(inner() + 168, base + 18, 14, 14, "-",
                () -> KaisenNetwork.sendToServer(new C2SShopAction(
                        C2SShopAction.Kind.ADMIN_AMOUNT, sel.index(), Math.max(1, sel.amount() - 1), data.tab)));
        addButton(inner() + 218, base + 18, 14, 14, "+",
                () -> KaisenNetwork.sendToServer(new C2SShopAction(
                        C2SShopAction.Kind.ADMIN_AMOUNT, sel.index(), sel.amount() + 1, data.tab)));

        // Moves the selected item to the next tab.
        addButton(inner() + 84, base + 40, 96, 16, "Move to " + TABS[(data.tab + 1) % TABS.length],
                () -> KaisenNetwork.sendToServer(new C2SShopAction(
                        C2SShopAction.Kind.ADMIN_MOVE_TAB, sel.index(), (data.tab + 1) % TABS.length, data.tab)));
        addButton(inner() + innerW() - 62, base + 40, 62, 16, "Delete",
                () -> KaisenNetwork.sendToServer(new C2SShopAction(
                        C2SShopAction.Kind.ADMIN_DELETE, sel.index(), 0, data.tab)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        // Panel, its contents and the widgets are drawn inside the animation.
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, HEADER_H);
        text(g, "Cursed Exchange", panelLeft + 12, panelTop + 10, GOLD);

        // Purse pill.
        String coins = data.coins + "c";
        int pw = f_96547_.m_92895_(sc(coins)) + 16;
        int px = panelLeft + panelWidth - 12 - pw;
        roundedFill(g, px, panelTop + 8, pw, 14, 0x33000000);
        roundedBorder(g, px, panelTop + 8, pw, 14, GOLD_DIM);
        text(g, coins, px + 8, panelTop + 11, GOLD_HOT);

        renderGrid(g, mouseX, mouseY);
        renderDetail(g);

        // Widgets are drawn after the grid and well so Buy and the edit buttons sit on top.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
        endAnim(g);
    }

    // === grid =========================================================

    private void renderGrid(GuiGraphics g, int mouseX, int mouseY) {
        List<Row> rows = rows();
        if (rows.isEmpty()) {
            text(g, "Nothing stocked in this tab.", inner(), gridTop() + 10, SUBTLE);
            return;
        }
        // scrollRow counts tile rows, so the first visible item is scrollRow * 4.
        int first = scrollRow * COLS;
        int perPage = COLS * visibleRows();
        for (int i = 0; i < perPage; i++) {
            int idx = first + i;
            if (idx >= rows.size()) break;
            int col = i % COLS;
            int row = i / COLS;
            int x = inner() + col * (TILE_W + TILE_GAP);
            int y = gridTop() + row * (TILE_H + TILE_GAP);
            drawTile(g, x, y, rows.get(idx), mouseX, mouseY);
        }
        int pages = (rows.size() + COLS - 1) / COLS;
        if (pages > visibleRows()) {
            // The scrollbar works in tile rows, matching scrollRow.
            scrollbar(g, inner() + innerW() + 2, gridTop(), gridHeight(), pages, visibleRows(), scrollRow);
        }
    }

    private void drawTile(GuiGraphics g, int x, int y, Row r, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + TILE_W && mouseY >= y && mouseY < y + TILE_H;
        // Tiles are matched by catalog index, not by their position in the grid.
        boolean sel = selected == r.index();
        roundedFill(g, x, y, TILE_W, TILE_H, sel ? 0xFF241E14 : CARD);
        roundedBorder(g, x, y, TILE_W, TILE_H,
                sel ? GOLD_HOT : hover ? GOLD : (r.affordable() ? GOLD_DIM : 0x40000000));

        // Icon: 16px item at the left edge, or a placeholder when there is none.
        ItemStack stack = stackFor(r);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x + 6, y + 6);
        } else {
            roundedFill(g, x + 6, y + 6, 16, 16, 0x33000000);
            centerText(g, "R", x + 14, y + 10, GOLD_HOT);
        }
        // Name wraps onto up to two short lines so long names read instead
        // of clipping. Width is still bounded by the tile.
        int textX = x + 6 + 21;
        // With 90px tiles the name gets 90 - 33 = 57px.
        int textW = TILE_W - 6 - 21 - 6;
        String[] lines = wrap(r.name(), textW, 2);
        text(g, lines[0], textX, y + 6, r.affordable() ? TEXT : SUBTLE);
        if (!lines[1].isEmpty()) {
            text(g, lines[1], textX, y + 16, r.affordable() ? TEXT : SUBTLE);
        }
        // Price under the icon.
        String price = r.price() + "c";
        text(g, price, x + 6, y + TILE_H - 12, r.affordable() ? GOLD_HOT : RED);
        if (r.amount() > 1) {
            String amt = "x" + r.amount();
            text(g, amt, x + TILE_W - 6 - f_96547_.m_92895_(sc(amt)), y + TILE_H - 12, SUBTLE);
        }
    }

    // === detail =======================================================

    private void renderDetail(GuiGraphics g) {
        int x = inner();
        int y = detailTop();
        int w = innerW();
        int h = panelTop + panelHeight - 12 - y;
        Row sel = selectedRow();

        roundedFill(g, x, y, w, h, CARD);
        roundedBorder(g, x, y, w, h, sel != null && sel.affordable() ? GOLD_DIM : 0x33C9A85C);

        if (editMode && data.admin) {
            if (sel == null) {
                text(g, "Pick an item to edit it, or hold one and press Add held.", x + 8, y + 6, SUBTLE);
                return;
            }
            text(g, fit(sel.name(), w - 16), x + 8, y + 5, TEXT);
            text(g, "Price", x + 8, y + 21, SUBTLE);
            valueWell(g, x + 60, y + 18, 50, 14, String.valueOf(sel.price()));
            text(g, "Qty", x + 140, y + 21, SUBTLE);
            valueWell(g, x + 184, y + 18, 32, 14, String.valueOf(sel.amount()));
            return;
        }

        if (sel == null) {
            text(g, "Pick something to see the price.", x + 8, y + 6, SUBTLE);
            return;
        }
        // Leave room for the Buy button on the same row.
        int nameW = w - 70 - 16;
        text(g, fit(sel.name(), nameW), x + 8, y + 6, TEXT);
        String price = sel.price() + " coins";
        text(g, price, x + 8, y + 18, sel.affordable() ? GOLD_HOT : RED);
        if (!sel.affordable()) {
            String shortfall = "need " + (sel.price() - data.coins) + " more";
            text(g, shortfall, x + 8 + f_96547_.m_92895_(sc(price)) + 8, y + 18, SUBTLE);
        }
    }

    private void valueWell(GuiGraphics g, int x, int y, int w, int h, String value) {
        roundedFill(g, x, y, w, h, 0x33000000);
        roundedBorder(g, x, y, w, h, GOLD_DIM);
        String t = fit(value, w - 6);
        g.m_280056_(this.f_96547_, t, x + w / 2 - f_96547_.m_92895_(t) / 2, y + (h - 8) / 2, TEXT, false);
    }

    // === input ========================================================

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Tiles are tested before the widgets. Each click on a tile calls m_232761_, so Buy or the
        // edit buttons bind to the new selection.
        List<Row> rows = rows();
        int first = scrollRow * COLS;
        int perPage = COLS * visibleRows();
        for (int i = 0; i < perPage; i++) {
            int idx = first + i;
            if (idx >= rows.size()) break;
            int col = i % COLS;
            int row = i / COLS;
            int x = inner() + col * (TILE_W + TILE_GAP);
            int y = gridTop() + row * (TILE_H + TILE_GAP);
            if (mx >= x && mx < x + TILE_W && my >= y && my < y + TILE_H) {
                selected = rows.get(idx).index();
                m_232761_();
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double deltaY) {
        List<Row> rows = rows();
        int pages = (rows.size() + COLS - 1) / COLS;
        int max = Math.max(0, pages - visibleRows());
        // Runs on every wheel event, even when everything fits (max is then 0), and always
        // consumes it.
        scrollRow = Math.max(0, Math.min(max, scrollRow - (int) Math.signum(deltaY)));
        m_232761_();
        return true;
    }

    // === helpers ======================================================

    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        // data.tab is clamped to 0..2, so an out-of-range tab shows the nearest tab instead of
        // throwing.
        String key = TAB_KEYS[Math.max(0, Math.min(2, data.tab))];
        for (Row r : data.rows) if (r.tab().equals(key)) out.add(r);
        return out;
    }

    private Row selectedRow() {
        if (selected < 0) return null;
        for (Row r : data.rows) if (r.index() == selected && r.tab().equals(TAB_KEYS[Math.max(0, Math.min(2, data.tab))])) return r;
        return null;
    }

    private ItemStack stackFor(Row r) {
        // An empty item id gets the "R" placeholder icon.
        if (r.itemId().isEmpty()) return ItemStack.f_41583_;
        try {
            // A malformed id makes the ResourceLocation constructor throw, which also falls back
            // to the placeholder.
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(r.itemId()));
            return item == null ? ItemStack.f_41583_ : new ItemStack(item);
        } catch (Exception ignored) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Splits s into up to `max` lines no wider than `room` pixels, trying
     * to break between words. Anything that still doesn't fit on the last
     * line is shortened with fit(). Keeps long names readable on a
     * narrow tile instead of clipping mid-word.
     */
    private String[] wrap(String s, int room, int max) {
        String[] out = new String[max];
        for (int i = 0; i < max; i++) out[i] = "";
        String rest = s == null ? "" : s;
        int line = 0;
        while (line < max && !rest.isEmpty()) {
            if (f_96547_.m_92895_(sc(rest)) <= room) {
                out[line] = rest;
                break;
            }
            if (line == max - 1) {
                out[line] = fit(rest, room);
                break;
            }
            // Greedily take as many words as fit.
            int cut = rest.length();
            while (cut > 0 && f_96547_.m_92895_(sc(rest.substring(0, cut))) > room) cut--;
            // Looks for the last space at or before the cut so that words stay whole.
            int space = rest.lastIndexOf(' ', cut);
            // A space at index 0 would give an empty line, so it is treated like having no space
            // at all.
            if (space <= 0) space = cut; // no break point: hard cut.
            out[line] = rest.substring(0, space).trim();
            // The space itself is trimmed off the start of the next line.
            rest = rest.substring(space).trim();
            line++;
        }
        return out;
    }
}
