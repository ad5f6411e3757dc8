package net.privomex.kaisengrades.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class KaisenCardBg {

    public record Spec(boolean procedural, int frames, int frameMs) {}

    private static final Map<String, Spec> SPECS = new HashMap<>();

    static {
        SPECS.put("aurum", new Spec(true, 1, 0));
        SPECS.put("ember", new Spec(true, 1, 0));
        SPECS.put("void", new Spec(true, 1, 0));

        SPECS.put("coolbg", new Spec(false, 1, 0));
        SPECS.put("fire", new Spec(false, 32, 55));
        SPECS.put("soulfire", new Spec(false, 32, 55));

        SPECS.put("endportal", new Spec(true, 1, 0));
        SPECS.put("gojo", new Spec(false, 1, 0));
        SPECS.put("kashimo", new Spec(false, 1, 0));
        SPECS.put("shrine", new Spec(false, 1, 0));
        SPECS.put("yuta", new Spec(false, 1, 0));
        SPECS.put("dirt", new Spec(false, 1, 0));
        SPECS.put("oldspawn", new Spec(false, 1, 0));
        SPECS.put("redchain", new Spec(false, 1, 0));
        SPECS.put("whatdoesheevendo", new Spec(false, 1, 0));
    }

    private KaisenCardBg() {
    }

    public static boolean has(String id) {
        return id != null && !id.isEmpty();
    }

    public static void render(GuiGraphics g, int x, int y, int w, int h, String id) {
        if (id == null || id.isEmpty()) return;
        Spec spec = SPECS.get(id);

        if (spec != null && spec.procedural()) {
            if (id.equals("endportal")) {
                drawEndPortal(g, x, y, w, h);
            } else {
                drawProcedural(g, x, y, w, h, id);
            }
            return;
        }

        // Animated backgrounds are vertical strips of 128x180 frames
        int frames = spec == null ? 1 : Math.max(1, spec.frames());
        int frameMs = spec == null ? 100 : Math.max(20, spec.frameMs());
        ResourceLocation tex = new ResourceLocation("kaisengrades",
                "textures/cardbg/" + id + ".png");
        int texW = 128, texH = 180 * frames;
        int frame = frames <= 1 ? 0 : (int) ((Util.m_137550_() / frameMs) % frames);
        g.m_280411_(tex, x, y, w, h, 0, frame * 180, 128, 180, texW, texH);
    }

    private static void drawEndPortal(GuiGraphics g, int x, int y, int w, int h) {
        float t = Util.m_137550_() / 1000f;
        ResourceLocation tex = new ResourceLocation("kaisengrades",
                "textures/cardbg/endportal_src.png");

        g.m_280509_(x, y, x + w, y + h, 0xff050308);
        g.m_280588_(x, y, x + w, y + h);

        // Each layer: uv span, scroll speed, r, g, b, alpha
        float[][] layers = {
                {26, 0.80f, 0.16f, 0.07f, 0.30f, 1.0f},
                {38, 1.30f, 0.24f, 0.14f, 0.50f, 0.55f},
                {54, 1.90f, 0.16f, 0.50f, 0.56f, 0.50f},
                {78, 2.70f, 0.50f, 0.74f, 0.82f, 0.45f},
                {112, 3.60f, 0.90f, 0.93f, 1.00f, 0.40f},
        };
        for (float[] L : layers) {
            int uSpan = (int) L[0];
            int vSpan = Math.max(1, Math.round(uSpan * (float) h / w));
            float uo = (t * L[1]) % 256f;
            float vo = (t * L[1] * 0.6f) % 256f;
            g.m_280246_(L[2], L[3], L[4], L[5]);
            g.m_280411_(tex, x, y, w, h, uo, vo, uSpan, vSpan, 256, 256);
        }
        g.m_280246_(1f, 1f, 1f, 1f);
        g.m_280618_();
    }

    private static void drawProcedural(GuiGraphics g, int x, int y, int w, int h, String id) {
        int top, bottom, accent;
        switch (id) {
            case "ember" -> {
                top = 0xFF3A1410;
                bottom = 0xFF120708;
                accent = 0xFFE7A86A;
            }
            case "void" -> {
                top = 0xFF1A1030;
                bottom = 0xFF07060F;
                accent = 0xFFB46BE0;
            }
            default -> {
                top = 0xFF2A2212;
                bottom = 0xFF0C0A08;
                accent = 0xFFE7CE8C;
            }
        }
        for (int i = 0; i < h; i++) {
            float k = (float) i / h;
            int c = KaisenScreen.lerpColor(top, bottom, k);
            g.m_280509_(x, y + i, x + w, y + i + 1, c);
        }
        // Glowing band sweeping down the card
        float phase = (Util.m_137550_() % 2600L) / 2600f;
        int bandY = y + (int) (phase * h);
        for (int i = -6; i <= 6; i++) {
            int yy = bandY + i;
            if (yy < y || yy >= y + h) continue;
            int a = (int) (64 * (1 - Math.abs(i) / 6f));
            g.m_280509_(x, yy, x + w, yy + 1, (a << 24) | (accent & 0x00FFFFFF));
        }
    }
}
