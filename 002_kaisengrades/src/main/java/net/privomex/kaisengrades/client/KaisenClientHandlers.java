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

public final class KaisenClientHandlers {

    private KaisenClientHandlers() {
    }

    private static void swap(Minecraft mc, Screen next) {
        if (!KaisenClientAuth.authorized()) return;
        if (mc.f_91080_ instanceof KaisenScreen) KaisenScreen.SKIP_INTRO = true;
        KaisenScreen.capScale();
        mc.m_91152_(next);
    }

    public static void openProfile(ProfilePayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ProfileScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new ProfileScreen(payload));
        }
    }

    public static void openGrades(GradesPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof GradesScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new GradesScreen(payload));
        }
    }

    public static void openDuels(DuelPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof DuelsScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new DuelsScreen(payload));
        }
    }

    public static void openClan(ClanPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ClanScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new ClanScreen(payload));
        }
    }

    public static void openGifts(GiftPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof GiftsScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new GiftsScreen(payload));
        }
    }

    public static void openPlayers(PlayersPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof PlayersScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new PlayersScreen(payload));
        }
    }

    public static void openOptions(OptionsPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof OptionsScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new OptionsScreen(payload));
        }
    }

    public static void openDuelResult(S2CDuelResult payload) {
        Minecraft mc = Minecraft.m_91087_();
        KaisenDuelIntroOverlay.clearIntro();
        KaisenVictoryMusic.play(payload.winnerSong);
        KaisenScreen.capScale();
        mc.m_91152_(new KaisenDuelResultScreen(payload));
    }

    public static void openRules() {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof RulesScreen)) swap(mc, new RulesScreen());
    }

    public static void openGuide() {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof GuideScreen)) swap(mc, new GuideScreen());
    }

    public static void openMuseum(MuseumPayload payload, boolean editor) {
        Minecraft mc = Minecraft.m_91087_();
        if (editor) {
            if (mc.f_91080_ instanceof MuseumEditorScreen ed) {
                ed.updateData(payload);
            } else {
                swap(mc, new MuseumEditorScreen(payload));
            }
        } else {
            if (mc.f_91080_ instanceof MuseumScreen m) {
                m.updateData(payload);
            } else {
                swap(mc, new MuseumScreen(payload));
            }
        }
    }

    public static void openRolls(RollPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof RollsScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new RollsScreen(payload));
        }
    }

    public static void openMissions(MissionPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof MissionsScreen m) {
            m.updateData(payload);
        } else {
            swap(mc, new MissionsScreen(payload));
        }
    }

    public static void openShop(ShopPayload payload) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ShopScreen s) {
            s.updateData(payload);
        } else {
            swap(mc, new ShopScreen(payload));
        }
    }
}
