/*
 * Receives decoded server payloads on the client and shows the matching menu screen. For most
 * menus, if that screen type is already open it receives the new data through updateData and stays
 * the same instance. Otherwise a new screen is built and opened through swap, the shared path that
 * sets KaisenScreen.SKIP_INTRO when moving between these screens and calls KaisenScreen.capScale
 * before opening. The duel result screen does not go through swap: it clears the duel intro
 * overlay, starts the winner's song and always replaces the current screen.
 */
package net.privomex.kaisengrades.client;

import net.privomex.kaisengrades.network.ClanPayload;
import net.privomex.kaisengrades.network.DuelPayload;
import net.privomex.kaisengrades.network.GiftPayload;
import net.privomex.kaisengrades.network.GradesPayload;
import net.privomex.kaisengrades.network.MissionPayload;
import net.privomex.kaisengrades.network.MuseumPayload;
import net.privomex.kaisengrades.network.OptionsPayload;
import net.privomex.kaisengrades.network.PlayersPayload;
import net.privomex.kaisengrades.network.ProfilePayload;
import net.privomex.kaisengrades.network.RollPayload;
import net.privomex.kaisengrades.network.S2CDuelResult;
import net.privomex.kaisengrades.network.ShopPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Client-side receivers, kept out of the common payload classes so the server
 *  never loads screen code. */
public final class KaisenClientHandlers {

    private KaisenClientHandlers() {}

    /** Opens {@code next}, skipping the intro when one of our screens is already open. */
    private static void swap(Minecraft mc, Screen next) {
        // Single funnel every menu and nav tab goes through.
        if (!KaisenClientAuth.authorized()) return;
        // The flag is set only when the current screen is a KaisenScreen. Opening from gameplay or
        // another screen leaves the flag untouched.
        if (mc.f_91080_ instanceof KaisenScreen) KaisenScreen.SKIP_INTRO = true;
        // Runs before the new screen is handed over, so it is sized at the capped scale.
        KaisenScreen.capScale();
        mc.m_91152_(next);
    }

    public static void openProfile(ProfilePayload p) {
        Minecraft mc = Minecraft.m_91087_();
        // A profile payload arriving while ProfileScreen is open refreshes it in place. The same
        // payload arriving while GradesScreen is open builds a new ProfileScreen with SKIP_INTRO
        // set.
        if (mc.f_91080_ instanceof ProfileScreen s) s.updateData(p);
        else swap(mc, new ProfileScreen(p));
    }

    public static void openGrades(GradesPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof GradesScreen s) s.updateData(p);
        else swap(mc, new GradesScreen(p));
    }

    public static void openDuels(DuelPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof DuelsScreen s) s.updateData(p);
        else swap(mc, new DuelsScreen(p));
    }

    public static void openClan(ClanPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ClanScreen s) s.updateData(p);
        else swap(mc, new ClanScreen(p));
    }

    public static void openGifts(GiftPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof GiftsScreen s) s.updateData(p);
        else swap(mc, new GiftsScreen(p));
    }

    public static void openPlayers(PlayersPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof PlayersScreen s) s.updateData(p);
        else swap(mc, new PlayersScreen(p));
    }

    public static void openOptions(OptionsPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof OptionsScreen s) s.updateData(p);
        else swap(mc, new OptionsScreen(p));
    }

    public static void openDuelResult(S2CDuelResult p) {
        Minecraft mc = Minecraft.m_91087_();
        // The intro overlay is cleared and the song started before the result screen opens,
        // whatever screen was showing.
        KaisenDuelIntroOverlay.clearIntro();
        KaisenVictoryMusic.play(p.winnerSong);
        KaisenScreen.capScale();
        // Opened directly rather than through swap, so SKIP_INTRO is not set here.
        mc.m_91152_(new KaisenDuelResultScreen(p));
    }

    public static void openRules() {
        Minecraft mc = Minecraft.m_91087_();
        // The rules and guide screens carry no payload. If one is already open nothing happens, so
        // an open guide keeps its current page.
        if (!(mc.f_91080_ instanceof RulesScreen)) swap(mc, new RulesScreen());
    }

    public static void openGuide() {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof GuideScreen)) swap(mc, new GuideScreen());
    }

    public static void openMuseum(MuseumPayload p, boolean editor) {
        Minecraft mc = Minecraft.m_91087_();
        // The editor flag picks between two screen types. An editor payload arriving while the
        // plain MuseumScreen is open builds a new MuseumEditorScreen through swap instead of
        // updating the open one.
        if (editor) {
            if (mc.f_91080_ instanceof MuseumEditorScreen s) s.updateData(p);
            else swap(mc, new MuseumEditorScreen(p));
        } else {
            if (mc.f_91080_ instanceof MuseumScreen s) s.updateData(p);
            else swap(mc, new MuseumScreen(p));
        }
    }

    public static void openRolls(RollPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof RollsScreen s) s.updateData(p);
        else swap(mc, new RollsScreen(p));
    }

    public static void openMissions(MissionPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof MissionsScreen s) s.updateData(p);
        else swap(mc, new MissionsScreen(p));
    }

    public static void openShop(ShopPayload p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ShopScreen s) s.updateData(p);
        else swap(mc, new ShopScreen(p));
    }
}
