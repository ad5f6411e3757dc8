/*
 * Builds the player directory on the server for one viewer and routes the directory's button
 * actions. Ranked players come first, in ranking order, with ranks from 1. Every other stored
 * player follows, sorted by KaisenGradeService.BY_RATING, with rank 0. Each row carries the
 * player's grade name and colour, rating, and whether the server's player list finds them by UUID.
 */
package net.privomex.kaisengrades.profiles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.network.C2SPlayersAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.PlayersPayload;
import net.privomex.kaisengrades.network.S2COpenPlayers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The Players menu: every player who has joined, ranked players first. */
public final class KaisenPlayerDirectoryService {
    private KaisenPlayerDirectoryService() {}

    /** Sends the directory to the player. */
    public static void open(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        List<KaisenPlayerData> ranking = KaisenGradeService.ranking(server);
        List<KaisenPlayerData> rest = new ArrayList<>(KaisenGradesSavedData.get(server.m_129783_()).getAllPlayers());
        // removeAll matches entries by KaisenPlayerData equality, which keeps ranked players from
        // appearing a second time among the unranked ones.
        rest.removeAll(ranking);
        rest.sort(KaisenGradeService.BY_RATING);
        PlayersPayload payload = new PlayersPayload();
        // Rank is the 1-based list position, so the third ranked player gets rank 3; the unranked
        // loop below passes 0.
        for (int i = 0; i < ranking.size(); i++) payload.players.add(entry(server, ranking.get(i), i + 1));
        for (KaisenPlayerData p : rest) payload.players.add(entry(server, p, 0));
        KaisenNetwork.sendToClient(player, new S2COpenPlayers(payload));
    }

    private static PlayersPayload.Entry entry(MinecraftServer server, KaisenPlayerData p, int rank) {
        // gradeIndex takes the rank as well as the rating, so unranked rows are graded with rank
        // 0.
        int g = KaisenGradeService.gradeIndex(p.rating, rank);
        return new PlayersPayload.Entry(rank, p.uuid, p.name, KaisenGradeService.gradeName(g),
                KaisenGradeService.gradeColor(g), p.rating, server.m_6846_().m_11259_(p.uuid) != null);
    }

    /** VIEW_PROFILE opens the target's profile; REFRESH re-sends the list. */
    public static void handleAction(ServerPlayer player, C2SPlayersAction.Type type, UUID target) {
        // Any type other than VIEW_PROFILE, REFRESH included, rebuilds and re-sends the whole
        // list; target is used only for VIEW_PROFILE.
        if (type == C2SPlayersAction.Type.VIEW_PROFILE) KaisenProfileService.open(player, target);
        else open(player);
    }
}
