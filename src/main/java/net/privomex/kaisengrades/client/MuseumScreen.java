package net.privomex.kaisengrades.client;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.MuseumPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Museum (client): a hierarchical, tabbed archive — **Browse** (folder tree with breadcrumb
 * drill-down + unsorted bucket), **Timeline** (every entry as one chronological sequence, era rail),
 * and **Trophies** — with in-place detail view, scrolling, and current-era badge.
 * Players with permission level 2 get an "Editor" button.
 */
public class MuseumScreen extends KaisenScreen {

    private static final int PANEL_W = 452;
    private static final int PANEL_H = 300;
    private static final int CONTENT_OFF = 56;   // content starts below header + breadcrumb
    private static final int SECTION_H = 26;
    private static final int ENTRY_H = 30;

    private enum View { BROWSE, TIMELINE, TROPHIES }

    private MuseumPayload data;
    private View view = View.BROWSE;
    private UUID currentSection;            // null = root / unsorted
    private MuseumPayload.Entry detail;     // non-null = showing an entry's full content
    private int scroll;

    private final List<int[]> hitRects = new ArrayList<>();
    private final List<Runnable> hitActions = new ArrayList<>();

    public MuseumScreen(MuseumPayload data) {
        super(Component.m_237113_("Museum"));
        this.data = data;
    }

    public void updateData(MuseumPayload payload) { this.data = payload; m_232761_(); }

    @Override
    protected void m_7856_() {
        layoutPanel(PANEL_W, PANEL_H);
        addNavBar(C2SOpenMenu.Target.MUSEUM);
        int by = panelTop + panelHeight - 24;
        if (detail != null) {
            addButton(panelLeft + 10, by, 62, 18, "< Back", this::closeDetail);
        } else {
            addButton(panelLeft + 10, by, 62, 18, "Browse", () -> setView(View.BROWSE));
            addButton(panelLeft + 76, by, 66, 18, "Timeline", () -> setView(View.TIMELINE));
            addButton(panelLeft + 146, by, 66, 18, "Trophies", () -> setView(View.TROPHIES));
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && mc.f_91074_.m_20310_(2)) {
                addButton(panelLeft + 216, by, 56, 18, "Editor",
                        () -> KaisenNetwork.sendToServer(new C2SOpenMenu(C2SOpenMenu.Target.MUSEUM_EDIT)));
            }
        }
        addButton(panelLeft + panelWidth - 50, by, 42, 18, "Close", this::m_7379_);
    }

    private void setView(View v) { view = v; detail = null; scroll = 0; m_232761_(); }
    private void openDetail(MuseumPayload.Entry e) { detail = e; m_232761_(); }
    private void closeDetail() { detail = null; m_232761_(); }

    private void addHit(int x, int y, int w, int h, Runnable r) { hitRects.add(new int[]{x, y, w, h}); hitActions.add(r); }

    private int contentTop() { return panelTop + CONTENT_OFF; }
    private int contentBottom() { return panelTop + panelHeight - 30; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        beginAnim(g);
        drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
        drawHeader(g, panelLeft, panelTop, panelWidth, 28);
        text(g, "Museum", panelLeft + 12, panelTop + 9, GOLD);

        // Current-era badge in the header.
        String era = MuseumNav.eraName(data, data.currentEra);
        if (!era.isEmpty()) {
            String badge = "Current: " + era;
            g.m_280056_(f_96547_, badge, panelLeft + panelWidth - 8 - f_96547_.m_92895_(badge), panelTop + 10, SUBTLE, false);
        }

        hitRects.clear();
        hitActions.clear();
        if (detail != null) {
            renderDetail(g);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            endAnim(g);
            return;
        }

        switch (view) {
            case BROWSE -> { renderBreadcrumb(g); renderBrowse(g); }
            case TIMELINE -> renderTimeline(g);
            case TROPHIES -> renderTrophies(g);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        endAnim(g);
    }

    // --- breadcrumb ---
    private void renderBreadcrumb(GuiGraphics g) {
        int x = panelLeft + 14;
        int y = panelTop + 34;
        String root = "Museum";
        g.m_280056_(f_96547_, root, x, y, currentSection == null ? GOLD_HOT : GOLD, false);
        addHit(x, y - 1, f_96547_.m_92895_(root) + 2, 10, () -> { currentSection = null; scroll = 0; });
        x += f_96547_.m_92895_(root);
        for (MuseumPayload.Section s : MuseumNav.path(data, currentSection)) {
            g.m_280056_(f_96547_, " › ", x, y, SUBTLE, false);
            x += f_96547_.m_92895_(" › ");
            boolean cur = s.id().equals(currentSection);
            g.m_280056_(f_96547_, s.name(), x, y, cur ? GOLD_HOT : GOLD, false);
            UUID target = s.id();
            addHit(x, y - 1, f_96547_.m_92895_(s.name()) + 2, 10, () -> { currentSection = target; scroll = 0; });
            x += f_96547_.m_92895_(s.name());
        }
    }

    // --- browse view ---
    private void renderBrowse(GuiGraphics g) {
        List<MuseumPayload.Section> subs = MuseumNav.children(data, currentSection);
        List<MuseumPayload.Entry> ents = MuseumNav.entriesIn(data, currentSection, true);
        int x = panelLeft + 12;
        int w = panelWidth - 30;
        int y = contentTop();
        int bottom = contentBottom();
        int cursor = y - scroll;

        if (subs.isEmpty() && ents.isEmpty()) {
            g.m_280056_(f_96547_, "This section is empty.", x, y + 2, SUBTLE, false);
            return;
        }

        g.m_280588_(x, y, x + w, bottom); // rows cut at the content edges
        for (MuseumPayload.Section s : subs) {
            if (cursor + SECTION_H > y && cursor < bottom) drawSectionRow(g, s, x, cursor, w);
            if (cursor >= y && cursor + SECTION_H <= bottom) {
                UUID target = s.id();
                addHit(x, cursor, w, SECTION_H - 3, () -> { currentSection = target; scroll = 0; });
            }
            cursor += SECTION_H;
        }
        for (MuseumPayload.Entry e : ents) {
            if (cursor + ENTRY_H > y && cursor < bottom) drawEntryRow(g, e, x, cursor, w);
            if (cursor >= y && cursor + ENTRY_H <= bottom) addHit(x, cursor, w, ENTRY_H - 3, () -> openDetail(e));
            cursor += ENTRY_H;
        }
        g.m_280618_();
    }

    private void drawSectionRow(GuiGraphics g, MuseumPayload.Section s, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + SECTION_H - 3, 0x1FFFFFFF);
        g.m_280056_(f_96547_, "▸ " + s.name(), x + 6, y + 3, GOLD_HOT, false);
        int subs = MuseumNav.children(data, s.id()).size();
        int ents = MuseumNav.entriesIn(data, s.id(), true).size();
        StringBuilder meta = new StringBuilder();
        String era = MuseumNav.eraName(data, s.eraId());
        if (!era.isEmpty()) meta.append(era).append("  ·  ");
        meta.append(subs).append(subs == 1 ? " section" : " sections").append("  ·  ").append(ents).append(ents == 1 ? " entry" : " entries");
        g.m_280056_(f_96547_, meta.toString(), x + 12, y + 14, SUBTLE, false);
    }

    private void drawEntryRow(GuiGraphics g, MuseumPayload.Entry e, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + ENTRY_H - 3, CARD);
        int tx = x + 4;
        if (e.hasImage()) {
            MuseumImages.ensure(e.id());
            int box = ENTRY_H - 8;
            g.m_280509_(tx, y + 2, tx + box, y + 2 + box, 0x18FFFFFF);   // fit-box panel
            ResourceLocation rl = MuseumImages.rl(e.id());
            if (rl != null) drawFit(g, rl, MuseumImages.width(e.id()), MuseumImages.height(e.id()), tx + 1, y + 3, box - 2, box - 2);
            tx += box + 4;
        }
        String title = displayTitle(e);
        g.m_280056_(f_96547_, plainFit(title, w - (tx - x) - 40), tx, y + 3, GOLD_HOT, false);
        String meta = date(e.epoch());
        if (!e.category().isEmpty()) meta += "  ·  " + e.category();
        g.m_280056_(f_96547_, plainFit(meta, w - (tx - x) - 40), tx, y + 15, SUBTLE, false);
        // player heads on the right
        int hx = x + w - 6;
        for (int p = 0; p < Math.min(3, e.players().size()); p++) {
            hx -= 12;
            drawFace(g, e.players().get(p), hx, y + 4, 10);
        }
    }

    // --- timeline view ---
    private void renderTimeline(GuiGraphics g) {
        List<MuseumPayload.Entry> all = MuseumNav.allByDate(data, true);
        int x = panelLeft + 14;
        int w = panelWidth - 32;
        int y = contentTop();
        int bottom = contentBottom();
        if (all.isEmpty()) {
            g.m_280056_(f_96547_, "No entries on the timeline yet.", x, y + 2, SUBTLE, false);
            return;
        }
        int cursor = y - scroll;
        String lastEra = "\u0000";
        int railX = x + 3;
        g.m_280509_(railX, y, railX + 1, bottom, GOLD_DIM);   // the timeline rail
        for (MuseumPayload.Entry e : all) {
            String eraId = MuseumNav.effectiveEra(data, e.sectionId());
            if (!eraId.equals(lastEra)) {
                lastEra = eraId;
                if (cursor + 12 > y && cursor < bottom) {
                    String name = eraId.isEmpty() ? "Unsorted" : MuseumNav.eraName(data, eraId);
                    g.m_280056_(f_96547_, "◆ " + name, x + 10, cursor + 1, GOLD, false);
                }
                cursor += 14;
            }
            if (cursor + 22 > y && cursor < bottom) {
                g.m_280509_(railX - 2, cursor + 4, railX + 3, cursor + 9, GOLD_HOT);  // node
                g.m_280056_(f_96547_, date(e.epoch()), x + 12, cursor, SUBTLE, false);
                g.m_280056_(f_96547_, plainFit(displayTitle(e), w - 60), x + 12 + 56, cursor, GOLD_HOT, false);
            }
            if (cursor >= y && cursor + 22 <= bottom) addHit(x, cursor, w, 20, () -> openDetail(e));
            cursor += 22;
        }
    }

    // --- detail view ---
    private void renderDetail(GuiGraphics g) {
        int x = panelLeft + 16;
        int w = panelWidth - 32;
        int y = panelTop + 34;
        String title = displayTitle(detail);
        text(g, title, x, y, GOLD);
        y += 14;
        String meta = date(detail.epoch());
        if (!detail.category().isEmpty()) meta += "   ·   " + detail.category();
        String era = MuseumNav.eraName(data, MuseumNav.effectiveEra(data, detail.sectionId()));
        if (!era.isEmpty()) meta += "   ·   " + era;
        g.m_280056_(f_96547_, meta, x, y, SUBTLE, false);
        y += 14;
        // players row
        int hx = x;
        for (int i = 0; i < detail.players().size() && i < 8; i++) {
            drawFace(g, detail.players().get(i), hx, y, 14);
            hx += 16;
        }
        if (!detail.players().isEmpty()) y += 18;

        // image panel on the right side
        int textW = w;
        if (detail.hasImage()) {
            MuseumImages.ensure(detail.id());
            ResourceLocation rl = MuseumImages.rl(detail.id());
            int box = 110;
            int ix = panelLeft + panelWidth - box - 16;
            int iy = y;
            g.m_280509_(ix, iy, ix + box, iy + box, 0x18FFFFFF);
            frameBox(g, ix, iy, box, box);
            if (rl != null) drawFit(g, rl, MuseumImages.width(detail.id()), MuseumImages.height(detail.id()),
                    ix + 2, iy + 2, box - 4, box - 4);
            textW = ix - x - 8;   // body wraps around the image
        }

        int by = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(detail.body()), textW)) {
            if (by > contentBottom()) break;
            g.m_280649_(f_96547_, line, x, by, TEXT, false);
            by += 10;
        }
    }

    // --- trophies view ---
    private void renderTrophies(GuiGraphics g) {
        int x = panelLeft + 12;
        int w = panelWidth - 30;
        int y = contentTop();
        int bottom = contentBottom();
        if (data.trophies.isEmpty()) {
            g.m_280056_(f_96547_, "No tournament champions yet.", x, y + 2, SUBTLE, false);
            return;
        }
        int cursor = y - scroll;
        for (MuseumPayload.Trophy t : data.trophies) {
            if (cursor + 26 > y && cursor < bottom) {
                g.m_280509_(x, cursor, x + w, cursor + 23, CARD);
                drawFace(g, t.champion(), x + 4, cursor + 3, 18);
                g.m_280056_(f_96547_, "★ " + t.championName(), x + 28, cursor + 3, GOLD_HOT, false);
                g.m_280056_(f_96547_, t.tournament() + "  ·  " + date(t.finishedAt()), x + 28, cursor + 14, SUBTLE, false);
            }
            cursor += 26;
        }
    }

    // --- input ---
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            for (int i = hitRects.size() - 1; i >= 0; i--) {
                int[] r = hitRects.get(i);
                if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) { hitActions.get(i).run(); return true; }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int max = MuseumNav.children(data, currentSection).size() * SECTION_H
                + MuseumNav.entriesIn(data, currentSection, true).size() * ENTRY_H - (contentBottom() - contentTop());
        if (detail == null) scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta) * 12));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (detail != null && key == 256) { closeDetail(); return true; }   // ESC backs out of detail
        return super.m_7933_(key, scan, mods);
    }

    // --- helpers ---
    /** An entry's display title, falling back to the body, then a placeholder. */
    private static String displayTitle(MuseumPayload.Entry e) {
        if (!e.title().isEmpty()) return e.title();
        return e.body().isEmpty() ? "(untitled)" : e.body();
    }

    /** 1px frame along the edges of (x,y,w,h). */
    private void frameBox(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, GOLD_DIM);
        g.m_280509_(x, y + h - 1, x + w, y + h, GOLD_DIM);
        g.m_280509_(x, y, x + 1, y + h, GOLD_DIM);
        g.m_280509_(x + w - 1, y, x + w, y + h, GOLD_DIM);
    }

    /** Draw a texture scaled to fit (bx,by,bw×bh) preserving aspect ratio, centered. */
    private void drawFit(GuiGraphics g, ResourceLocation rl, int texW, int texH, int bx, int by, int bw, int bh) {
        if (texW <= 0 || texH <= 0) return;
        double scale = Math.min((double) bw / texW, (double) bh / texH);
        int dw = Math.max(1, (int) Math.round(texW * scale));
        int dh = Math.max(1, (int) Math.round(texH * scale));
        int dx = bx + (bw - dw) / 2;
        int dy = by + (bh - dh) / 2;
        g.m_280411_(rl, dx, dy, dw, dh, 0, 0, texW, texH, texW, texH);
    }

    private String plainFit(String s, int maxWidth) {
        if (f_96547_.m_92895_(s) <= maxWidth) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length() && f_96547_.m_92895_(sb.toString() + s.charAt(i) + "…") <= maxWidth; i++) sb.append(s.charAt(i));
        return sb + "…";
    }

    private static String date(long epochSeconds) {
        if (epochSeconds <= 0) return "";
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneOffset.UTC).toLocalDate().toString();
    }
}
