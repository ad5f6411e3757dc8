/*
 * Lets a player browse the museum's section tree and edit it. Each change is sent to the server,
 * and the screen redraws when updateData delivers a fresh payload. currentSection is the folder
 * being viewed; the breadcrumb, the section rows and the entry rows all read it from the payload
 * through MuseumNav. Every render clears and refills the parallel hitRects and hitActions lists,
 * and the click handler walks them from last to first, so clickable areas always match the last
 * frame drawn. Section changes resend a full SAVE with every field, altering only the name or era
 * tag, and deleting a section needs two presses.
 */
package net.privomex.kaisengrades.client;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SMuseumEdit;
import net.privomex.kaisengrades.network.C2SMuseumSection;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.MuseumPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Build the Museum folder tree and fill it with entries.
 *
 * The Era button re-tags a section's era, the name box renames it.
 */
public class MuseumEditorScreen extends KaisenScreen {

    private static final int PANEL_W = 452;
    private static final int PANEL_H = 300;
    /**
     * Rows start 76 px below the panel top; the breadcrumb is drawn 42 px above that, at panelTop
     * + 34.
     */
    private static final int CONTENT_OFF = 76;
    private static final int ROW_H = 26;

    private MuseumPayload data;
    /** Section being viewed in the editor; null = the Museum root. */
    private UUID currentSection;
    private int scroll;
    /**
     * Kept outside the widget so the typed name survives widget rebuilds: setup restores the box
     * from it, and the box's responder writes every edit back.
     */
    private String nameDraft = "";
    /** First press of "Delete" arms this id; the second one removes it. */
    private UUID confirmDelete;

    private EditBox nameBox;

    /**
     * Parallel lists: rectangle i, stored as {x, y, w, h}, triggers action i. Both are rebuilt on
     * every render.
     */
    private final List<int[]> hitRects = new ArrayList<>();
    private final List<Runnable> hitActions = new ArrayList<>();

    public MuseumEditorScreen(MuseumPayload data) {
        super(Component.m_237113_("Museum Editor"));
        this.data = data;
    }

    public void updateData(MuseumPayload payload) {
        this.data = payload;
        // Clears the armed delete so a pending "Sure?" never carries over to the new data.
        this.confirmDelete = null;
        m_232761_();
    }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        nameBox = new EditBox(f_96547_, panelLeft + 14, panelTop + 50, 170, 16,
                Component.m_237113_("name"));
        nameBox.m_94199_(60);
        nameBox.m_94144_(nameDraft);
        nameBox.m_94151_(s -> nameDraft = s);
        nameBox.m_257771_(Component.m_237113_("section name…"));
        m_142416_(nameBox);

        int by = panelTop + 49;
        addButton(panelLeft + 190, by, 82, 18, "Add Section", this::addSection);
        addButton(panelLeft + 276, by, 62, 18, "+ Entry",
                () -> Minecraft.m_91087_().m_91152_(
                        new MuseumComposeScreen(null, currentSection)));

        int bot = panelTop + panelHeight - 24;
        addButton(panelLeft + 10, bot, 62, 18, "Viewer",
                () -> KaisenNetwork.sendToServer(new C2SOpenMenu(C2SOpenMenu.Target.MUSEUM)));
        addButton(panelLeft + panelWidth - 50, bot, 42, 18, "Close", this::m_7379_);
    }

    private void addSection() {
        String name = nameDraft.trim();
        if (name.isEmpty()) return;
        // The new section is ordered after its current siblings; for example, with 3 children it
        // gets order 3.
        int order = MuseumNav.children(data, currentSection).size();
        KaisenNetwork.sendToServer(new C2SMuseumSection(C2SMuseumSection.Type.SAVE,
                UUID.randomUUID(), currentSection, name, "", order));
        nameDraft = "";
        if (nameBox != null) nameBox.m_94144_("");
    }

    private void addHit(int x, int y, int w, int h, Runnable r) {
        hitRects.add(new int[]{x, y, w, h});
        hitActions.add(r);
    }

    private int contentTop() { return panelTop + CONTENT_OFF; }
    private int contentBottom() { return panelTop + panelHeight - 30; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Museum Editor", panelLeft + 12, panelTop + 9, GOLD);
        String era = MuseumNav.eraName(data, data.currentEra);
        if (!era.isEmpty()) {
            String badge = "Current: " + era;
            g.m_280056_(f_96547_, badge,
                    panelLeft + panelWidth - 8 - f_96547_.m_92895_(badge), panelTop + 10, SUBTLE, false);
        }
        // Hit areas are registered while drawing, so they must be emptied first or stale
        // rectangles from the previous frame would still catch clicks.
        hitRects.clear();
        hitActions.clear();

        renderBreadcrumb(g);
        renderRows(g);

        g.m_280056_(f_96547_, "Rename: type a name, then click Ren on a section. Era cycles the section's era tag.",
                panelLeft + 14, contentBottom() + 3, SUBTLE, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    /** Museum › section › ... with each crumb navigating up to that level. */
    private void renderBreadcrumb(GuiGraphics g) {
        int x = panelLeft + 14;
        int y = panelTop + CONTENT_OFF - 42;
        String root = "Museum";
        g.m_280056_(f_96547_, root, x, y, currentSection == null ? GOLD_HOT : GOLD, false);
        // The hit area starts 1 px above the text and is 2 px wider than it, which makes the crumb
        // easier to click.
        addHit(x, y - 1, f_96547_.m_92895_(root) + 2, 10, () -> {
            currentSection = null;
            scroll = 0;
        });
        x += f_96547_.m_92895_(root);
        for (MuseumPayload.Section s : MuseumNav.path(data, currentSection)) {
            g.m_280056_(f_96547_, " › ", x, y, SUBTLE, false);
            x += f_96547_.m_92895_(" › ");
            boolean cur = s.id().equals(currentSection);
            g.m_280056_(f_96547_, s.name(), x, y, cur ? GOLD_HOT : GOLD, false);
            UUID target = s.id();
            addHit(x, y - 1, f_96547_.m_92895_(s.name()) + 2, 10, () -> {
                currentSection = target;
                scroll = 0;
            });
            x += f_96547_.m_92895_(s.name());
        }
    }

    private void renderRows(GuiGraphics g) {
        List<MuseumPayload.Section> subs = MuseumNav.children(data, currentSection);
        List<MuseumPayload.Entry> ents = MuseumNav.entriesIn(data, currentSection, true);

        int x = panelLeft + 12;
        int w = panelWidth - 30;
        int top = contentTop();
        int bottom = contentBottom();
        // The first row's y is shifted up by the scroll offset in pixels; each row advances the
        // cursor by ROW_H.
        int cursor = top - scroll;

        if (subs.isEmpty() && ents.isEmpty()) {
            g.m_280056_(f_96547_, "Empty. Add a section above, or + Entry to write here.",
                    x, top + 2, SUBTLE, false);
            return;
        }
        g.m_280588_(x, top, x + w, bottom); // rows cut at the content edges
        for (MuseumPayload.Section s : subs) {
            // Only rows that overlap the content area are drawn and get hit areas. Rows scrolled
            // out still advance the cursor but cannot be clicked.
            if (cursor + ROW_H > top && cursor < bottom) {
                drawSectionRow(g, s, x, cursor, w);
            }
            cursor += ROW_H;
        }
        for (MuseumPayload.Entry e : ents) {
            if (cursor + ROW_H > top && cursor < bottom) {
                drawEntryRow(g, e, x, cursor, w);
            }
            cursor += ROW_H;
        }
        // Ends the clipping started before the loops; it has to pair with that call, or later
        // drawing would stay clipped.
        g.m_280618_();
    }

    private void drawSectionRow(GuiGraphics g, MuseumPayload.Section s, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + ROW_H - 3, 0x1FFFFFFF);
        String label = "▸ " + s.name();
        g.m_280056_(f_96547_, plainFit(label, w - 150), x + 6, y + 3, GOLD_HOT, false);
        // Second line: era tag and counts of subsections and entries.
        String era = MuseumNav.eraName(data, s.eraId());
        String meta = (era.isEmpty() ? "no era" : era) + "  ·  "
                + MuseumNav.children(data, s.id()).size() + " sec  ·  "
                + MuseumNav.entriesIn(data, s.id(), true).size() + " ent";
        g.m_280056_(f_96547_, plainFit(meta, w - 150), x + 12, y + 13, SUBTLE, false);

        UUID id = s.id();
        // The row's open area stops 128 px short of the right edge. The pills are laid out from w
        // - 124: 34 + 4 + 32 + 4 + 44 = 118, ending 6 px inside the row.
        addHit(x, y, w - 128, ROW_H - 3, () -> {
            currentSection = id;
            scroll = 0;
        });
        int px = x + w - 124;
        px = pill(g, px, y + 4, 34, "Era", GOLD, () -> cycleEra(s));
        px = pill(g, px, y + 4, 32, "Ren", GOLD, () -> rename(s));
        // Only the armed section shows "Sure?"; pressing Delete on another section moves the arm
        // to that one.
        boolean confirming = id.equals(confirmDelete);
        pill(g, px, y + 4, 44, confirming ? "Sure?" : "Delete", RED, () -> deleteSection(id));
    }

    private void drawEntryRow(GuiGraphics g, MuseumPayload.Entry e, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + ROW_H - 3, CARD);
        int tx = x + 6;
        // Untitled entries show their body text, and an empty body shows "(untitled)"; plainFit
        // trims either to fit.
        String title = !e.title().isEmpty() ? e.title()
                : e.body().isEmpty() ? "(untitled)" : e.body();
        g.m_280056_(f_96547_, plainFit(title, w - 130), tx, y + 3, TEXT, false);
        String meta = date(e.epoch());
        if (!e.category().isEmpty()) meta += "  ·  " + e.category();
        if (e.hasImage()) meta += "  ·  ✦ image";
        g.m_280056_(f_96547_, plainFit(meta, w - 130), tx, y + 13, SUBTLE, false);

        // Clicking the row and clicking Edit open the same compose screen. Edit and Delete (36 + 4
        // + 44) occupy the right 92 px.
        addHit(x, y, w - 96, ROW_H - 3, () -> Minecraft.m_91087_().m_91152_(
                new MuseumComposeScreen(e, e.sectionId())));
        int px = x + w - 92;
        px = pill(g, px, y + 4, 36, "Edit", GOLD,
                () -> Minecraft.m_91087_().m_91152_(
                        new MuseumComposeScreen(e, e.sectionId())));
        // Unlike sections, an entry is deleted on a single press.
        pill(g, px, y + 4, 44, "Delete", RED,
                () -> KaisenNetwork.sendToServer(C2SMuseumEdit.delete(e.id())));
    }

    /** Small clickable chip. Returns the x for the next one. */
    private int pill(GuiGraphics g, int x, int y, int w, String label, int color, Runnable action) {
        int h = 14;
        g.m_280509_(x, y, x + w, y + h, BTN_SEL);
        g.m_280056_(f_96547_, label, x + (w - f_96547_.m_92895_(label)) / 2, y + 3, color, false);
        addHit(x, y, w, h, action);
        // Pills are chained left to right with a 4 px gap.
        return x + w + 4;
    }

    /** Advance the era tag one step through "none" and each era. */
    private void cycleEra(MuseumPayload.Section s) {
        List<String> ids = new ArrayList<>();
        ids.add("");
        for (MuseumPayload.Era e : data.eras) ids.add(e.id());
        // A null era id counts as "none". An id not found among the eras (index -1) is also
        // treated as "none", so the next press picks the first era. For example, with eras A and B
        // the list is ["", A, B], and from B the index becomes (2 + 1) % 3 = 0, which is "none".
        int i = ids.indexOf(s.eraId() == null ? "" : s.eraId());
        String next = ids.get((Math.max(0, i) + 1) % ids.size());
        KaisenNetwork.sendToServer(new C2SMuseumSection(C2SMuseumSection.Type.SAVE, s.id(),
                s.parentId(), s.name(), next, s.order()));
    }

    /** Renames the section to the name box text by re-saving it. */
    private void rename(MuseumPayload.Section s) {
        String name = nameDraft.trim();
        if (name.isEmpty()) return;
        // Keeps the parent, era tag and order, so only the name changes.
        KaisenNetwork.sendToServer(new C2SMuseumSection(C2SMuseumSection.Type.SAVE, s.id(),
                s.parentId(), name, s.eraId(), s.order()));
        nameDraft = "";
        if (nameBox != null) nameBox.m_94144_("");
    }

    /** Destructive, so it takes two presses. */
    private void deleteSection(UUID id) {
        if (id.equals(confirmDelete)) {
            KaisenNetwork.sendToServer(C2SMuseumSection.delete(id));
            confirmDelete = null;
        } else {
            confirmDelete = id;
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            // Walking backwards lets the last-registered areas win, such as the pills over their
            // row's area, and the first match consumes the click.
            for (int i = hitRects.size() - 1; i >= 0; i--) {
                int[] r = hitRects.get(i);
                if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
                    hitActions.get(i).run();
                    return true;
                }
            }
        }
        // Other mouse buttons, and clicks that miss every area, go to the normal widget handling.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int rows = MuseumNav.children(data, currentSection).size() + MuseumNav.entriesIn(data, currentSection, true).size();
        // Scrolls one row per wheel notch, with positive delta moving up. It is clamped to
        // 0..(rows - visible rows) * ROW_H; for example, in a 194 px area 7 rows fit, so 10 rows
        // allow 0..78. If everything fits, the upper bound is negative and the outer max keeps
        // scroll at 0.
        scroll = Math.max(0, Math.min(rows - (contentBottom() - contentTop()) / ROW_H, scroll / ROW_H - (int) Math.signum(delta)) * ROW_H);
        return true;
    }

    /** Cuts the text to fit the width, ending it with an ellipsis. */
    private String plainFit(String s, int maxWidth) {
        if (f_96547_.m_92895_(s) <= maxWidth) return s;
        StringBuilder sb = new StringBuilder();
        // Grows the prefix while the prefix, the next character and the ellipsis still fit. If not
        // even one character fits, the result is just "…".
        for (int i = 0; i < s.length()
                && f_96547_.m_92895_(sb.toString() + s.charAt(i) + "…") <= maxWidth; i++) {
            sb.append(s.charAt(i));
        }
        return sb + "…";
    }

    private static String date(long epochSeconds) {
        // Zero or negative epochs show as blank, so the entry's second line then starts with the
        // separator.
        if (epochSeconds <= 0) return "";
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneOffset.UTC).toLocalDate().toString();
    }
}
