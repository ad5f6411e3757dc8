/*
 * Keeps one tournament's state in world saved data, reached through get, and moves it from signups
 * through a single-elimination bracket to an archived summary. Status goes from empty to SIGNUPS
 * through the create command, to RUNNING through TOURNEY_START, and back to empty through archive.
 * Bracket matches are played as ordinary duels: tryStartMatches hands a PENDING match to the duel
 * service, onDuelEnded records the result, and advance either pairs the next round from the
 * winners or crowns the champion. fill copies the state into the Duels menu payload, and the save
 * method writes the fields in the layout load reads.
 */
package net.privomex.kaisengrades.tournament;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.privomex.kaisengrades.duel.KaisenDuelService;
import net.privomex.kaisengrades.grades.KaisenGradesConfig;
import net.privomex.kaisengrades.grades.KaisenRatings;
import net.privomex.kaisengrades.museum.KaisenMuseumData;
import net.privomex.kaisengrades.network.C2SDuelAction;
import net.privomex.kaisengrades.network.DuelPayload;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The one tournament (signups, then a single-elimination bracket of ordinary duels) and the past ones, persisted. */
@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenTournamentManager extends SavedData {

    /** One bracket match; {@code b} is null for a bye, {@code winner} null for none yet or a draw. */
    private static final class Match {
        /**
         * Only matches whose round equals the manager's current round are started by
         * tryStartMatches or counted by advance.
         */
        int round;
        /**
         * Ids are keys into players, and fill looks them up there to show names, so they must
         * belong to signed-up players.
         */
        UUID a, b, winner;
        /**
         * One of PENDING, IN_PROGRESS or COMPLETE. tryStartMatches moves a match to IN_PROGRESS,
         * onDuelEnded moves it to COMPLETE, and runMaintenance can put it back to PENDING; a bye
         * is created COMPLETE.
         */
        String status = "PENDING";
    }

    /** Empty when there is no current tournament. */
    private String name = "";
    /**
     * SIGNUPS while players may join or leave, RUNNING once the bracket exists, and empty with no
     * tournament.
     */
    private String status = "";
    /**
     * 0 before the start; set to 1 at start and raised by one each time advance pairs a new round.
     */
    private int round;
    /**
     * Holds each player's id with the profile name taken at join. Insertion order gives the
     * participant list in the menu, and the map stops changing once the tournament is running
     * because join and leave are refused then.
     */
    private final Map<UUID, String> players = new LinkedHashMap<>();
    /**
     * Every match of every round so far, appended in pairing order; only archive clears it.
     */
    private final List<Match> matches = new ArrayList<>();
    /** Newest first. */
    private final List<DuelPayload.PastTourn> past = new ArrayList<>();

    /**
     * Loads or creates the instance under the kaisen_tournaments key, so every static entry point
     * works on the same object.
     */
    public static KaisenTournamentManager get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(KaisenTournamentManager::load, KaisenTournamentManager::new, "kaisen_tournaments");
    }

    /**
     * Registers tournamentadmin create NAME. NAME is the greedy rest of the command, trimmed, and
     * a tournament opens only when none exists.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("tournamentadmin").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("create").then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "name").trim();
                    KaisenTournamentManager t = get(ctx.getSource().m_81377_());
                    // Refused while a tournament is in signups or running, so a second one can't
                    // overwrite its players or matches. The reply shows the current status in
                    // lower case, e.g. "is still signups".
                    if (!t.name.isEmpty() || name.isEmpty()) {
                        ctx.getSource().m_81352_(Component.m_237113_(name.isEmpty() ? "Give the tournament a name"
                                : "Tournament " + t.name + " is still " + t.status.toLowerCase()));
                        return 0;
                    }
                    // Caps the stored name at 64 characters; a 70-character name keeps its first
                    // 64.
                    t.name = name.length() > 64 ? name.substring(0, 64) : name;
                    t.status = "SIGNUPS";
                    t.round = 0;
                    t.m_77762_();
                    ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_("Tournament " + t.name
                            + " is open for signups: join it in Duels > Tourney"), false);
                    return 1;
                }))));
    }

    /** The tournament part of a viewer's Duels menu. */
    public static void fill(DuelPayload p, ServerPlayer viewer) {
        KaisenTournamentManager t = get(viewer.f_8924_);
        // Past tournaments are sent even when none is current, so the menu can show the history
        // alone.
        t.past.forEach(p.pastTournaments::add);
        if (t.name.isEmpty()) return;
        p.hasTournament = true;
        p.tournamentName = t.name;
        p.tournamentStatus = t.status;
        p.inTournament = t.players.containsKey(viewer.m_20148_());
        p.tournamentPlayers = t.players.size();
        p.tournamentRound = t.round;
        // The flag marks which participant row is the viewer's own.
        t.players.forEach((id, n) -> p.tournParticipants.add(new DuelPayload.TournParticipant(n, id.equals(viewer.m_20148_()))));
        for (Match m : t.matches) {
            // A bye shows the word bye as the second player, and a match with no winner sends an
            // empty winner name.
            p.tournMatches.add(new DuelPayload.TournMatch(m.round, t.players.get(m.a), m.b == null ? "bye" : t.players.get(m.b),
                    m.winner == null ? "" : t.players.get(m.winner), m.status));
        }
    }

    /** TOURNEY_JOIN, TOURNEY_LEAVE, TOURNEY_START and TOURNEY_CANCEL; returns the refusal or null. */
    public static String handleAction(ServerPlayer player, C2SDuelAction.Type type) {
        MinecraftServer server = player.f_8924_;
        KaisenTournamentManager t = get(server);
        UUID me = player.m_20148_();
        // Every action needs a current tournament, join included.
        if (t.name.isEmpty()) return "There is no tournament";
        boolean signups = t.status.equals("SIGNUPS");
        switch (type) {
            case TOURNEY_JOIN -> {
                if (!signups) return "Signups are closed";
                // putIfAbsent leaves an existing entry and its stored name untouched, so a repeat
                // join is reported instead of overwriting the name.
                if (t.players.putIfAbsent(me, player.m_36316_().getName()) != null) return "You already joined";
            }
            case TOURNEY_LEAVE -> {
                if (!signups) return "The tournament has started";
                if (t.players.remove(me) == null) return "You are not in it";
            }
            case TOURNEY_START -> {
                if (!player.m_20310_(2)) return "Only operators can start it";
                if (!signups) return "It has already started";
                if (t.players.size() < 2) return "It needs at least two players";
                // The bracket is built from a shuffled copy of the keys, so the players map keeps
                // its join order for the menu.
                List<UUID> order = new ArrayList<>(t.players.keySet());
                Collections.shuffle(order);
                t.status = "RUNNING";
                t.round = 1;
                // round is set to 1 before pair, which stamps that value on each first-round
                // match.
                t.pair(order);
                for (UUID id : t.players.keySet()) {
                    // Notices go to every participant except the player who issued the action.
                    if (!id.equals(me)) KaisenDuelService.tell(server, id, "Tournament started", t.name + " \u00b7 round 1", KaisenDuelService.GOLD);
                }
            }
            case TOURNEY_CANCEL -> {
                if (!player.m_20310_(2)) return "Only operators can cancel it";
                for (UUID id : t.players.keySet()) {
                    if (!id.equals(me)) KaisenDuelService.tell(server, id, "Tournament cancelled", t.name, KaisenDuelService.RED);
                }
                // Cancel is accepted both in signups and while running. archive records it with no
                // champion and clears the current state.
                t.archive("CANCELLED", "");
            }
            default -> { }
        }
        // Reached only when the action was accepted; every refusal above returns before this.
        t.m_77762_();
        return null;
    }

    /** Pairs the players in order into the current round's matches; an odd one out gets a bye. */
    private void pair(List<UUID> order) {
        // Walks the list two at a time. With five players the pairs are (1,2) and (3,4), and the
        // fifth gets a bye match that is already complete with them as winner, so it never waits
        // for a duel.
        for (int i = 0; i < order.size(); i += 2) {
            Match m = new Match();
            m.round = round;
            m.a = order.get(i);
            if (i + 1 < order.size()) {
                m.b = order.get(i + 1);
            } else {
                m.winner = m.a;
                m.status = "COMPLETE";
            }
            matches.add(m);
        }
    }

    /** Starts each pending match of the round whose players are online and idle while a duel slot is free. */
    public static void tryStartMatches(MinecraftServer server) {
        KaisenTournamentManager t = get(server);
        if (!t.status.equals("RUNNING")) return;
        for (Match m : t.matches) {
            ServerPlayer a = server.m_6846_().m_11259_(m.a), b = m.b == null ? null : server.m_6846_().m_11259_(m.b);
            // Skips a match unless it is in the current round and still pending, both players are
            // online, neither is already in a duel, and a duel slot is free. slotFree is checked
            // again for each match, after any earlier starts in the same pass.
            if (m.round != t.round || !m.status.equals("PENDING") || a == null || b == null || KaisenDuelService.inDuel(m.a)
                    || KaisenDuelService.inDuel(m.b) || !KaisenDuelService.slotFree()) continue;
            // The status changes before the duel starts, so a later pass won't pick the same match
            // again.
            m.status = "IN_PROGRESS";
            t.m_77762_();
            // The Match object goes to the duel service; onDuelEnded accepts only an object that
            // is one of this manager's matches.
            KaisenDuelService.start(server, a, b, m);
        }
    }

    /** A match duel ended (winner null = draw, which eliminates both); a finished round moves the bracket on. */
    public static void onDuelEnded(MinecraftServer server, Object match, UUID winner) {
        KaisenTournamentManager t = get(server);
        // Ignores anything that is not one of the current matches, including a match from a
        // tournament that archive has since cleared.
        if (!(match instanceof Match m) || !t.matches.contains(m)) return;
        m.status = "COMPLETE";
        m.winner = winner;
        // advance may pair a new round, archive the tournament, or leave things waiting.
        t.advance(server);
        t.m_77762_();
    }

    /** When every match of the round is complete: the next round of winners, or the champion (none if all drew). */
    private void advance(MinecraftServer server) {
        List<UUID> winners = new ArrayList<>();
        for (Match m : matches) {
            if (m.round != round) continue;
            // Any unfinished match in the round stops here and leaves the bracket as it is; byes
            // count as finished from the start.
            if (!m.status.equals("COMPLETE")) return;
            // A draw adds nobody, so both of its players are out.
            if (m.winner != null) winners.add(m.winner);
        }
        // Example: five entrants give three round-1 matches, one of them a bye. Their three
        // winners form round 2 as a pair and a bye, and its two winners meet in round 3, whose
        // single winner becomes champion.
        if (winners.size() > 1) {
            round++;
            pair(winners);
            return;
        }
        // No winners means every match of the round drew; then there is no champion, rating bonus
        // or trophy.
        String champion = winners.isEmpty() ? "" : players.get(winners.get(0));
        if (!champion.isEmpty()) {
            UUID id = winners.get(0);
            // The message shows the value addRating returns, not the configured amount.
            int bonus = KaisenRatings.addRating(server, id, KaisenGradesConfig.TOURNAMENT_CHAMPION_RATING_BONUS.get());
            KaisenDuelService.tell(server, id, "Tournament Champion", "+" + bonus + " JR", KaisenDuelService.GOLD);
            KaisenMuseumData.get(server).addTrophy(id, champion, name);
        }
        server.m_6846_().m_240416_(Component.m_237113_("Tournament " + name + " is over: "
                + (champion.isEmpty() ? "no champion" : champion + " is the champion")), false);
        // Archiving comes last because archive empties name and players, which the steps above
        // still read.
        archive("COMPLETE", champion);
    }

    /** Moves the current tournament to the front of the past list. */
    private void archive(String how, String champion) {
        // Keeps the 20 newest: the new entry goes to index 0, and a 21st entry, the oldest, is
        // dropped.
        past.add(0, new DuelPayload.PastTourn(name, how, champion, players.size()));
        if (past.size() > 20) past.remove(20);
        name = "";
        status = "";
        round = 0;
        players.clear();
        matches.clear();
    }

    /** Mends matches left running by a restart, then starts the matches that are ready. */
    public static void runMaintenance(MinecraftServer server) {
        KaisenTournamentManager t = get(server);
        for (Match m : t.matches) {
            if (m.status.equals("IN_PROGRESS") && !KaisenDuelService.inDuel(m.a)) {
                m.status = "PENDING";
                t.m_77762_();
            }
        }
        tryStartMatches(server);
    }

    /**
     * Rebuilds the state from the tag the save method writes. Missing b or winner keys come back
     * as null, which restores byes and undecided matches.
     */
    public static KaisenTournamentManager load(CompoundTag tag) {
        KaisenTournamentManager t = new KaisenTournamentManager();
        t.name = tag.m_128461_("name");
        t.status = tag.m_128461_("status");
        t.round = tag.m_128451_("round");
        ListTag list = tag.m_128437_("players", 10);
        // Players are re-added in stored order, which keeps the join order.
        for (int i = 0; i < list.size(); i++) t.players.put(list.m_128728_(i).m_128342_("uuid"), list.m_128728_(i).m_128461_("name"));
        list = tag.m_128437_("matches", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            Match m = new Match();
            m.round = e.m_128451_("round");
            m.a = e.m_128342_("a");
            m.b = e.m_128403_("b") ? e.m_128342_("b") : null;
            m.winner = e.m_128403_("winner") ? e.m_128342_("winner") : null;
            m.status = e.m_128461_("status");
            t.matches.add(m);
        }
        list = tag.m_128437_("past", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            t.past.add(new DuelPayload.PastTourn(e.m_128461_("name"), e.m_128461_("status"), e.m_128461_("champion"), e.m_128451_("players")));
        }
        return t;
    }

    /**
     * Writes the same keys load reads; b and winner are left out when null.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("name", name);
        tag.m_128359_("status", status);
        tag.m_128405_("round", round);
        ListTag list = new ListTag();
        players.forEach((id, n) -> {
            CompoundTag e = new CompoundTag();
            e.m_128362_("uuid", id);
            e.m_128359_("name", n);
            list.add(e);
        });
        tag.m_128365_("players", list);
        ListTag ms = new ListTag();
        for (Match m : matches) {
            CompoundTag e = new CompoundTag();
            e.m_128405_("round", m.round);
            e.m_128362_("a", m.a);
            if (m.b != null) e.m_128362_("b", m.b);
            if (m.winner != null) e.m_128362_("winner", m.winner);
            e.m_128359_("status", m.status);
            ms.add(e);
        }
        tag.m_128365_("matches", ms);
        ListTag ps = new ListTag();
        for (DuelPayload.PastTourn p : past) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("name", p.name);
            e.m_128359_("status", p.status);
            e.m_128359_("champion", p.champion);
            e.m_128405_("players", p.players);
            ps.add(e);
        }
        tag.m_128365_("past", ps);
        return tag;
    }
}
