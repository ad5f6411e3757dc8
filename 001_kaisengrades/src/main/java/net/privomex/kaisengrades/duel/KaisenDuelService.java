package net.privomex.kaisengrades.duel;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.grades.KaisenGradesConfig;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.network.C2SDuelAction;
import net.privomex.kaisengrades.network.DuelPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenDuels;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The Duels menu: the viewer's record, online players, the duel leaderboard and arena slots. */
public final class KaisenDuelService {
    private KaisenDuelService() {}

    /** Duel rating first, then wins, fewer losses, name. */
    private static final Comparator<KaisenDuelSavedData.DuelRecord> LEADERBOARD = Comparator
            .comparingInt((KaisenDuelSavedData.DuelRecord r) -> -r.ratingFromDuels).thenComparingInt(r -> -r.wins)
            .thenComparingInt(r -> r.losses).thenComparing(r -> r.name, String.CASE_INSENSITIVE_ORDER);

    /** Sends the Duels menu to the player. */
    public static void open(ServerPlayer player) {
        KaisenNetwork.sendToClient(player, new S2COpenDuels(build(player)));
    }

    /** The Duels menu for a viewer. */
    public static DuelPayload build(ServerPlayer viewer) {
        MinecraftServer server = viewer.f_8924_;
        KaisenDuelSavedData duels = KaisenDuelSavedData.get(server);
        DuelPayload p = new DuelPayload();
        p.selfName = viewer.m_36316_().getName();
        p.isOp = viewer.m_20310_(2);
        p.arenaReady = true;
        p.arenaIdle = KaisenGradesConfig.DUEL_INSTANCES_DEFAULT.get();
        KaisenDuelSavedData.DuelRecord me = duels.get(viewer.m_20148_());
        if (me != null) {
            p.wins = me.wins;
            p.losses = me.losses;
            p.draws = me.draws;
            p.forfeits = me.forfeits;
            p.currentStreak = me.currentStreak;
            p.bestWinStreak = me.bestWinStreak;
            p.ratingFromDuels = me.ratingFromDuels;
            p.hasRecord = me.played() > 0;
            if (p.hasRecord) p.winRateText = Math.round(100.0 * me.wins / me.played()) + "%";
        }
        KaisenGradesSavedData grades = KaisenGradesSavedData.get(server.m_129783_());
        List<KaisenPlayerData> ranking = KaisenGradeService.ranking(server);
        for (ServerPlayer other : server.m_6846_().m_11314_().stream()
                .sorted(Comparator.comparing(o -> o.m_36316_().getName(), String.CASE_INSENSITIVE_ORDER)).toList()) {
            if (other == viewer) continue;
            UUID id = other.m_20148_();
            KaisenPlayerData pd = grades.getOrCreate(id, other.m_36316_().getName());
            int g = KaisenGradeService.gradeIndex(pd.rating, ranking.indexOf(pd) + 1);
            KaisenDuelSavedData.DuelRecord r = duels.get(id);
            p.players.add(new DuelPayload.PlayerEntry(id, other.m_36316_().getName(), KaisenGradeService.gradeName(g),
                    KaisenGradeService.gradeColor(g), pd.rating, r == null ? 0 : r.wins, r == null ? 0 : r.losses, false, false));
        }
        List<KaisenDuelSavedData.DuelRecord> board = duels.all().stream().filter(r -> r.played() > 0).sorted(LEADERBOARD).limit(100).toList();
        for (int i = 0; i < board.size(); i++) {
            KaisenDuelSavedData.DuelRecord r = board.get(i);
            p.leaderboard.add(new DuelPayload.DuelLbEntry(i + 1, r.uuid, r.name, r.wins, r.losses, r.draws,
                    r.ratingFromDuels, r.bestWinStreak));
        }
        return p;
    }

    public static void handleAction(ServerPlayer player, C2SDuelAction.Type type, UUID target) {
    }
}
