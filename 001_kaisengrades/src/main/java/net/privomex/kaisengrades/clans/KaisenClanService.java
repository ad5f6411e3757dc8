package net.privomex.kaisengrades.clans;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.grades.KaisenGradesConfig;
import net.privomex.kaisengrades.network.C2SClanAction;
import net.privomex.kaisengrades.network.ClanPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenClan;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;

/** The clan ladder and the Clan menu. */
public final class KaisenClanService {
    private KaisenClanService() {}

    private static final List<ForgeConfigSpec.IntValue> MINIMUMS = List.of(KaisenGradesConfig.CLAN_GRADE_3_MINIMUM,
            KaisenGradesConfig.CLAN_GRADE_2_MINIMUM, KaisenGradesConfig.CLAN_SEMI_GRADE_1_MINIMUM,
            KaisenGradesConfig.CLAN_GRADE_1_MINIMUM, KaisenGradesConfig.CLAN_SPECIAL_GRADE_CANDIDATE_MINIMUM,
            KaisenGradesConfig.CLAN_SPECIAL_GRADE_III_MINIMUM, KaisenGradesConfig.CLAN_SPECIAL_GRADE_II_MINIMUM,
            KaisenGradesConfig.CLAN_SPECIAL_GRADE_I_MINIMUM, KaisenGradesConfig.CLAN_APEX_MINIMUM);
    private static final List<ForgeConfigSpec.IntValue> TOP_N = List.of(KaisenGradesConfig.CLAN_SPECIAL_GRADE_III_TOP_ACTIVE_CLANS,
            KaisenGradesConfig.CLAN_SPECIAL_GRADE_II_TOP_ACTIVE_CLANS, KaisenGradesConfig.CLAN_SPECIAL_GRADE_I_TOP_ACTIVE_CLANS,
            KaisenGradesConfig.CLAN_APEX_TOP_ACTIVE_CLANS);
    /** Best rating first, ties by name. */
    private static final Comparator<KaisenClansSavedData.Clan> BY_RATING = Comparator
            .comparingInt((KaisenClansSavedData.Clan c) -> -c.rating).thenComparing(c -> c.name, String.CASE_INSENSITIVE_ORDER);

    /** Clan grade index by rating and 1-based rank among active clans (0 = inactive). */
    public static int gradeIndex(int rating, int rank) {
        for (int i = KaisenGradeService.APEX; i > 0; i--) {
            if (rating >= MINIMUMS.get(i - 1).get() && (i < 6 || rank > 0 && rank <= TOP_N.get(i - 6).get())) return i;
        }
        return 0;
    }

    /** Active within clanActiveDays. */
    private static boolean isActive(KaisenClansSavedData.Clan c) {
        return System.currentTimeMillis() - c.lastActive <= KaisenGradesConfig.CLAN_ACTIVE_DAYS.get() * 86_400_000L;
    }

    /** Sends the Clan menu to the player. */
    public static void open(ServerPlayer player) {
        KaisenNetwork.sendToClient(player, new S2COpenClan(build(player, "")));
    }

    /** The Clan menu for a viewer; openTab is "" or "MAIL". */
    public static ClanPayload build(ServerPlayer viewer, String openTab) {
        ClanPayload p = new ClanPayload();
        p.maxNameLen = KaisenGradesConfig.CLAN_MAX_NAME_LENGTH.get();
        p.openTab = openTab;
        int rank = 0;
        for (KaisenClansSavedData.Clan c : KaisenClansSavedData.get(viewer.f_8924_.m_129783_()).clans().stream().sorted(BY_RATING).toList()) {
            int g = gradeIndex(c.rating, isActive(c) ? ++rank : 0);
            p.allClans.add(new ClanPayload.ClanBrief(c.name, c.color, KaisenGradeService.gradeName(g), c.rating,
                    c.members.size(), c.members.containsKey(viewer.m_20148_()), "NEUTRAL"));
        }
        return p;
    }

    public static void handleAction(ServerPlayer player, C2SClanAction.Type type, String name, UUID target) {
    }
}
