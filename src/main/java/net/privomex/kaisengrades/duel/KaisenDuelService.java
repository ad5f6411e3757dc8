/*
 * Runs one-on-one duels in server memory: pending challenges, a first-come queue and live duels
 * sit in three static lists, and only finished results reach KaisenDuelSavedData and the players'
 * ratings. A duel starts through start, either when a challenge is accepted or when the first two
 * queued players are paired. start also takes both players out of the queue and their challenges
 * and sends each an intro. onServerTick moves a duel from intro and countdown into fighting and
 * ends it as a draw at the time limit, while a knockout or a logout ends it early. end changes
 * ratings and records, sends results and hands tournament matches back to the tournament manager.
 */
package net.privomex.kaisengrades.duel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.grades.KaisenGradesConfig;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.grades.KaisenRatings;
import net.privomex.kaisengrades.network.C2SDuelAction;
import net.privomex.kaisengrades.network.DuelCard;
import net.privomex.kaisengrades.network.DuelPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2CDuelIntro;
import net.privomex.kaisengrades.network.S2CDuelResult;
import net.privomex.kaisengrades.network.S2CDuelTimer;
import net.privomex.kaisengrades.network.S2COpenDuels;
import net.privomex.kaisengrades.network.S2CToast;
import net.privomex.kaisengrades.profiles.KaisenProfileService;
import net.privomex.kaisengrades.rolls.KaisenRollService;
import net.privomex.kaisengrades.tournament.KaisenTournamentManager;
import net.privomex.kaisengrades.victory.KaisenVictorySongs;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Challenges, the queue and duels fought in place (intro, timed fight, result), and the Duels menu. */
@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenDuelService {
    private KaisenDuelService() {}

    /** Toast colours of the client palette. */
    public static final int GOLD = 0xFFE7CE8C, GREEN = 0xFF93C98E, RED = 0xFFD38B8B;

    /** Duel rating first, then wins, fewer losses, name. */
    private static final Comparator<KaisenDuelSavedData.DuelRecord> LEADERBOARD = Comparator
            .comparingInt((KaisenDuelSavedData.DuelRecord r) -> -r.ratingFromDuels).thenComparingInt(r -> -r.wins)
            .thenComparingInt(r -> r.losses).thenComparing(r -> r.name, String.CASE_INSENSITIVE_ORDER);

    /** A pending challenge, made at server tick {@code tick}. */
    private record Challenge(UUID from, UUID to, int tick) {}

    /** A live duel; {@code match} is its tournament match or null. */
    private static final class Duel {
        final UUID a, b;
        /**
         * Kept as an opaque Object and handed back to KaisenTournamentManager.onDuelEnded; null
         * marks an ordinary duel.
         */
        final Object match;
        /**
         * Set at start and reset when fighting begins, so elapsed time is always measured within
         * the current phase.
         */
        int tick;
        boolean fighting;

        Duel(UUID a, UUID b, Object match, int tick) {
            this.a = a;
            this.b = b;
            this.match = match;
            this.tick = tick;
        }

        /**
         * Returns a for any id other than a, so callers pass one of the two duelists.
         */
        UUID other(UUID id) { return id.equals(a) ? b : a; }
    }

    /**
     * The checks in challenge allow at most one outgoing and one incoming challenge per player.
     */
    private static final List<Challenge> CHALLENGES = new ArrayList<>();
    /**
     * Queue order is arrival order; startWaiting pairs the first two entries.
     */
    private static final List<UUID> QUEUE = new ArrayList<>();
    /**
     * accept and startWaiting check slotFree before calling start; start itself does not.
     */
    private static final List<Duel> DUELS = new ArrayList<>();

    /** Sends the Duels menu to the player. */
    public static void open(ServerPlayer player) {
        KaisenNetwork.sendToClient(player, new S2COpenDuels(build(player)));
    }

    /** The Duels menu for a viewer. */
    public static DuelPayload build(ServerPlayer viewer) {
        MinecraftServer server = viewer.f_8924_;
        UUID me = viewer.m_20148_();
        KaisenDuelSavedData duels = KaisenDuelSavedData.get(server);
        DuelPayload p = new DuelPayload();
        p.selfName = viewer.m_36316_().getName();
        // True for players with permission level 2 or above.
        p.isOp = viewer.m_20310_(2);
        Duel d = duelOf(me);
        if (d != null) {
            p.inDuel = true;
            p.duelOpponent = name(server, d.other(me));
            p.duelPhase = d.fighting ? "FIGHTING" : "STARTING";
        }
        Challenge out = challenge(me, true), in = challenge(me, false);
        if (out != null) {
            p.hasOutgoing = true;
            p.outgoingTarget = name(server, out.to);
        }
        if (in != null) {
            p.hasIncoming = true;
            p.incomingChallenger = name(server, in.from);
            p.incomingChallengerUuid = in.from;
        }
        p.inQueue = QUEUE.contains(me);
        // indexOf returns -1 when the player is not queued, so the position is 0 then and 1-based
        // otherwise.
        p.queuePosition = QUEUE.indexOf(me) + 1;
        p.queueSize = QUEUE.size();
        for (UUID id : QUEUE) p.queue.add(new DuelPayload.QueueEntry(id, name(server, id), id.equals(me)));
        // Duels are fought where the players stand, so this is always reported as ready.
        p.arenaReady = true;
        p.arenaBusy = DUELS.size();
        // Clamped at zero: with 4 configured instances and 5 running duels, this shows 0, not -1.
        p.arenaIdle = Math.max(0, KaisenGradesConfig.DUEL_INSTANCES_DEFAULT.get() - DUELS.size());
        KaisenDuelSavedData.DuelRecord mine = duels.get(me);
        if (mine != null) {
            p.wins = mine.wins;
            p.losses = mine.losses;
            p.draws = mine.draws;
            p.forfeits = mine.forfeits;
            p.currentStreak = mine.currentStreak;
            p.bestWinStreak = mine.bestWinStreak;
            p.ratingFromDuels = mine.ratingFromDuels;
            p.hasRecord = mine.played() > 0;
            // Draws count in the divisor. Example: 7 wins, 2 losses and 1 draw give 70%.
            if (p.hasRecord) p.winRateText = Math.round(100.0 * mine.wins / mine.played()) + "%";
        }
        KaisenGradesSavedData grades = KaisenGradesSavedData.get(server.m_129783_());
        List<KaisenPlayerData> ranking = KaisenGradeService.ranking(server);
        // Online players, sorted by name ignoring case, with the viewer left out.
        for (ServerPlayer other : server.m_6846_().m_11314_().stream()
                .sorted(Comparator.comparing(o -> o.m_36316_().getName(), String.CASE_INSENSITIVE_ORDER)).toList()) {
            if (other == viewer) continue;
            UUID id = other.m_20148_();
            // getOrCreate can add a grades record for an online player who had none.
            KaisenPlayerData pd = grades.getOrCreate(id, other.m_36316_().getName());
            // indexOf gives -1 for a player missing from the ranking, so the place passed is 0 in
            // that case.
            int g = KaisenGradeService.gradeIndex(pd.rating, ranking.indexOf(pd) + 1);
            KaisenDuelSavedData.DuelRecord r = duels.get(id);
            p.players.add(new DuelPayload.PlayerEntry(id, other.m_36316_().getName(), KaisenGradeService.gradeName(g),
                    KaisenGradeService.gradeColor(g), pd.rating, r == null ? 0 : r.wins, r == null ? 0 : r.losses,
                    duelOf(id) != null, QUEUE.contains(id)));
        }
        // Only players with at least one played duel, best 100 by the LEADERBOARD order.
        List<KaisenDuelSavedData.DuelRecord> board = duels.all().stream().filter(r -> r.played() > 0).sorted(LEADERBOARD).limit(100).toList();
        for (int i = 0; i < board.size(); i++) {
            KaisenDuelSavedData.DuelRecord r = board.get(i);
            p.leaderboard.add(new DuelPayload.DuelLbEntry(i + 1, r.uuid, r.name, r.wins, r.losses, r.draws,
                    r.ratingFromDuels, r.bestWinStreak));
        }
        KaisenTournamentManager.fill(p, viewer);
        return p;
    }

    /** A Duels menu action: the actor gets the refreshed menu (or the intro/result/profile it led to); a refusal comes with a red toast. */
    public static void handleAction(ServerPlayer player, C2SDuelAction.Type type, UUID target) {
        MinecraftServer server = player.f_8924_;
        UUID me = player.m_20148_();
        // Each branch yields a refusal message, or null when the action went through.
        String refusal = switch (type) {
            case CHALLENGE -> challenge(player, target);
            case ACCEPT -> accept(player);
            case DECLINE, CANCEL -> withdraw(player, type == C2SDuelAction.Type.DECLINE);
            case FORFEIT -> {
                Duel d = duelOf(me);
                if (d == null) yield "You are not in a duel";
                // The opponent is told first, then the duel ends with the opponent as winner and
                // the forfeit flag set.
                tell(server, d.other(me), "Opponent forfeited", player.m_36316_().getName() + " gave up", GREEN);
                end(server, d, d.other(me), true);
                yield null;
            }
            case JOIN_QUEUE -> {
                if (duelOf(me) != null) yield "You are in a duel";
                // Joining the queue is refused while any challenge, outgoing or incoming, is
                // pending.
                if (challenge(me, true) != null || challenge(me, false) != null) yield "Answer or cancel your challenge first";
                if (QUEUE.contains(me)) yield "You are already in the queue";
                QUEUE.add(me);
                yield null;
            }
            case LEAVE_QUEUE -> QUEUE.remove(me) ? null : "You are not in the queue";
            case VIEW_PROFILE -> {
                KaisenProfileService.open(player, target);
                yield null;
            }
            case REFRESH -> null;
            // Any other action type goes to the tournament manager, which returns a refusal or
            // null the same way.
            default -> KaisenTournamentManager.handleAction(player, type);
        };
        if (refusal != null) S2CToast.send(player, "Can't do that", refusal, RED);
        // Because && binds tighter than ||, a refusal always reopens the menu. A successful
        // ACCEPT, FORFEIT or VIEW_PROFILE does not, because those already sent the intro, the
        // result or the profile.
        if (refusal != null || type != C2SDuelAction.Type.ACCEPT && type != C2SDuelAction.Type.FORFEIT
                && type != C2SDuelAction.Type.VIEW_PROFILE) open(player);
        // Runs after every action, so a join, a leave or a freed slot can start waiting duels at
        // once.
        startWaiting(server);
    }

    private static String challenge(ServerPlayer player, UUID target) {
        MinecraftServer server = player.f_8924_;
        UUID me = player.m_20148_();
        // Challenging yourself is refused with the same message as challenging an offline player.
        ServerPlayer t = target.equals(me) ? null : server.m_6846_().m_11259_(target);
        if (t == null) return "That player is not online";
        String who = t.m_36316_().getName();
        if (duelOf(me) != null) return "You are in a duel";
        if (challenge(me, true) != null) return "You already have a challenge out";
        if (duelOf(target) != null) return who + " is already in a duel";
        if (challenge(target, false) != null) return who + " already has a challenge to answer";
        // Records the current server tick so the challenge can expire.
        CHALLENGES.add(new Challenge(me, target, server.m_129921_()));
        S2CToast.send(t, "Duel challenge", "from " + player.m_36316_().getName() + " \u2014 open Duels to accept", GOLD);
        return null;
    }

    private static String accept(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        // The challenger must still be online; otherwise the refusal is the same as having no
        // challenge.
        Challenge c = challenge(player.m_20148_(), false);
        ServerPlayer from = c == null ? null : server.m_6846_().m_11259_(c.from);
        if (from == null) return "You have no challenge to accept";
        if (duelOf(c.from) != null || duelOf(c.to) != null) return "One of you is already in a duel";
        // The checks come before the removal, so a refused accept leaves the challenge pending.
        if (!slotFree()) return "All arenas are busy, try again soon";
        CHALLENGES.remove(c);
        S2CToast.send(from, "Challenge accepted", "by " + player.m_36316_().getName(), GREEN);
        start(server, from, player, null);
        return null;
    }

    /** DECLINE (the incoming challenge) or CANCEL (the outgoing one). */
    private static String withdraw(ServerPlayer player, boolean decline) {
        // A decline looks up the player's incoming challenge and a cancel looks up the outgoing
        // one.
        Challenge c = challenge(player.m_20148_(), !decline);
        if (c == null) return decline ? "You have no challenge to decline" : "You have no challenge to cancel";
        CHALLENGES.remove(c);
        // The other side is told: the challenger on a decline, the target on a cancel.
        tell(player.f_8924_, decline ? c.from : c.to, decline ? "Challenge declined" : "Challenge withdrawn",
                "by " + player.m_36316_().getName(), decline ? RED : GOLD);
        return null;
    }

    /** The player's outgoing (or incoming) challenge, or null. */
    private static Challenge challenge(UUID id, boolean outgoing) {
        // Returns the first match in list order.
        for (Challenge c : CHALLENGES) if (id.equals(outgoing ? c.from : c.to)) return c;
        return null;
    }

    private static Duel duelOf(UUID id) {
        for (Duel d : DUELS) if (d.a.equals(id) || d.b.equals(id)) return d;
        return null;
    }

    /** True while the player is in a live duel. */
    public static boolean inDuel(UUID id) { return duelOf(id) != null; }

    /** True while the two players fight each other in a duel. */
    public static boolean opponents(UUID a, UUID b) {
        Duel d = duelOf(a);
        return d != null && d.other(a).equals(b);
    }

    /** True while fewer than instancesDefault duels run. */
    public static boolean slotFree() { return DUELS.size() < KaisenGradesConfig.DUEL_INSTANCES_DEFAULT.get(); }

    private static String name(MinecraftServer server, UUID id) {
        // Names come from the grades data; a player with no grades record shows as an empty name.
        KaisenPlayerData d = KaisenGradesSavedData.get(server.m_129783_()).get(id);
        return d == null ? "" : d.name;
    }

    /** A toast to the player if online. */
    public static void tell(MinecraftServer server, UUID id, String title, String sub, int color) {
        // Offline players are skipped without a toast.
        ServerPlayer p = server.m_6846_().m_11259_(id);
        if (p != null) S2CToast.send(p, title, sub, color);
    }

    /** Pairs the first two queued players and starts ready tournament matches while slots are free. */
    private static void startWaiting(MinecraftServer server) {
        // Each start removes both heads from the queue, so the loop moves on; it stops when fewer
        // than two are queued or no slot is free.
        while (QUEUE.size() >= 2 && slotFree()) {
            start(server, server.m_6846_().m_11259_(QUEUE.get(0)), server.m_6846_().m_11259_(QUEUE.get(1)), null);
        }
        // Called even when no queued duel started, so tournament matches get their own chance at
        // free slots.
        KaisenTournamentManager.tryStartMatches(server);
    }

    /** Starts a duel where the two stand: leaves the queue, drops their other challenges, sends both the intro. */
    public static void start(MinecraftServer server, ServerPlayer a, ServerPlayer b, Object match) {
        UUID ia = a.m_20148_(), ib = b.m_20148_();
        QUEUE.remove(ia);
        QUEUE.remove(ib);
        List<UUID> both = List.of(ia, ib);
        // Iterates over a copy because matching challenges are removed inside the loop.
        for (Challenge c : List.copyOf(CHALLENGES)) {
            if (!both.contains(c.from) && !both.contains(c.to)) continue;
            CHALLENGES.remove(c);
            UUID other = both.contains(c.from) ? c.to : c.from;
            // Third parties whose challenge involved either duelist are told; a challenge between
            // the two duelists is dropped silently.
            if (!both.contains(other)) tell(server, other, "Challenge cancelled", "they started another duel", RED);
        }
        // onServerTick counts the intro and countdown from this tick.
        DUELS.add(new Duel(ia, ib, match, server.m_129921_()));
        for (ServerPlayer p : List.of(a, b)) {
            S2CDuelIntro intro = new S2CDuelIntro();
            intro.left = card(server, p.m_20148_(), 0);
            // Each player sees their own card on the left and the opponent's on the right.
            intro.right = card(server, (p == a ? b : a).m_20148_(), 0);
            intro.cardSeconds = KaisenGradesConfig.DUEL_INTRO_SECONDS.get();
            intro.countdownSeconds = KaisenGradesConfig.DUEL_COUNTDOWN_SECONDS.get();
            KaisenNetwork.sendToClient(p, intro);
        }
    }

    /** A duelist's card: name, grade, rating, technique and tier, card background. */
    private static DuelCard card(MinecraftServer server, UUID id, int jrDelta) {
        // getOrCreate with an empty name makes sure a card can be built even without a prior
        // grades record.
        KaisenPlayerData d = KaisenGradesSavedData.get(server.m_129783_()).getOrCreate(id, "");
        int g = KaisenGradeService.gradeIndex(server, d);
        DuelCard c = new DuelCard();
        c.uuid = id;
        c.name = d.name;
        c.grade = KaisenGradeService.gradeName(g);
        c.color = KaisenGradeService.gradeColor(g);
        c.rating = d.rating;
        c.technique = KaisenRollService.technique(server, id);
        c.tier = KaisenRollService.tier(server, id);
        // The selected background is used only if the player owns it; otherwise the card gets an
        // empty string.
        c.cardBg = d.cardBgs.contains(d.selectedCardBg) ? d.selectedCardBg : "";
        c.jrDelta = jrDelta;
        return c;
    }

    /** Ends a duel (winner null = draw): rating, records, timer cleared and result to each duelist, then the bracket. */
    private static void end(MinecraftServer server, Duel d, UUID winner, boolean forfeit) {
        // Removed first, so a later death or logout of either player no longer finds this duel and
        // cannot end it twice.
        DUELS.remove(d);
        UUID loser = winner == null ? null : d.other(winner);
        int gain = 0, loss = 0;
        if (winner != null) {
            // Both reward and penalty are computed before either rating change is applied.
            int reward = KaisenRatings.reward(server, winner, loser), penalty = KaisenRatings.penalty(server, winner, loser);
            // Example: a reward of 20 with a multiplier of 1.5 asks for 30. The value addRating
            // returns, not the requested one, is what records and results use.
            gain = KaisenRatings.addRating(server, winner,
                    (int) Math.round(reward * KaisenGradesConfig.DUEL_PERSONAL_REWARD_MULTIPLIER.get()));
            // The penalty is passed negated; its returned value is added to the loser's
            // ratingFromDuels.
            loss = KaisenRatings.addRating(server, loser, -penalty);
        }
        KaisenDuelSavedData data = KaisenDuelSavedData.get(server);
        for (UUID id : List.of(d.a, d.b)) {
            KaisenDuelSavedData.DuelRecord r = data.getOrCreate(id, name(server, id));
            // Refreshed on every result, so an existing record takes the current name from the
            // grades data.
            r.name = name(server, id);
            if (id.equals(winner)) {
                r.wins++;
                // Pre-increment: a streak of 2 becomes 3, and the best streak becomes at least 3.
                r.bestWinStreak = Math.max(r.bestWinStreak, ++r.currentStreak);
                r.ratingFromDuels += gain;
            } else {
                if (winner == null) r.draws++;
                else r.losses++;
                // A forfeit is counted on top of the loss, which is why played() leaves forfeits
                // out.
                if (forfeit && id.equals(loser)) r.forfeits++;
                // A draw also resets the streak.
                r.currentStreak = 0;
                r.ratingFromDuels += loss;
            }
        }
        // Marked dirty once, after both records changed.
        data.m_77762_();
        KaisenPlayerData w = winner == null ? null : KaisenGradesSavedData.get(server.m_129783_()).get(winner);
        // A song plays only when there is a winner who owns their selected song; otherwise the key
        // is empty.
        String song = w == null || !w.songs.contains(w.selectedSong) ? "" : KaisenVictorySongs.soundKey(w.selectedSong);
        for (UUID id : List.of(d.a, d.b)) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue;
            net.privomex.kaisengrades.missions.KaisenMissionService.onDuel(p, id.equals(winner));
            S2CDuelResult res = new S2CDuelResult();
            // In a draw, each viewer's own card is placed in the winner slot and the opponent's in
            // the loser slot, both with a delta of 0.
            UUID first = winner == null ? id : winner;
            res.winner = card(server, first, first.equals(winner) ? gain : 0);
            res.loser = card(server, d.other(first), winner == null ? 0 : loss);
            res.draw = winner == null;
            // 0 means the viewer won, 1 that the viewer lost, 2 a draw.
            res.viewerOutcome = winner == null ? 2 : id.equals(winner) ? 0 : 1;
            res.winnerSong = song;
            // The timer is cleared with 0 before the result arrives.
            KaisenNetwork.sendToClient(p, new S2CDuelTimer(0));
            KaisenNetwork.sendToClient(p, res);
        }
        // The tournament is told last, after records and results are sent.
        if (d.match != null) KaisenTournamentManager.onDuelEnded(server, d.match, winner);
    }

    /** Counts the phases: intro and countdown, then the fight up to its time limit (a draw); expires challenges. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        int now = server.m_129921_();
        // Iterates over a copy because end removes duels from the list.
        for (Duel d : List.copyOf(DUELS)) {
            int elapsed = now - d.tick;
            // Phases are counted at 20 ticks per second. Example: a 3-second intro and a 5-second
            // countdown turn into fighting 160 ticks after start, and tick is then reset for the
            // fight.
            if (!d.fighting && elapsed >= 20 * (KaisenGradesConfig.DUEL_INTRO_SECONDS.get() + KaisenGradesConfig.DUEL_COUNTDOWN_SECONDS.get())) {
                d.fighting = true;
                d.tick = now;
                for (UUID id : List.of(d.a, d.b)) {
                    ServerPlayer p = server.m_6846_().m_11259_(id);
                    if (p != null) KaisenNetwork.sendToClient(p, new S2CDuelTimer(KaisenGradesConfig.DUEL_DURATION_SECONDS.get()));
                }
            } else if (d.fighting && elapsed >= 20 * KaisenGradesConfig.DUEL_DURATION_SECONDS.get()) {
                end(server, d, null, false);
            }
        }
        for (Challenge c : List.copyOf(CHALLENGES)) {
            // Example: with a 30-second expiry, a challenge is dropped 600 ticks after it was
            // made, and both sides are told if online.
            if (now - c.tick < 20 * KaisenGradesConfig.DUEL_CHALLENGE_EXPIRY_SECONDS.get()) continue;
            CHALLENGES.remove(c);
            tell(server, c.from, "Challenge expired", "to " + name(server, c.to), RED);
            tell(server, c.to, "Challenge expired", "from " + name(server, c.from), RED);
        }
        // Once every 20 ticks, waiting duels start in slots freed by draws or other endings.
        if (now % 20 == 0) startWaiting(server);
    }

    /** No damage passes between the two duelists while the intro plays. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        Duel d = duelOf(event.getEntity().m_20148_());
        // Only attacks whose source entity is the opponent are cancelled, and only before fighting
        // starts; other sources are unaffected.
        if (d != null && !d.fighting && event.getSource().m_7639_() != null
                && d.other(event.getEntity().m_20148_()).equals(event.getSource().m_7639_().m_20148_())) event.setCanceled(true);
    }

    /** Knockout: lethal damage to a fighting duelist is cancelled (before the PvP kill rule sees it), the player healed, and the other wins. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // Only player deaths are handled; other living entities die normally.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Duel d = duelOf(p.m_20148_());
        if (d == null || !d.fighting) return;
        // Cancelling keeps the player alive, and healing to max health puts them back on their
        // feet.
        event.setCanceled(true);
        p.m_21153_(p.m_21233_());
        // The other duelist wins, without the forfeit flag.
        end(p.f_8924_, d, d.other(p.m_20148_()), false);
        // The freed slot is refilled at once instead of waiting for the next whole second.
        startWaiting(p.f_8924_);
    }

    /** A stopping server decides nothing: live duels, the queue and challenges are dropped (a tournament match is mended after the restart). */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Nothing is ended or recorded; the running duels are simply forgotten.
        DUELS.clear();
        QUEUE.clear();
        CHALLENGES.clear();
    }

    /** Leaving forfeits a live duel, leaves the queue and drops the player's challenges (waiting duels start next second). */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        UUID me = p.m_20148_();
        // Queue and challenges are cleared before the duel ends.
        QUEUE.remove(me);
        CHALLENGES.removeIf(c -> c.from.equals(me) || c.to.equals(me));
        Duel d = duelOf(me);
        // The player who left forfeits, so the opponent wins.
        if (d != null) end(p.f_8924_, d, d.other(me), true);
    }
}
