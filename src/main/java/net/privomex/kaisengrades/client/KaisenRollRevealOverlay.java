package net.privomex.kaisengrades.client;

import java.util.Random;

import net.privomex.kaisengrades.grades.KaisenText;
import net.privomex.kaisengrades.network.S2CRollReveal;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The roll reveal overlay: a decoy reel (technique names, or trait names for a
 * trait-only roll) slows down and lands on the result, then the result and tier
 * punch in with a white flash and a landing sting; after a short beat the trait
 * appears under it.
 */
@Mod.EventBusSubscriber(modid = "kaisengradesui", value = Dist.CLIENT)
public final class KaisenRollRevealOverlay {

    /**
     * Decoy names for a technique roll; pretty() splits them at case changes for display.
     */
    private static final String[] DECOYS = {
        "LimitLess", "Vessel", "Shrine", "HeavenlyRestriction", "BombDevil",
        "Perfection", "Phoenix", "PrivatePureLoveTrain", "MythicalAmberBeast",
        "TechniqueExtinguishment", "CursedPartners", "StarRage", "AntigravitySystem",
        "MaliceAndLight", "ProjectionSorcery", "WitherRose", "BloodManipulation",
        "CursedSpeech", "BoogieWoogie", "PuppetManipulation", "DisasterFlames",
        "DisasterPlants", "Ratio", "BlackBirdManipulation", "HarmonyAndChaos"};
    /**
     * "None" fills three of seven slots, so the trait reel shows None most often.
     */
    private static final String[] TRAIT_DECOYS = {
        "None", "SixEyes", "PerfectBody", "BlessedByTheSpark", "FleshArms", "None", "None"};
    private static final Random RNG = new Random();

    // Timeline (seconds): decoy spin -> land (flash + punch) -> trait reveal beat.
    private static final float CYCLE_END = 2.2f;
    private static final float TRAIT_AT  = 2.9f;   // dramatic pause before the trait
    private static final float TOTAL     = 4.0f;

    /**
     * Null means no reveal is running; begin() sets it and the render handler clears it when done.
     */
    private static S2CRollReveal data;
    private static long start;
    private static String decoy = "";
    private static long nextChange;
    private static boolean landed;   // landing sting fired
    private static boolean traitShown;

    private KaisenRollRevealOverlay() {}

    public static void begin(S2CRollReveal reveal) {
        Minecraft mc = Minecraft.m_91087_();
        // Starting a reveal while RollsScreen is open closes that screen first.
        if (mc.f_91080_ instanceof RollsScreen) mc.m_91152_(null);

        data = reveal;
        start = Util.m_137550_();
        decoy = DECOYS[RNG.nextInt(DECOYS.length)];
        // Due at once, so the first rendered frame swaps in a fresh decoy and plays a tick.
        nextChange = start;
        landed = false;
        traitShown = false;
        ui(SoundEvents.f_144243_, 1.0f, 0.9f);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (data == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player the reveal is dropped, not paused.
        if (mc.f_91074_ == null) { data = null; return; }

        long now = Util.m_137550_();
        float t = (now - start) / 1000f;
        // The reveal lasts 4.4 s in total; fadeOut begins at 3.9 s and reaches zero here.
        if (t >= TOTAL + 0.4f) { data = null; return; }

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        int cx = w / 2, cy = h / 2;
        float fadeIn  = clamp(t / 0.25f);
        float fadeOut = clamp((TOTAL + 0.4f - t) / 0.5f);
        // Black dim whose alpha, up to 168, is shifted into the top byte of ARGB.
        g.m_280509_(0, 0, w, h, ((int) (168 * Math.min(fadeIn, fadeOut))) << 24);

        boolean traitOnly = data.traitOnly;
        // An empty trait or "None" in any case counts as no trait.
        boolean special = !data.trait.isEmpty() && !data.trait.equalsIgnoreCase("None");

        // Top label (fixed size, upright).
        drawBig(g, mc, traitOnly ? "TRAIT ROLL" : (data.reroll ? "REROLL" : "CURSED ROLL"),
                cx, cy - 46, 1.5f, KaisenScreen.GOLD);

        if (t < CYCLE_END) {
            // Decoy spin: the interval between changes widens as the reel nears the landing.
            float p = t / CYCLE_END;
            if (now >= nextChange) {
                decoy = traitOnly
                        ? TRAIT_DECOYS[RNG.nextInt(TRAIT_DECOYS.length)]
                        : DECOYS[RNG.nextInt(DECOYS.length)];
                // The interval grows from 45 ms to 250 ms; at p = 0.5 the next change is about 148
                // ms away.
                nextChange = now + (long) lerp(45f, 250f, p);
                // Pitch climbs from 0.8 to 1.6 over the spin.
                ui(SoundEvents.f_12215_.m_203334_(), 0.6f, 0.8f + p * 0.8f); // slot tick, rising in pitch
            }
            drawBig(g, mc, (traitOnly ? "Trait: " : "") + pretty(decoy), cx, cy - 4, 1.8f,
                    KaisenScreen.lerpColor(KaisenScreen.GOLD_DIM, KaisenScreen.TEXT, 0.5f));
        } else if (traitOnly) {
            // TRAIT-ONLY REROLL: the landing IS the result — no duplicate line,
            // no delay before the trait.
            if (!landed) {
                // The flag keeps the sting to one play per reveal; begin() resets it.
                landed = true;
                ui(SoundEvents.f_12210_.m_203334_(), 1.0f, 0.8f);
            }
            float since = t - CYCLE_END;
            float flash = clamp(1.0f - since / 0.3f);
            // White flash fading from alpha 112 to 0 over the first 0.3 s after landing.
            if (flash > 0f) g.m_280509_(0, 0, w, h, ((int) (flash * 112)) << 24 | 0xFFFFFF);
            // The trait sound plays on the landing frame, since a trait-only roll has no pause.
            if (!traitShown) {
                traitShown = true;
                ui(special ? SoundEvents.f_144243_ : SoundEvents.f_12209_.m_203334_(),
                        0.9f, special ? 1.4f : 0.7f);
            }
            // Size starts at 2.9 and settles to 2.4 once the flash ends.
            float pop = 2.4f + flash * 0.5f;
            drawBig(g, mc, "Trait: " + (special ? pretty(data.trait) : "None"), cx, cy + 2, pop,
                    special ? KaisenScreen.GOLD_HOT : KaisenScreen.SUBTLE);
        } else {
            // LANDING moment: the result punches in larger while the flash lasts,
            // then settles to its final size.
            if (!landed) {
                landed = true;
                ui(SoundEvents.f_12210_.m_203334_(), 1.0f, 0.8f);
                // The two rarest tiers add two sounds on top of the sting.
                if ("MYTHIC".equals(data.tier) || "ULTRA_RARE".equals(data.tier)) {
                    ui(SoundEvents.f_11736_, 1.0f, 1.0f);
                    ui(SoundEvents.f_12513_, 0.8f, 1.0f);
                }
            }
            float since = t - CYCLE_END;
            // White flash burst, fading fast under the punch.
            float flash = clamp(1.0f - since / 0.3f);
            if (flash > 0f) g.m_280509_(0, 0, w, h, ((int) (flash * 112)) << 24 | 0xFFFFFF);

            float pop = 2.6f + flash * 0.5f; // punches in, settles to a calm 2.6
            drawBig(g, mc, pretty(data.technique), cx, cy - 6, pop, KaisenScreen.tierColor(data.tier));
            drawBig(g, mc, KaisenScreen.tierLabel(data.tier), cx, cy + 16, 1.1f,
                    KaisenScreen.tierColor(data.tier));

            // Dramatic beat, then the trait appears under the result.
            if (t >= TRAIT_AT) {
                // The trait appears 0.7 s after landing, at 2.9 s, and its sound plays once.
                if (!traitShown) {
                    traitShown = true;
                    ui(special ? SoundEvents.f_144243_ : SoundEvents.f_12209_.m_203334_(),
                            0.9f, special ? 1.4f : 0.7f);
                }
                drawBig(g, mc, "Trait: " + (special ? pretty(data.trait) : "None"), cx, cy + 40, 1.3f,
                        special ? KaisenScreen.GOLD_HOT : KaisenScreen.SUBTLE);
            }
        }
    }

    /**
     * Draw small-caps text centered on (cx, cy) at the given scale.
     */
    private static void drawBig(GuiGraphics g, Minecraft mc, String text, int cx, int cy, float scale, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Drawn centred on the scaled origin; a y of -4 lifts the line to sit about mid-height.
        g.m_280137_(mc.f_91062_, KaisenText.smallCaps(text), 0, -4, color);
        g.m_280168_().m_85849_();
    }

    private static void ui(SoundEvent sound, float volume, float pitch) {
        // SimpleSoundInstance takes pitch before volume, hence the swapped order.
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /**
     * Clamps to the range 0 to 1.
     */
    private static float clamp(float v) { return v < 0f ? 0f : Math.min(v, 1f); }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    private static String pretty(String raw) {
        // Null or empty input shows as "Unknown".
        if (raw == null || raw.isEmpty()) return "Unknown";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A space goes in only at a lower-to-upper change, so "HeavenlyRestriction" becomes
            // "Heavenly Restriction" and runs of capitals stay together.
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(raw.charAt(i - 1))) sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }
}
