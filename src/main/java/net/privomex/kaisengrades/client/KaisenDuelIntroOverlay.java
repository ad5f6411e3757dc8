/*
 * Plays the pre-duel cinematic as a HUD overlay that runs entirely on static state. beginIntro
 * stores the packet, the start time and two display models, and resets the once-only sound flags.
 * onRenderGui then calls renderIntro every frame, which turns the elapsed seconds into the current
 * beat: cards sliding in under "VS", a numbered countdown, then a white "FIGHT" flash. Playback
 * ends when renderIntro passes cardSeconds + countdownSeconds + HOLD_SECONDS, when clearIntro is
 * called, or when the player or world is gone. drawCard, drawBig and label are public and reused
 * by the result screen, so the CARD_W × CARD_H layout is shared with it.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.grades.KaisenText;
import net.privomex.kaisengrades.network.DuelCard;
import net.privomex.kaisengrades.network.S2CDuelIntro;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The pre-duel cinematic: dims the screen, slides both duelists' model cards in from either edge
 * with a "VS", then counts down before a flashing "FIGHT". Renders over the HUD via
 * {@link RenderGuiEvent} once {@link #beginIntro} has been called.
 */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
public final class KaisenDuelIntroOverlay {

    private KaisenDuelIntroOverlay() {}

    /**
     * Public so the result screen can place its cards in the same spots the intro leaves them.
     */
    public static final int CARD_W = 124;
    public static final int CARD_H = 180;
    /** Timings for the intro beats, in seconds. */
    private static final float SLIDE_SECONDS = 0.45f;
    /**
     * Length of the dim fade-in at the start; FADE_OUT is the fade length at the very end.
     */
    private static final float FADE_SECONDS = 0.30f;
    private static final float FADE_OUT = 0.50f;
    /**
     * Time after the countdown reaches zero during which "FIGHT" stays on screen before playback
     * stops.
     */
    private static final float HOLD_SECONDS = 0.60f;

    // ── full-screen intro playback ──
    private static S2CDuelIntro intro = null;
    /**
     * Millisecond clock reading taken when the intro began; every beat is timed from it.
     */
    private static long introStart;
    private static LivingEntity introLeft;
    private static LivingEntity introRight;
    /**
     * Last countdown number that played a tick, so each number sounds once; -1 means none yet.
     */
    private static int lastTick;
    /**
     * One-shot guards so the VS and FIGHT sounds play on a single frame, not on every frame.
     */
    private static boolean vsPlayed;
    private static boolean fightPlayed;

    /**
     * Calling this again while an intro is playing restarts it from zero with the new data.
     */
    public static void beginIntro(S2CDuelIntro data) {
        // Close any open screen first.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
            mc.m_91152_(null);
        }
        intro = data;
        introStart = Util.m_137550_();
        introLeft = KaisenScreen.buildModel(data.left.uuid, data.left.name);
        introRight = KaisenScreen.buildModel(data.right.uuid, data.right.name);
        // -1 can never equal a positive countdown number, so the first number always plays its
        // tick.
        lastTick = -1;
        vsPlayed = false;
        fightPlayed = false;
        ui(SoundEvents.f_144243_, 1.3f, 0.7f);
    }

    /** Drops any in-flight intro playback. */
    public static void clearIntro() {
        intro = null;
        introRight = null;
        introLeft = null;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (intro == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // Left the server/world mid-cinematic. Drop everything.
            intro = null;
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        renderIntro(g, mc, w, h);
    }

    private static void renderIntro(GuiGraphics g, Minecraft mc, int w, int h) {
        int cx = w / 2, cy = h / 2;
        // Example: with cardSeconds 3 and countdownSeconds 3, total is 6 and the overlay clears
        // itself at t = 6.6.
        float t = (Util.m_137550_() - introStart) / 1000f;
        float total = intro.cardSeconds + intro.countdownSeconds;
        // Past the end of the intro: stop rendering.
        if (t >= total + HOLD_SECONDS) { intro = null; introRight = null; introLeft = null; return; }

        // whole-screen fade in/out so the cinematic reads as a full-screen takeover.
        float fadeIn = clamp(t / FADE_SECONDS);
        // Stays at 1 until FADE_OUT seconds before the end. In the example above, at t = 6.35 this
        // is (6.6 − 6.35) / 0.5 = 0.5, so the screen is half-dimmed.
        float fadeOut = clamp(((total + HOLD_SECONDS) - t) / FADE_OUT);
        dim(g, w, h, Math.min(fadeIn, fadeOut));

        // Cards slide in and settle just outside the VS gap.
        float slide = easeOut(clamp(t / SLIDE_SECONDS));
        // Cards are centred vertically and raised 6 px so there is room for the labels below them.
        int cardY = cy - CARD_H / 2 - 6;
        final int GAP = 52;
        // The two cards sit GAP px apart around the centre. For a 480-wide screen, cx = 240, the
        // left card lands at x = 90 and the right card at x = 266.
        int leftTargetX = cx - CARD_W - GAP / 2;
        int rightTargetX = cx + GAP / 2;
        // Each card starts 200 px further out and eases to its target over SLIDE_SECONDS.
        int leftX = (int) lerp(leftTargetX - 200, leftTargetX, slide);
        int rightX = (int) lerp(rightTargetX + 200, rightTargetX, slide);
        drawCard(g, mc, leftX, cardY, introLeft, intro.left, cx, cy, /*highlight*/false, 0f);
        drawCard(g, mc, rightX, cardY, introRight, intro.right, cx, cy, /*highlight*/false, 0f);

        // The first frame on which the eased slide reaches 1, i.e. t ≥ 0.45 s, fires the VS sounds
        // once.
        if (!vsPlayed && slide >= 1f) {
            vsPlayed = true;
            ui(SoundEvents.f_12210_.m_203334_(), 1.0f, 0.85f);
            ui(SoundEvents.f_144050_, 0.6f, 0.8f);
        }

        boolean countdown = t >= intro.cardSeconds;
        if (!countdown) {
            drawBig(g, mc, "VS", cx, cy - 4, 2.6f, KaisenScreen.GOLD_HOT);
        } else {
            float ct = t - intro.cardSeconds;
            // Rounds up so a number shows for the whole second before it. With countdownSeconds 3:
            // ct 0.2 gives 3, ct 2.9 gives 1, and ct 3.0 gives 0, which switches to FIGHT.
            int remaining = (int) Math.ceil(intro.countdownSeconds - ct);
            if (remaining > 0) {
                if (remaining != lastTick) {
                    lastTick = remaining;
                    // The tick pitch rises as the count runs down: 1.0 for 3 and above, 1.2 for 2,
                    // 1.5 for 1.
                    float pitch = remaining <= 1 ? 1.5f : (remaining <= 2 ? 1.2f : 1.0f);
                    ui(SoundEvents.f_12216_.m_203334_(), 0.9f, pitch);
                }
                float frac = ct - (float) Math.floor(ct);
                // frac is the part of ct after the whole second, so each number starts at scale
                // 3.9 and shrinks towards 2.7 within its second.
                float pulse = 2.7f + (1f - frac) * 1.2f;
                int col = remaining <= 1 ? KaisenScreen.RED : (remaining <= 2 ? KaisenScreen.GOLD_HOT : KaisenScreen.GOLD);
                drawBig(g, mc, String.valueOf(remaining), cx, cy - 6, pulse, col);
            } else {
                if (!fightPlayed) {
                    fightPlayed = true;
                    ui(SoundEvents.f_12210_.m_203334_(), 1.0f, 0.7f);
                    ui(SoundEvents.f_12355_.m_203334_(), 0.5f, 1.1f);
                }
                float fightT = ct - intro.countdownSeconds;
                // Goes from 1 to 0 over the first 0.28 s of FIGHT. It sets both the white overlay
                // alpha (up to 134) and the extra text scale (4.0 shrinking to 3.4).
                float flash = clamp(1f - fightT / 0.28f);
                if (flash > 0f) {
                    g.m_280509_(0, 0, w, h, ((int)(flash * 134f) << 24) | 0xFF_FFFF);
                }
                drawBig(g, mc, "FIGHT", cx, cy - 6, 3.4f + flash * 0.6f, KaisenScreen.RED);
            }
        }
    }

    /** Draws one duel card — card art, name, grade, technique label — shared by every cinematic. */
    public static void drawCard(GuiGraphics g, Minecraft mc, int x, int y, LivingEntity model,
                          DuelCard card, int cx, int cy, boolean highlight, float sway) {
        // Layers are drawn back to front: ink base, background art inset 2 px, outer and inner
        // borders, model, then the text lines.
        KaisenScreen.roundedFill(g, x, y, CARD_W, CARD_H, KaisenScreen.INK);
        KaisenCardBg.render(g, x + 2, y + 2, CARD_W - 4, CARD_H - 4, card.cardBg);
        KaisenScreen.roundedBorder(g, x, y, CARD_W, CARD_H, highlight ? KaisenScreen.GOLD_HOT : KaisenScreen.GOLD);
        KaisenScreen.roundedBorder(g, x + 2, y + 2, CARD_W - 4, CARD_H - 4,
                highlight ? 0x60E7CE8C : 0x30C9A85C);
        // The model stands on a point 30 px above the card bottom, leaving room for the technique
        // and rating lines.
        int anchorX = x + CARD_W / 2, feetY = y + CARD_H - 30;
        if (model != null) {
            // The last two arguments come from the card's offset from the screen centre, so cards
            // on opposite sides get mirrored values; sway adds to the horizontal one.
            KaisenScreen.renderModelEntity(g, model, anchorX, feetY, 56,
                    (anchorX - cx) * 0.5f + sway, feetY - 70 - cy);
        }
        // OR-ing in full alpha makes the name opaque, since card.color carries only RGB.
        g.m_280137_(mc.f_91062_, KaisenText.smallCaps(card.name), anchorX, y + 7, 0xFF000000 | card.color);
        g.m_280137_(mc.f_91062_, KaisenText.smallCaps(abbrevGrade(card.grade)), anchorX, y + 18, KaisenScreen.SUBTLE);
        // The technique line is left out when the technique is null or empty.
        if (card.technique != null && !card.technique.isEmpty()) {
            g.m_280137_(mc.f_91062_, KaisenText.smallCaps(prettyTech(card.technique)), anchorX, y + CARD_H - 22, KaisenScreen.tierColor(card.tier));
        }
        g.m_280137_(mc.f_91062_, KaisenText.smallCaps(card.rating + " JR"), anchorX, y + CARD_H - 11, KaisenScreen.GOLD);
    }

    public static void label(GuiGraphics g, Minecraft mc, String s, int cx, int y, int color) {
        g.m_280137_(mc.f_91062_, KaisenText.smallCaps(s), cx, y, color);
    }

    /** Draws centred text scaled about its own midpoint. */
    public static void drawBig(GuiGraphics g, Minecraft mc, String text, int cx, int cy, float scale, int color) {
        // The pose is pushed, moved to (cx, cy) and scaled, so the text grows about that point;
        // drawing at y −4 centres the text line vertically. Popping the pose restores it for later
        // drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280137_(mc.f_91062_, KaisenText.smallCaps(text), 0, -4, color);
        g.m_280168_().m_85849_();
    }

    private static void dim(GuiGraphics g, int w, int h, float vis) {
        // At full visibility the alpha is 182 (0xB6) over black.
        g.m_280509_(0, 0, w, h, ((int)(182f * vis) << 24));
    }

    private static void ui(SoundEvent sound, float volume, float pitch) {
        // The sound factory takes pitch before volume, which is why the two arguments swap places
        // here.
        Minecraft.m_91087_().m_91106_().m_120367_(
            SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    private static float clamp(float v) { return v < 0 ? 0 : Math.min(v, 1f); }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    /**
     * Cubic ease-out: t = 0.5 gives 1 − 0.5³ = 0.875, so motion is fast at first and settles at
     * the end.
     */
    private static float easeOut(float t) { float inv = 1f - t; return 1f - inv * inv * inv; }

    /** "BlackFlash" -> "Black Flash". */
    private static String prettyTech(String raw) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A space goes before a capital only when the letter before it is not a capital, so
            // runs of capitals stay together: "HPBoost" comes back unchanged.
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(raw.charAt(i - 1))) sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }

    /** Shortened forms of the longer grade names; any other grade is returned unchanged. */
    private static String abbrevGrade(String full) {
        return switch (full) {
            case "Special Grade Apex" -> "SG Apex";
            case "Special Grade I"    -> "SGI";
            case "Special Grade II"   -> "SGII";
            case "Special Grade III"  -> "SGIII";
            case "Special Grade Candidate" -> "SGC";
            case "Semi-Grade 1"       -> "Semi G 1";
            default                   -> full;
        };
    }
}
