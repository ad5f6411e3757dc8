package net.privomex.kaisengrades.client;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenText;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class KaisenScreen extends Screen {

    public static int INK = 0xF00B0B0F;       //near-black panel body
    public static int TEXT = 0xFFEDE8DC;      //soft off-white
    public static int SUBTLE = 0xFF8E887B;    //muted grey
    public static int CARD = 0x14FFFFFF;
    public static int GOLD = 0xFFC9A85C;      //dull gold border/accent
    public static int GOLD_HOT = 0xFFE7CE8C;  //brighter gold for hover
    public static int GOLD_DIM = 0xFF6E5A2E;  //dim gold
    public static int GREEN = 0xFF93C98E;     //soft green
    public static int RED = 0xFFD38B8B;       //soft red
    public static int BTN = 0xFF131218;
    public static int BTN_HOT = 0xFF1C1A22;
    public static int BTN_SEL = 0xFF221C12;
    public static int BTN_OFF = 0xFF121016;
    public static int ROW_HOVER = 0x24FFFFFF; //translucent row hover
    public static final int SHADOW = 0x55000000;
    public static final int CARD_TOP = 0x10FFFFFF;

    /** Re-read the light/dark preference and refresh the palette. */
    public static void applyTheme() {
        KaisenClientConfig.load();
        if (KaisenClientConfig.lightMode) {
            INK = 0xF1ECE4D2; TEXT = 0xFF221D14; SUBTLE = 0xFF5E5747;
            CARD = 0x14201810; GOLD = 0xFF7A5A14; GOLD_HOT = 0xFF8A6410;
            GOLD_DIM = 0xFFA98C4C; GREEN = 0xFF2E7D32; RED = 0xFFB23A3A;
            BTN = 0xFFDDD2B8; BTN_HOT = 0xFFEAE0C8; BTN_SEL = 0xFFE7D9A6;
            BTN_OFF = 0xFFCFC6AE; ROW_HOVER = 0x1A000000;
        } else {
            INK = 0xF00B0B0F; TEXT = 0xFFEDE8DC; SUBTLE = 0xFF8E887B;
            CARD = 0x14FFFFFF; GOLD = 0xFFC9A85C; GOLD_HOT = 0xFFE7CE8C;
            GOLD_DIM = 0xFF6E5A2E; GREEN = 0xFF93C98E; RED = 0xFFD38B8B;
            BTN = 0xFF131218; BTN_HOT = 0xFF1C1A22; BTN_SEL = 0xFF221C12;
            BTN_OFF = 0xFF121016; ROW_HOVER = 0x24FFFFFF;
        }
    }

    /** Rounded pill-shaped button face with a centered label. */
    protected void drawPill(GuiGraphics g, int x, int y, int w, int h, String label, boolean enabled, boolean hot) {
        int bg = !enabled ? BTN_OFF : hot ? BTN_HOT : BTN;
        int border = !enabled ? GOLD_DIM : hot ? GOLD_HOT : GOLD_DIM;
        roundedFill(g, x, y, w, h, bg);
        roundedBorder(g, x, y, w, h, border);
        int textColor = !enabled ? SUBTLE : hot ? GOLD_HOT : TEXT;
        String t = sc(label);
        g.m_280056_(f_96547_, t, x + w / 2 - f_96547_.m_92895_(t) / 2, y + (h - 8) / 2, textColor,
                !KaisenClientConfig.lightMode);
    }

    protected int panelLeft, panelTop, panelWidth, panelHeight;

    protected KaisenScreen(Component title) {
        super(title);
    }

    /** Center a panel of the requested size, clamped to the screen. */
    protected void layoutPanel(int wantedWidth, int wantedHeight) {
        this.panelWidth = Math.min(wantedWidth, this.f_96543_ - 8);
        this.panelHeight = Math.min(wantedHeight, this.f_96544_ - 52);
        this.panelLeft = (this.f_96543_ - this.panelWidth) / 2;
        this.panelTop = Math.max(16, (this.f_96544_ - this.panelHeight) / 2);
    }

    /** Rounded panel: filled body with a gold outline. */
    protected void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        drawPanel(g, x, y, w, h, INK);
    }

    protected void drawPanel(GuiGraphics g, int x, int y, int w, int h, int fill) {
        // Base fill with cut corners.
        roundedFill(g, x, y, w, h, fill);
        // Gold border ring.
        roundedBorder(g, x, y, w, h, GOLD);
        // faint inset shading near the top for depth
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, SHADOW);
    }

    /** Header band: a warm vertical gradient that thins out, ending in a crisp gold rule. */
    protected void drawHeader(GuiGraphics g, int x, int y, int w, int headerH) {
        int left = x + 2, right = x + w - 2, top = y + 2;
        for (int i = 0; i < headerH; i++) {
            float t = i / (float) headerH;
            int a = (int) (0x40 * (1f - t));
            g.m_280509_(left, top + i, right, top + i + 1, (a << 24) | 0xC9A85C);
        }
        // Crisp gold divider.
        g.m_280509_(left, top + headerH, right, top + headerH + 1, GOLD);
    }

    /** A hairline divider used to group content. */
    protected void divider(GuiGraphics g, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + 1, 0x30C9A85C);
    }

    /** Info card: gold label over a value, with an optional note after the value. */
    protected void card(GuiGraphics g, int x, int y, int w, int h, String label, String value, String sub,
                        int valueColor) {
        roundedFill(g, x, y, w, h, CARD);
        roundedBorder(g, x, y, w, h, 0x40C9A85C);
        text(g, label, x + 7, y + 4, GOLD);
        text(g, value, x + 7, y + 14, valueColor);
        if (sub != null && !sub.isEmpty()) {
            text(g, sub, x + 7 + f_96547_.m_92895_(sc(value)) + 8, y + 14, SUBTLE);
        }
    }

    /** Rounded outline with cut corners. */
    public static void roundedBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x + 2, y, x + w - 2, y + 1, c);
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, c);
        g.m_280509_(x, y + 2, x + 1, y + h - 2, c);
        g.m_280509_(x + w - 1, y + 2, x + w, y + h - 2, c);
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, c);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 2, c);
        g.m_280509_(x + 1, y + h - 2, x + 2, y + h - 1, c);
        g.m_280509_(x + w - 2, y + h - 2, x + w - 1, y + h - 1, c);
    }

    /** A rounded filled region. */
    public static void roundedFill(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x + 2, y, x + w - 2, y + 1, c);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, c);
        g.m_280509_(x, y + 2, x + w, y + h - 2, c);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, c);
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, c);
    }

    /** A compact thin scrollbar track + thumb (only drawn when there is overflow). */
    protected void scrollbar(GuiGraphics g, int x, int trackTop, int trackH, int total, int visible, int scroll) {
        if (total <= visible) return;
        g.m_280509_(x, trackTop, x + 2, trackTop + trackH, 0x30FFFFFF);
        int thumbH = Math.max(10, trackH * visible / total);
        int range = total - visible;
        int thumbTop = trackTop + (range <= 0 ? 0 : ((trackH - thumbH) * scroll / range));
        g.m_280509_(x, thumbTop, x + 2, thumbTop + thumbH, GOLD);
    }

    /** Small-caps text. */
    protected void text(GuiGraphics g, String s, int x, int y, int color) {
        g.m_280056_(this.f_96547_, sc(s), x, y, color, false);
    }

    /** Enlarged small-caps text; `x,y` is the top-left of the scaled glyphs. */
    protected void bigText(GuiGraphics g, String s, int x, int y, float scale, int color) {
        String t = sc(s);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(this.f_96547_, t, 0, 0, color, !KaisenClientConfig.lightMode);
        g.m_280168_().m_85849_();
    }

    protected int bigWidth(String s, float scale) {
        return (int) (this.f_96547_.m_92895_(sc(s)) * scale);
    }

    /** Small-caps text drawn centered on cx. */
    protected void centerText(GuiGraphics g, String s, int cx, int y, int color) {
        String t = sc(s);
        g.m_280056_(this.f_96547_, t, cx - this.f_96547_.m_92895_(t) / 2, y, color, !KaisenClientConfig.lightMode);
    }

    protected String fit(String s, int maxWidth) {
        String sc = sc(s);
        if (this.f_96547_.m_92895_(sc) <= maxWidth) return sc;
        while (s.length() > 1 && this.f_96547_.m_92895_(sc(s) + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return sc(s) + "…";
    }

    /** Build a model of a player for display, or null when no level is loaded. */
    public static LivingEntity buildModel(UUID uuid, String nameFallback) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        GameProfile profile = null;
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(uuid);
            if (info != null) profile = info.m_105312_();
        }
        if (profile == null) profile = new GameProfile(uuid, nameFallback == null ? "" : nameFallback);
        try {
            return new KaisenModelPlayer(mc.f_91073_, profile);
        } catch (Exception e) {
            return null;
        }
    }

    /** Render a model standing at the given anchor, looking toward the given point. */
    public static void renderModelEntity(GuiGraphics graphics, LivingEntity entity,
                                          int x, int y, int size, float mouseX, float mouseY) {
        InventoryScreen.m_274545_(
                graphics, x, y, size, mouseX, mouseY, entity);
    }

    /** Working button with the custom look (no vanilla texture). */
    protected KaisenButton addButton(int x, int y, int w, int h, String label, Runnable onPress) {
        KaisenButton b = new KaisenButton(x, y, w, h, label, onPress);
        this.m_142416_(b);
        return b;
    }

    /** Top nav: only the settings / lookup screens. The system sections are on the bottom bar. */
    protected void addNavBar(C2SOpenMenu.Target current) {
        List<C2SOpenMenu.Target> order = List.of(
                C2SOpenMenu.Target.PROFILE,
                C2SOpenMenu.Target.PLAYERS,
                C2SOpenMenu.Target.GRADES,
                C2SOpenMenu.Target.DUELS,
                C2SOpenMenu.Target.CLANS,
                C2SOpenMenu.Target.GIFTS,
                C2SOpenMenu.Target.ROLLS,
                C2SOpenMenu.Target.OPTIONS,
                C2SOpenMenu.Target.RULES);
        int h = 14, gap = 2;
        int rowY = Math.max(1, panelTop - h + 1);
        int x = panelLeft + 6;
        for (var t : order) {
            String label = navLabel(t);
            int w = this.f_96547_.m_92895_(sc(label)) + 12;
            boolean active = t == current;
            this.m_142416_(new KaisenNavTab(x, rowY, w, h, label, active, panelTop,
                    () -> KaisenNetwork.sendToServer(
                            new C2SOpenMenu(t))));
            x += w + gap;
        }
        addBottomBar(current);
    }

    /** Bottom nav: the main game systems (objectives, kaisen pass, shop), centered under the panel. */
    protected void addBottomBar(C2SOpenMenu.Target current) {
        List<C2SOpenMenu.Target> order = List.of(
                C2SOpenMenu.Target.OBJECTIVES,
                C2SOpenMenu.Target.KAISEN_PASS,
                C2SOpenMenu.Target.SHOP);
        int h = 15, gap = 3;
        int bottom = panelTop + panelHeight - 1;
        int total = 0;
        for (var t : order) total += this.f_96547_.m_92895_(sc(navLabel(t))) + 20 + gap;
        total -= gap;
        int x = panelLeft + panelWidth / 2 - total / 2;
        for (var t : order) {
            String label = navLabel(t);
            int w = this.f_96547_.m_92895_(sc(label)) + 20;
            this.m_142416_(new KaisenNavTab(x, bottom, w, h, label, t == current, panelTop + panelHeight - 2, true,
                    () -> KaisenNetwork.sendToServer(
                            new C2SOpenMenu(t))));
            x += w + gap;
        }
    }

    /** Shortened labels so the tab row fits and stays clickable. */
    private static String navLabel(C2SOpenMenu.Target t) {
        return switch (t) {
            case PROFILE -> "Prof";
            case PLAYERS -> "Find";
            case GRADES -> "Rank";
            case DUELS -> "Duel";
            case CLANS -> "Clan";
            case GIFTS -> "Gift";
            case OBJECTIVES -> "Objectives";
            case KAISEN_PASS -> "Kaisen Pass";
            case SHOP -> "Shop";
            case ROLLS -> "Roll";
            case OPTIONS -> "Opts";
            case RULES -> "Rules";
            case ADMIN -> "Adm";
            case GUIDE -> "Guide";
            case MUSEUM -> "Museum";
            case MUSEUM_EDIT -> "Curate";
        };
    }

    public static ResourceLocation faceSkin(UUID uuid) {
        return KaisenSkinCache.skin(uuid);
    }

    /** Draw a player's head with a soft shadow. */
    protected void drawFace(GuiGraphics g, UUID uuid, int x, int y, int size) {
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0x55000000);
        PlayerFaceRenderer.m_280354_(
                g, faceSkin(uuid), x, y, size);
    }

    // --- small util ---

    /** Force a color fully opaque so labels never render see-through. */
    protected static int opaque(int c) {
        return 0xFF000000 | c;
    }

    /** Convert the drawn string to small caps. */
    protected String sc(String s) {
        return KaisenText.smallCaps(s);
    }

    // ===== Shared screen entrance animation =====
    private long introStart = -1L;
    private static final int INTRO_MS = 180;
    /** Set before opening a screen to skip the intro (e.g. going back). */
    public static boolean SKIP_INTRO = false;

    /** Call first in render: starts the clock on the first frame and applies the slide+scale. */
    protected void beginAnim(GuiGraphics graphics) {
        applyTheme();
        if (introStart < 0L) {
            introStart = SKIP_INTRO ? 0L : Util.m_137550_();
            SKIP_INTRO = false;
        }
        graphics.m_280168_().m_85836_();
        float t = introProgress();
        if (t < 1f) {
            float cx = panelLeft + panelWidth / 2f;
            float cy = panelTop + panelHeight / 2f;
            float s = 0.96f + 0.04f * t;
            graphics.m_280168_().m_252880_(cx, cy + (1f - t) * 8f, 0);
            graphics.m_280168_().m_85841_(s, s, 1f);
            graphics.m_280168_().m_252880_(-cx, -cy, 0);
        }
    }

    protected void endAnim(GuiGraphics graphics) {
        graphics.m_280168_().m_85849_();
    }

    /** Stop any music preview and restore the GUI scale when the screen closes. */
    @Override public void m_7861_() {
        KaisenVictoryMusic.stopPreview();
        maybeRestoreScale();
        super.m_7861_();
    }

    private static Integer scaleToRestore = null;
    private static final int MAX_SCALE = 3;
    /** Cap the GUI scale for our screens; remember the user's value to restore. */
    public static void capScale() {
        Minecraft mc = Minecraft.m_91087_();
        int want = mc.f_91066_.m_231928_().m_231551_();
        int max = mc.m_91268_().m_85385_(want, mc.m_91390_());
        if (max > MAX_SCALE) {
            if (scaleToRestore == null) scaleToRestore = want;
            mc.f_91066_.m_231928_().m_231514_(MAX_SCALE);
            mc.m_5741_();
        }
    }

    /** Restore the previous GUI scale once we leave our custom screens. */
    public static void maybeRestoreScale() {
        if (scaleToRestore == null) return;
        Minecraft mc = Minecraft.m_91087_();
        Screen cur = mc.f_91080_;
        if (cur instanceof KaisenScreen || cur instanceof KaisenDuelResultScreen) return;
        int restore = scaleToRestore;
        scaleToRestore = null;
        mc.f_91066_.m_231928_().m_231514_(restore);
        mc.m_5741_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** 0..1 eased progress of the entrance (1 once finished). */
    private float introProgress() {
        if (introStart < 0L) return 1f;
        float t = (Util.m_137550_() - introStart) / (float) INTRO_MS;
        if (t >= 1f) return 1f;
        if (t < 0f) t = 0f;
        float inv = 1f - t;
        return 1f - inv * inv * inv; // ease-out cubic
    }

    /** Lerp two ARGB ints (with alpha). */
    public static int lerpColor(int a, int b, float t) {
        if (t <= 0f) return a;
        if (t >= 1f) return b;
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int oa = (int) (aa + (ba - aa) * t);
        int or = (int) (ar + (br - ar) * t);
        int og = (int) (ag + (bg - ag) * t);
        int ob = (int) (ab + (bb - ab) * t);
        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }

    /** A tier's color: common→muted grey, rare→teal, very rare→pink, ultra rare→pale gold, mythic→purple. */
    protected static int tierColor(String tier) {
        return switch (tier) {
            case "MYTHIC" -> 0xFFB46BE0;     // purple
            case "ULTRA_RARE" -> 0xFFE7CE8C; // pale gold
            case "VERY_RARE" -> 0xFFE08AD0;  // pink
            case "RARE" -> 0xFF6FD3D8;
            default -> 0xFF8E887B;
        };
    }

    /** A tier's display label. */
    protected static String tierLabel(String tier) {
        return switch (tier) {
            case "MYTHIC" -> "Mythic";
            case "ULTRA_RARE" -> "Ultra Rare";
            case "VERY_RARE" -> "Very Rare";
            case "RARE" -> "Rare";
            default -> "Common";
        };
    }
}
