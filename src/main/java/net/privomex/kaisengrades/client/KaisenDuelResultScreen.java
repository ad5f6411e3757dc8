/*
 * Shows the post-duel result as a full screen. When set up, it records the open time and builds
 * display models for the winner and loser. Each frame it turns the elapsed seconds into animation:
 * cards rising into place, the winner's sway and pulsing gold ring, a popping outcome word and a
 * "Now Playing" banner sliding in. Cards and labels are drawn through KaisenDuelIntroOverlay so
 * both cinematics share one layout. The winner always takes the left slot. A draw only swaps the
 * labels and removes the highlight, the sway and the ring. Closing the screen fades out the
 * victory music.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.S2CDuelResult;
import net.privomex.kaisengrades.victory.KaisenVictorySongs;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class KaisenDuelResultScreen extends Screen {
    private final S2CDuelResult data;
    private LivingEntity winnerModel, loserModel;
    /**
     * Set during setup, so setting the screen up again restarts the entrance animation and
     * rebuilds the models.
     */
    private long start;

    public KaisenDuelResultScreen(S2CDuelResult data) {
        super(Component.m_237113_("Duel Result"));
        this.data = data;
    }

    @Override protected void m_7856_() {
        start = Util.m_137550_();
        winnerModel = KaisenScreen.buildModel(data.winner.uuid, data.winner.name);
        loserModel = KaisenScreen.buildModel(data.loser.uuid, data.loser.name);
        int bw = 150, bh = 20;
        // The Continue button is centred horizontally and sits 40 px above the bottom edge.
        m_142416_(new KaisenButton(f_96543_ / 2 - bw / 2, f_96544_ - 40, bw, bh, "Continue", this::onContinue));
    }

    private void onContinue() {
        m_7379_();
    }

    @Override public void m_7379_() {
        // Fade out the victory track.
        net.privomex.kaisengrades.client.KaisenVictoryMusic.fadeOut();
        super.m_7379_();
    }

    @Override public boolean m_7043_() { return false; }
    @Override public void m_7861_() { KaisenScreen.maybeRestoreScale(); super.m_7861_(); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        KaisenScreen.applyTheme();
        m_280273_(g);
        // Same 0xB6 black as the intro's full dim, so the two screens match.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB6000000);
        Minecraft mc = Minecraft.m_91087_();
        float t = (Util.m_137550_() - start) / 1000f;

        int cx = f_96543_ / 2, cy = f_96544_ / 2;
        int CW = KaisenDuelIntroOverlay.CARD_W, CH = KaisenDuelIntroOverlay.CARD_H;

        // entrance: both cards rise into place at once.
        float rise = easeOut(Math.min(t / 0.4f, 1f));
        // Cards start 20 px low and rise over 0.4 s. At t = 0.2 the eased value is 0.875, which
        // leaves an offset of (1 − 0.875) × 20 = 2.5, truncated to 2 px.
        int cardY = (int) (cy - CH / 2 - 6 + (1f - rise) * 20f);
        // The 26 px half-gap matches the intro's GAP / 2, so the cards appear where the intro left
        // them.
        int leftX = cx - CW - 26, rightX = cx + 26;

        boolean draw = data.draw;
        // a gentle sway for the winner; the loser stands still
        float sway = (float) Math.sin(t * 2.2f) * 48f;
        KaisenDuelIntroOverlay.drawCard(g, mc, leftX, cardY, winnerModel, data.winner, cx, cy, !draw, draw ? 0f : sway);
        KaisenDuelIntroOverlay.drawCard(g, mc, rightX, cardY, loserModel, data.loser, cx, cy, false, 0f);

        if (!draw) {
            // a gold pulsing ring around the winner's card
            float pulse = 0.45f + (float) Math.sin(t * 5f) * 0.275f + 0.275f;
            int ga = (int)(Math.max(0f, Math.min(1f, pulse)) * 192f) << 24;
            KaisenScreen.roundedBorder(g, leftX - 2, cardY - 2, CW + 4, CH + 4, ga | (KaisenScreen.GOLD_HOT & 0xFFFFFF));
        }

        // role label + JR delta beneath each card
        int lblY = cardY + CH + 4;
        if (draw) {
            KaisenDuelIntroOverlay.label(g, mc, "DRAW", leftX + CW / 2, lblY, KaisenScreen.SUBTLE);
            KaisenDuelIntroOverlay.label(g, mc, "DRAW", rightX + CW / 2, lblY, KaisenScreen.SUBTLE);
        } else {
            KaisenDuelIntroOverlay.label(g, mc, "WINNER", leftX + CW / 2, lblY, KaisenScreen.GOLD_HOT);
            KaisenDuelIntroOverlay.label(g, mc, "DEFEATED", rightX + CW / 2, lblY, KaisenScreen.RED);
        }
        KaisenDuelIntroOverlay.label(g, mc, jr(data.winner.jrDelta), leftX + CW / 2, lblY + 11, jrColor(data.winner.jrDelta));
        KaisenDuelIntroOverlay.label(g, mc, jr(data.loser.jrDelta), rightX + CW / 2, lblY + 11, jrColor(data.loser.jrDelta));

        // big outcome word that pops in above the cards
        String title = data.viewerOutcome == 0 ? "VICTORY" : data.viewerOutcome == 1 ? "DEFEAT" : "DRAW";
        int col = data.viewerOutcome == 0 ? KaisenScreen.GOLD_HOT : data.viewerOutcome == 1 ? KaisenScreen.RED : KaisenScreen.SUBTLE;
        // The word's scale grows from 2.4 to 3.0 over the first 0.35 s.
        float pop = 2.4f + easeOut(Math.min(t / 0.35f, 1f)) * 0.6f;
        KaisenDuelIntroOverlay.drawBig(g, mc, title, cx, cardY - 22, pop, col);

        // "Now Playing" banner for the winner's song, slides in from the left
        drawNowPlaying(g, t);
        // Called last so the Continue button draws on top of the cards and banner.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Bottom-left "Now Playing" banner showing the winner's song name and credit. */
    private void drawNowPlaying(GuiGraphics g, float t) {
        KaisenVictorySongs.Song song = KaisenVictorySongs.bySoundKey(data.winnerSong);
        // No banner is drawn when the song key does not match a known song.
        if (song == null) return;

        String title = "Now Playing";
        String name = song.displayName();
        String credit = song.credit();
        // The banner is as wide as its widest line plus 24 px of padding.
        int textW = Math.max(f_96547_.m_92895_(title), Math.max(f_96547_.m_92895_(name), f_96547_.m_92895_(credit)));
        int w = textW + 24, h = 42;
        int x = 14;
        // slide in from the left like a subtitle
        float slide = easeOut(Math.min(t / 0.5f, 1f));
        // At t = 0, x = 14 − (w + 14) = −w, so the banner starts just off the left edge and eases
        // to x = 14 over 0.5 s.
        x = (int) (x - (1f - slide) * (w + 14));
        int y = f_96544_ - h - 16;
        KaisenScreen.roundedFill(g, x, y, w, h, KaisenScreen.INK);
        KaisenScreen.roundedBorder(g, x, y, w, h, KaisenScreen.GOLD_DIM);
        // A 2 px accent stripe runs down the banner's left edge.
        g.m_280509_(x, y + 2, x + 2, y + h - 2, KaisenScreen.GOLD_HOT);

        g.m_280056_(f_96547_, title, x + 8, y + 6, KaisenScreen.GOLD, false);
        g.m_280056_(f_96547_, name, x + 8, y + 18, KaisenScreen.GOLD_HOT, false);
        g.m_280056_(f_96547_, credit, x + 8, y + 30, KaisenScreen.SUBTLE, false);
    }

    private static String jr(int delta) {
        if (delta == 0) return "no JR change";
        // Positive values get an explicit "+", as in "+5 JR"; negative values keep their own sign,
        // as in "-3 JR".
        return (delta > 0 ? "+" : "") + delta + " JR";
    }

    private static int jrColor(int delta) {
        return delta > 0 ? KaisenScreen.GREEN : delta < 0 ? KaisenScreen.RED : KaisenScreen.SUBTLE;
    }

    private static float easeOut(float t) { float inv = 1f - t; return 1f - inv * inv * inv; }
}
