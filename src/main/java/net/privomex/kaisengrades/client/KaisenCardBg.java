package net.privomex.kaisengrades.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Procedural + texture-based card backgrounds for the trading-card renderer.
 *  Procedural styles are cheap gradients with slow animated accents. Texture styles
 *  use a 128x180 image; textures flagged {@code frames>1} are vertical spritesheets
 *  cycled on a timer. */
public final class KaisenCardBg {

    /** Per-style definition. {@code procedural} styles ignore the texture fields. */
    public record Spec(boolean procedural, int frames, int frameMs) {}

    /**
     * An id missing from this map still renders, as a single-frame texture timed at 100 ms.
     */
    private static final Map<String, Spec> SPECS = new HashMap<>();
    static {
        // Procedural — gradient + animated accent, no texture.
        SPECS.put("aurum", new Spec(true, 1, 0));
        SPECS.put("ember", new Spec(true, 1, 0));
        SPECS.put("void", new Spec(true, 1, 0));
        // Single-frame texture.
        SPECS.put("coolbg", new Spec(false, 1, 0));
        // Animated vertical spritesheets (stacked 32 frames, 55ms each).
        SPECS.put("fire", new Spec(false, 32, 55));
        SPECS.put("soulfire", new Spec(false, 32, 55));
        // Flagged procedural, but render sends it to drawEndPortal, not drawProcedural.
        SPECS.put("endportal", new Spec(true, 1, 0));
        // Single-frame textures.
        SPECS.put("gojo", new Spec(false, 1, 0));
        SPECS.put("kashimo", new Spec(false, 1, 0));
        SPECS.put("shrine", new Spec(false, 1, 0));
        SPECS.put("yuta", new Spec(false, 1, 0));
        SPECS.put("dirt", new Spec(false, 1, 0));
        SPECS.put("oldspawn", new Spec(false, 1, 0));
        SPECS.put("redchain", new Spec(false, 1, 0));
        SPECS.put("whatdoesheevendo", new Spec(false, 1, 0));
    }

    private KaisenCardBg() {}

    /** @return true if {@code id} is a non-empty style id. */
    public static boolean has(String id) {
        // Checks only that the id is non-empty, not that it is in SPECS.
        return id != null && !id.isEmpty();
    }

    /** Renders the backdrop for {@code id} over the card rect. Draws nothing for a
     *  null/empty id (caller falls back to its own default). */
    public static void render(GuiGraphics g, int x, int y, int w, int h, String id) {
        if (id == null || id.isEmpty()) return;
        Spec spec = SPECS.get(id);
        if (spec != null && spec.procedural()) {
            if (id.equals("endportal")) drawEndPortal(g, x, y, w, h);
            else drawProcedural(g, x, y, w, h, id);
            return;
        }
        // Texture (single frame or vertical spritesheet).
        int frames = spec == null ? 1 : Math.max(1, spec.frames());
        // The 20-ms floor keeps the frame division below from ever dividing by zero.
        int frameMs = spec == null ? 100 : Math.max(20, spec.frameMs());
        ResourceLocation tex = new ResourceLocation("kaisengrades",
                "textures/cardbg/" + id + ".png");
        int texW = 128;
        // Frames are stacked vertically, so a 32-frame sheet is 180 * 32 = 5760 px tall.
        int texH = 180 * frames;
        // With 55-ms frames and 32 frames, one full cycle takes 1760 ms.
        int frame = frames <= 1 ? 0
                : (int) ((Util.m_137550_() / frameMs) % frames);
        // Takes one 128x180 frame at v = frame * 180 and stretches it over the card rect.
        g.m_280411_(tex, x, y, w, h, 0, frame * 180, 128, 180, texW, texH);
    }

    /** End-portal style background: several tinted copies of one texture, each
     *  scrolling at its own speed over a dark base, clipped to the card. */
    private static void drawEndPortal(GuiGraphics g, int x, int y, int w, int h) {
        float t = Util.m_137550_() / 1000.0f;
        ResourceLocation tex = new ResourceLocation("kaisengrades", "textures/cardbg/endportal_src.png");

        g.m_280509_(x, y, x + w, y + h, 0xFF050308);   // dark base
        // Paired with m_280618_ at the end. Every path out of this method must reach it.
        g.m_280588_(x, y, x + w, y + h);               // clip to the card
        // {texel span, speed, tint r,g,b, alpha}
        float[][] layers = {
            { 26f, 0.8f, .16f, .07f, .30f, 1.00f },
            { 38f, 1.3f, .24f, .14f, .50f, 0.55f },
            { 54f, 1.9f, .16f, .50f, .56f, 0.50f },
            { 78f, 2.7f, .50f, .74f, .82f, 0.45f },
            { 112f, 3.6f, .90f, .93f, 1f, 0.40f },
        };
        for (float[] ly : layers) {
            int uSpan = (int) ly[0];
            // Keeps the sampled region in the card's aspect. A 26-texel span on a 120x176 card
            // gives round(26 * 176 / 120) = 38.
            int vSpan = Math.max(1, Math.round((float) uSpan * h / w));
            // Offsets wrap at 256 to match the 256x256 size passed to the blit.
            float uo = t * ly[1] % 256f;
            float vo = t * ly[1] * 0.6f % 256f;
            g.m_280246_(ly[2], ly[3], ly[4], ly[5]);
            g.m_280411_(tex, x, y, w, h, uo, vo, uSpan, vSpan, 256, 256);
        }
        // Puts the colour back to opaque white; otherwise later draws stay tinted by the last
        // layer.
        g.m_280246_(1, 1, 1, 1);
        g.m_280618_();
    }

    private static void drawProcedural(GuiGraphics g, int x, int y, int w, int h, String style) {
        int top;
        int bottom;
        int accent;
        switch (style) {
            case "ember" -> { top = 0xFF3A1410; bottom = 0xFF120708; accent = 0xFFE7A86A; }
            case "void" -> { top = 0xFF1A1030; bottom = 0xFF07060F; accent = 0xFFB46BE0; }
            default -> { top = 0xFF2A2212; bottom = 0xFF0C0A06; accent = 0xFFE7CE8C; }   // aurum
        }
        // One fill per pixel row, so a taller card costs more fills per frame.
        for (int i = 0; i < h; i++) {
            float k = i / (float) h;
            g.m_280509_(x, y + i, x + w, y + i + 1, KaisenScreen.lerpColor(top, bottom, k));
        }
        // The band sweeps from top to bottom once every 2600 ms.
        float phase = (Util.m_137550_() % 2600) / 2600f;
        int bandY = y + (int) (phase * h);
        for (int i = -6; i <= 6; i++) {
            int yy = bandY + i;
            if (yy < y || yy >= y + h) continue;
            // Alpha is 64 in the centre row and falls linearly to 0 at six rows out, so the band
            // is 13 rows tall.
            int alpha = (int) (64 * (1f - Math.abs(i) / 6f));
            g.m_280509_(x, yy, x + w, yy + 1, (alpha << 24) | (accent & 0xFFFFFF));
        }
    }
}
