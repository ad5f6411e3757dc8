package net.privomex.kaisengrades.client;

import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.KaisenNetwork;

/**
 * Palette fields are static and shared by every Kaisen screen and KaisenNavTab. applyTheme
 * rewrites all of them. The initial values match the dark set, so anything drawn before the first
 * applyTheme appears dark.
 */
public abstract class KaisenScreen extends Screen {

    // ---- palette (ARGB) -- selected by applyTheme() ----
    public static int INK = 0xf00b0b0f;        // near-opaque dark ink (panel fill)
    public static int TEXT = 0xffede8dc;       // cream text
    public static int SUBTLE = 0xff8e887b;     // muted text
    public static int CARD = 0x14ffffff;       // faint white card wash
    public static int GOLD = 0xffc9a85c;       // accent / border
    public static int GOLD_HOT = 0xffe7ce8c;   // accent highlight
    public static int GOLD_DIM = 0xff6e5a2e;   // subdued accent
    public static int GREEN = 0xff93c98e;      // positive
    public static int RED = 0xffd38b8b;        // negative
    public static int BTN = 0xff131218;        // button fill
    public static int BTN_HOT = 0xff1c1a22;    // button hover
    public static int BTN_SEL = 0xff221c12;    // button selected
    public static int BTN_OFF = 0xff121016;    // disabled button
    public static int ROW_HOVER = 0x24ffffff;  // faint hover wash

    /** Apply the theme (Dark kaisen / Light) before the frame renders. */
    public static void applyTheme() {
        // Reloads the config on every call; beginAnim calls this each frame.
        KaisenClientConfig.load(); // pick up a theme changed this session
        // Both branches must assign every palette field, or a colour from the other theme would
        // persist after a switch.
        if (KaisenClientConfig.lightMode) {
            INK = 0xf1ece4d2;
            TEXT = 0xff221d14;
            SUBTLE = 0xff5e5747;
            CARD = 0x14201810;
            GOLD = 0xff7a5a14;
            GOLD_HOT = 0xff8a6410;
            GOLD_DIM = 0xffa98c4c;
            GREEN = 0xff2e7d32;
            RED = 0xffb23a3a;
            BTN = 0xffddd2b8;
            BTN_HOT = 0xffeae0c8;
            BTN_SEL = 0xffe7d9a6;
            BTN_OFF = 0xffcfc6ae;
            ROW_HOVER = 0x1a000000;
        } else {
            INK = 0xf00b0b0f;
            TEXT = 0xffede8dc;
            SUBTLE = 0xff8e887b;
            CARD = 0x14ffffff;
            GOLD = 0xffc9a85c;
            GOLD_HOT = 0xffe7ce8c;
            GOLD_DIM = 0xff6e5a2e;
            GREEN = 0xff93c98e;
            RED = 0xffd38b8b;
            BTN = 0xff131218;
            BTN_HOT = 0xff1c1a22;
            BTN_SEL = 0xff221c12;
            BTN_OFF = 0xff121016;
            ROW_HOVER = 0x24ffffff;
        }
    }

    /** Rounded pill button: themed fill and border with a centered small-caps label. */
    protected void drawPill(GuiGraphics g, int x, int y, int w, int h, String label, boolean enabled, boolean hot) {
        int bg = !enabled ? BTN_OFF : hot ? BTN_HOT : BTN;
        int border = !enabled ? GOLD_DIM : hot ? GOLD_HOT : GOLD_DIM;
        roundedFill(g, x, y, w, h, bg);
        roundedBorder(g, x, y, w, h, border);
        int tc = !enabled ? SUBTLE : hot ? GOLD_HOT : TEXT;
        String t = sc(label);
        // The shadow follows the theme: on in dark mode, off in light mode.
        g.m_280056_(f_96547_, t, x + w / 2 - f_96547_.m_92895_(t) / 2, y + (h - 8) / 2, tc,
                !KaisenClientConfig.lightMode);
    }

    public static final int SHADOW = 0x55000000;
    public static final int CARD_TOP = 0x10ffffff;

    protected int panelLeft, panelTop, panelWidth, panelHeight;

    protected KaisenScreen(Component title) { super(title); }

    @Override public boolean m_7043_() { return false; }

    /** Clamp a desired size to the window and center it. */
    protected void layoutPanel(int w, int h) {
        // Example: in a 320x240 window, a request of 400x300 gives w=312, h=206, panelLeft=4,
        // panelTop=max(16,17)=17.
        w = Math.min(w, f_96543_ - 8);
        h = Math.min(h, f_96544_ - 34); // leave room for the top nav bar
        panelWidth = w;
        panelHeight = h;
        panelLeft = (f_96543_ - panelWidth) / 2;
        // The floor of 16 keeps room for the nav strip; addNavBar then places tabs at panelTop-13,
        // which is at least 3.
        panelTop = Math.max(16, (f_96544_ - panelHeight) / 2);
    }

    /** Rounded dark panel: gold border + near-opaque dark fill + subtle shadow. */
    protected void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        drawPanel(g, x, y, w, h, INK);
    }

    /** Panel with a custom base fill (e.g. translucent for full-window screens so the
     *  world shows through). */
    protected void drawPanel(GuiGraphics g, int x, int y, int w, int h, int baseFill) {
        roundedFill(g, x, y, w, h, baseFill);
        // The panel's top border row, and the bottom row for bottom tabs, is what the current nav
        // tab paints over.
        roundedBorder(g, x, y, w, h, GOLD);
        // thin shadow line just inside the top edge for depth
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, SHADOW);
    }

    /** Faint accent wash fading downward from a panel's top edge. */
    protected void drawHeader(GuiGraphics g, int x, int y, int w, int hh) {
        // simple vertical-ish wash: draw a few bands with decreasing alpha below top
        int left = x + 2, right = x + w - 2, top = y + 2;
        for (int i = 0; i < hh; i++) {
            int a = (int) (64f * (1f - (float) i / hh));
            // The tint is a fixed colour. Alpha falls linearly from 64; for example, hh=8 gives
            // 64, 56, ... 8 across the bands.
            g.m_280509_(left, top + i, right, top + i + 1, (a << 24) | 0x00c9a85c);
        }
        g.m_280509_(left, top + hh, right, top + hh + 1, GOLD);
    }

    /** 1px divider line. */
    protected void divider(GuiGraphics g, int x, int y, int w) {
        g.m_280509_(x, y, x + w, y + 1, 0x30c9a85c);
    }

    /** Labeled value chip with optional sub text: label / value / sub. */
    protected void card(GuiGraphics g, int x, int y, int w, int h,
                        String label, String value, String sub, int valueColor) {
        roundedFill(g, x, y, w, h, CARD);
        roundedBorder(g, x, y, w, h, 0x40c9a85c);
        text(g, label, x + 7, y + 4, GOLD);
        text(g, value, x + 7, y + 14, valueColor);
        if (sub != null && !sub.isEmpty())
            text(g, sub, x + 7 + f_96547_.m_92895_(sc(value)) + 8, y + 14, SUBTLE);
    }

    /** Fill a rectangle with its corners clipped (slightly rounded). */
    public static void roundedFill(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Each end uses two rows of clipping, 2px then 1px in from the sides. Sizes under 4px make
        // the end rows overlap.
        g.m_280509_(x + 2, y, x + w - 2, y + 1, color);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, color);
        g.m_280509_(x, y + 2, x + w, y + h - 2, color);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, color);
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, color);
    }

    /** 1px outline matching {@link #roundedFill}'s corner clipping. */
    public static void roundedBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x + 2, y, x + w - 2, y + 1, color);          // top
        g.m_280509_(x + 2, y + h - 1, x + w - 2, y + h, color);  // bottom
        g.m_280509_(x, y + 2, x + 1, y + h - 2, color);          // left
        g.m_280509_(x + w - 1, y + 2, x + w, y + h - 2, color);  // right
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, color);          // corners
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 2, color);
        g.m_280509_(x + 1, y + h - 2, x + 2, y + h - 1, color);
        g.m_280509_(x + w - 2, y + h - 2, x + w - 1, y + h - 1, color);
    }

    /** Thin gold scrollbar for a scrolling list. {@code offset} is rows scrolled. */
    protected void scrollbar(GuiGraphics g, int x, int top, int height,
                             int total, int visible, int offset) {
        // No bar when everything fits, which also avoids dividing by total when it is 0.
        if (total <= visible) return;
        g.m_280509_(x, top, x + 2, top + height, 0x30ffffff);
        // Example: total=50, visible=10, height=100 gives thumbH=20 and range=40; offset=20 puts
        // the thumb at top+40. The thumb stays inside the track only for offsets from 0 to range.
        int thumbH = Math.max(10, height * visible / total);
        int range = total - visible;
        int thumbY = top + (range <= 0 ? 0 : (height - thumbH) * offset / range);
        g.m_280509_(x, thumbY, x + 2, thumbY + thumbH, GOLD);
    }

    // ---- text helpers (always render small-caps) ----

    /** Draw small-caps text. */
    protected void text(GuiGraphics g, String s, int x, int y, int color) {
        // Plain text never gets a shadow, unlike the centred and big variants.
        g.m_280056_(f_96547_, sc(s), x, y, color, false);
    }

    /** Draw enlarged small-caps text; {@code x,y} is the top-left of the scaled glyphs. */
    protected void bigText(GuiGraphics g, String s, int x, int y, float scale, int color) {
        g.m_280168_().m_85836_();
        // Translating before scaling keeps x,y in unscaled screen pixels. The push here must be
        // matched by the pop below.
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(f_96547_, sc(s), 0, 0, color, !KaisenClientConfig.lightMode);
        g.m_280168_().m_85849_();
    }

    /** Pixel width of {@link #bigText} at {@code scale}. */
    protected int bigWidth(String s, float scale) { return (int) (f_96547_.m_92895_(sc(s)) * scale); }

    /** Draw small-caps text centered horizontally on {@code cx}. */
    protected void centerText(GuiGraphics g, String s, int cx, int y, int color) {
        String t = sc(s);
        g.m_280056_(f_96547_, t, cx - f_96547_.m_92895_(t) / 2, y, color, !KaisenClientConfig.lightMode);
    }

    /** Elide to fit a pixel width (small-caps aware). */
    protected String fit(String s, int maxWidth) {
        String sm = sc(s);
        if (f_96547_.m_92895_(sm) <= maxWidth) return sm;
        // Trims the raw string and re-applies small caps each step, because widths are measured
        // after conversion. At least one character is always kept, so a very narrow maxWidth can
        // still be exceeded. The result always comes back in small caps.
        while (s.length() > 1 && f_96547_.m_92895_(sc(s) + "…") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return sc(s) + "…";
    }

    // ---- player model ----

    /**
     * Build a profile-aware, locally-rendered 3D model. Returns null if it can't be created.
     */
    public static LivingEntity buildModel(UUID uuid, String name) {
        Minecraft mc = Minecraft.m_91087_();
        // Needs a loaded level. Callers must handle null here and when construction throws.
        if (mc.f_91073_ == null) return null;
        com.mojang.authlib.GameProfile profile = null;
        if (mc.m_91403_() != null) {
            var info = mc.m_91403_().m_104949_(uuid);
            if (info != null) profile = info.m_105312_();
        }
        // Falls back to a bare profile when the player is not in the connection's list; a null
        // name becomes empty.
        if (profile == null) profile = new com.mojang.authlib.GameProfile(uuid, name == null ? "" : name);
        try {
            return new KaisenModelPlayer(mc.f_91073_, profile);
        } catch (Exception e) {
            return null;
        }
    }

    /** Render a built model at ({@code anchorX}, {@code feetY}). */
    public static void renderModelEntity(GuiGraphics g, LivingEntity e, int anchorX, int feetY,
                                         int scale, float lookX, float lookY) {
        InventoryScreen.m_274545_(g, anchorX, feetY, scale, lookX, lookY, e);
    }

    // ---- buttons ----

    protected KaisenButton addButton(int x, int y, int w, int h, String label, Runnable onPress) {
        KaisenButton b = new KaisenButton(x, y, w, h, label, onPress);
        m_142416_(b);
        return b;
    }

    // ---- global navigation ----

    /** Add the top tab row so any menu can jump straight to another section. */
    protected void addNavBar(net.privomex.kaisengrades.network.C2SOpenMenu.Target current) {
        java.util.List<net.privomex.kaisengrades.network.C2SOpenMenu.Target> tabs =
                java.util.List.of(net.privomex.kaisengrades.network.C2SOpenMenu.Target.PROFILE,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.PLAYERS,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.GRADES,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.DUELS,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.CLANS,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.GIFTS,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.ROLLS,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.OPTIONS,
                        net.privomex.kaisengrades.network.C2SOpenMenu.Target.RULES);
        int h = 14, gap = 2;
        // The strip sits just above the panel, clamped so it never leaves the top edge.
        int y = Math.max(1, panelTop - h + 1);
        int x = panelLeft + 6;
        for (var t : tabs) {
            String label = navLabel(t);
            int w = f_96547_.m_92895_(sc(label)) + 12;
            boolean cur = t == current;
            // panelTop is the edge the current tab paints over. The lambda captures this
            // iteration's target.
            m_142416_(new KaisenNavTab(x, y, w, h, label, cur, panelTop,
                    () -> net.privomex.kaisengrades.network.KaisenNetwork.sendToServer(
                            new net.privomex.kaisengrades.network.C2SOpenMenu(t))));
            x += w + gap;
        }
        addBottomBar(current);
    }

    /** Add the bottom tab row for the game systems (objectives, kaisen pass, shop), centered under the panel. */
    protected void addBottomBar(C2SOpenMenu.Target current) {
        List<C2SOpenMenu.Target> tabs = List.of(C2SOpenMenu.Target.OBJECTIVES, C2SOpenMenu.Target.KAISEN_PASS, C2SOpenMenu.Target.SHOP);
        int h = 15, gap = 3;
        // Starts at -gap so the sum counts one gap fewer than tabs. For example, tab widths 70, 75
        // and 40 total 191.
        int total = -gap;
        for (var t : tabs) total += f_96547_.m_92895_(sc(navLabel(t))) + 20 + gap;
        int x = panelLeft + panelWidth / 2 - total / 2;
        for (var t : tabs) {
            int w = f_96547_.m_92895_(sc(navLabel(t))) + 20;
            // Placed one row up so the tab overlaps the panel's bottom border row. The edge passed
            // in covers the last two panel rows.
            m_142416_(new KaisenNavTab(x, panelTop + panelHeight - 1, w, h, navLabel(t), t == current,
                    panelTop + panelHeight - 2, true, () -> KaisenNetwork.sendToServer(new C2SOpenMenu(t))));
            x += w + gap;
        }
    }

    private static String navLabel(net.privomex.kaisengrades.network.C2SOpenMenu.Target t) {
        // There is no default, so every Target constant needs a case here or this stops compiling.
        // ADMIN, GUIDE, MUSEUM and MUSEUM_EDIT have labels but appear in neither bar.
        return switch (t) {
            case PROFILE -> "Prof";
            case PLAYERS -> "Find";
            case GRADES -> "Rank";
            case DUELS -> "Duel";
            case CLANS -> "Clan";
            case GIFTS -> "Gift";
            case ROLLS -> "Roll";
            case OBJECTIVES -> "Objectives";
            case KAISEN_PASS -> "Kaisen Pass";
            case SHOP -> "Shop";
            case OPTIONS -> "Opts";
            case RULES -> "Rules";
            case ADMIN -> "Adm";
            case GUIDE -> "Guide";
            case MUSEUM -> "Museum";
            case MUSEUM_EDIT -> "Curate";
        };
    }

    // ---- player faces ----

    /** Resolve a player's skin via the shared skin cache. */
    public static net.minecraft.resources.ResourceLocation faceSkin(UUID uuid) {
        return KaisenSkinCache.skin(uuid);
    }

    /** Draw a 2D skin-face (8x8 + hat overlay) scaled to {@code size} px. */
    protected void drawFace(GuiGraphics g, UUID uuid, int x, int y, int size) {
        // shade the face behind a transparent hat overlay so it reads as a defined
        // portrait instead of melting into the panel
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, SHADOW);
        // The shadow is drawn 1px larger on each side before the face so it frames the portrait.
        net.minecraft.client.gui.components.PlayerFaceRenderer.m_280354_(g, faceSkin(uuid), x, y, size);
    }

    // ---- small shared helpers ----

    protected static int opaque(int rgb) { return 0xff000000 | rgb; }

    /** Render any display text as small-caps (numbers/symbols unchanged) per the UI style. */
    protected String sc(String s) { return net.privomex.kaisengrades.grades.KaisenText.smallCaps(s); }

    // ============================================================
    // Animation
    // ============================================================
    // Each Kaisen panel gently scales up and rises on open, applied through the
    // GuiGraphics PoseStack so all panel draws between beginAnim/endAnim follow it.
    private long introStart = -1L;
    /**
     * Example: at 90 ms, x=0.5 and progress is 0.875, giving scale 0.995 and a rise offset of 1px.
     */
    private static final int INTRO_MS = 180;
    /** Set true to jump straight to rest (no intro). */
    public static boolean SKIP_INTRO = false;

    /** Apply theme + open the intro transform. */
    protected void beginAnim(GuiGraphics g) {
        applyTheme();
        // introStart is per screen instance, so each newly opened screen replays the intro once.
        if (introStart < 0) {
            // A start of 0 makes elapsed time huge, so progress is 1 at once. The flag is consumed
            // by whichever Kaisen screen animates first.
            introStart = SKIP_INTRO ? 0L : Util.m_137550_();
            SKIP_INTRO = false; // one-shot
        }
        // Always pushed, even at rest, so endAnim must run every frame to pop it.
        g.m_280168_().m_85836_();
        float t = introProgress();
        // scale from a 0.96 center + rise 8px, easing out
        if (t < 1f) {
            float cx = panelLeft + panelWidth / 2f;
            float cy = panelTop + panelHeight / 2f;
            float s = 0.96f + 0.04f * t;                // 0.96 -> 1.0
            g.m_280168_().m_252880_(cx, cy + (1f - t) * 8f, 0f);
            g.m_280168_().m_85841_(s, s, 1f);
            g.m_280168_().m_252880_(-cx, -cy, 0f);
        }
    }

    /** Close the intro transform. */
    protected void endAnim(GuiGraphics g) {
        g.m_280168_().m_85849_();
    }

    /** Closing a Kaisen menu stops any victory-music preview and restores the chosen GUI
     *  scale if we had to shrink it to draw the menu. */
    @Override
    public void m_7861_() {
        // Stop only a victory-music preview when the menu closes.
        net.privomex.kaisengrades.client.KaisenVictoryMusic.stopPreview();
        // Runs before super so the check below sees the screen being switched to.
        maybeRestoreScale();
        super.m_7861_();
    }

    // Remember the player's own GUI scale so we can put it back when the menu closes.
    private static Integer scaleToRestore = null;
    private static final int MAX_SCALE = 3;

    /** Cap the GUI scale to {@link #MAX_SCALE}, saving the player's setting the first
     *  time so it can be restored on close. Sets the option and updates the live window. */
    public static void capScale() {
        Minecraft mc = Minecraft.m_91087_();
        int setting = mc.f_91066_.m_231928_().m_231551_();
        // Acts only when the scale m_85385_ gives for the current setting exceeds MAX_SCALE.
        if (mc.m_91268_().m_85385_(setting, mc.m_91390_()) > MAX_SCALE) {
            // Saved only the first time, so moving between capped menus keeps the player's
            // original value rather than 3.
            if (scaleToRestore == null) scaleToRestore = setting; // remember the player's own
            mc.f_91066_.m_231928_().m_231514_(MAX_SCALE);
            mc.m_5741_(); // resize the window to the capped scale
        }
    }

    /** Restore the player's scale once no Kaisen menu is open any more. */
    public static void maybeRestoreScale() {
        if (scaleToRestore == null) return;
        Minecraft mc = Minecraft.m_91087_();
        Screen next = mc.f_91080_;
        // Leaves the cap in place while another Kaisen screen or the duel result screen is next.
        if (next instanceof KaisenScreen || next instanceof KaisenDuelResultScreen) return; // still in a menu
        int restore = scaleToRestore;
        // Cleared before applying, so a later capScale saves afresh.
        scaleToRestore = null;
        mc.f_91066_.m_231928_().m_231514_(restore);
        mc.m_5741_();
    }

    private float introProgress() {
        if (introStart < 0) return 1f; // beginAnim() not yet called → at rest
        float x = (Util.m_137550_() - introStart) / (float) INTRO_MS;
        if (x >= 1f) return 1f;
        if (x < 0f) x = 0f;
        float inv = 1f - x;
        return 1f - inv * inv * inv; // ease-out cubic
    }

    /** Linearly interpolate two ARGB colors (used for hover / enable transitions). */
    public static int lerpColor(int a, int b, float t) {
        if (t <= 0f) return a;
        if (t >= 1f) return b;
        // Alpha uses an unsigned shift; the masks make the other channels sign-safe too.
        int aa = (a >>> 24) & 0xff, ar = (a >> 16) & 0xff, ag = (a >> 8) & 0xff, ab = a & 0xff;
        int ba = (b >>> 24) & 0xff, br = (b >> 16) & 0xff, bg = (b >> 8) & 0xff, bb = b & 0xff;
        // Channels truncate toward zero; for example, 0 to 100 at t=0.5 gives 50.
        int oa = (int) (aa + (ba - aa) * t), or = (int) (ar + (br - ar) * t),
                og = (int) (ag + (bg - ag) * t), ob = (int) (ab + (bb - ab) * t);
        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }

    // ---- shared rarity tier styling ----
    protected static int tierColor(String tier) {
        // Switching on a null String throws NullPointerException, so tier must not be null.
        // Unknown tiers fall back to the muted grey and the Common label.
        return switch (tier) {
            case "MYTHIC" -> 0xffb46be0;
            case "ULTRA_RARE" -> 0xffe7ce8c;
            case "VERY_RARE" -> 0xffe08ad0;
            case "RARE" -> 0xff6fd3d8;
            default -> 0xff8e887b;
        };
    }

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
