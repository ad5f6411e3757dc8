/*
 * Drives whole duels through a KaisenWorld harness. Tests type scripted commands with run and send
 * duel packets with act. They read results from three places: the rendered screen text, the
 * DuelPayload that KaisenDuelService.build makes for a player, and the saved KaisenPlayerData
 * records. Each test opens its own world in the JUnit temporary directory and closes it through
 * try-with-resources. Ratings are set straight on the saved records before a fight, so the gains
 * and losses checked afterwards are known numbers. Config commands that zero the intro and
 * countdown let a duel start without waiting.
 */
package net.privomex.kaisengrades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.privomex.kaisengrades.network.C2SDuelAction.Type.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.privomex.kaisengrades.duel.KaisenDuelService;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.museum.KaisenMuseumData;
import net.privomex.kaisengrades.network.C2SDuelAction;
import net.privomex.kaisengrades.network.DuelPayload;

/** Duels from challenge to result, the queue, and tournaments. */
class DuelsTest {
    /**
     * JUnit gives each test method its own temporary directory, so no world state carries from one
     * test to the next.
     */
    @TempDir
    Path dir;

    private static UUID id(KaisenWorld w, String name) {
        return w.launcher.player(name).m_20148_();
    }

    private static KaisenPlayerData data(KaisenWorld w, String name) {
        return KaisenGradesSavedData.get(w.launcher.server().m_129783_()).get(id(w, name));
    }

    /**
     * A null target becomes new UUID(0, 0). Every call here that passes null uses an action that
     * names no other player, such as ACCEPT, FORFEIT, JOIN_QUEUE or the tournament actions.
     */
    private static void act(KaisenWorld w, String name, C2SDuelAction.Type type, String target) {
        w.send(name, new C2SDuelAction(type, target == null ? new UUID(0, 0) : id(w, target)));
    }

    private static DuelPayload menu(KaisenWorld w, String name) {
        return KaisenDuelService.build(w.launcher.player(name));
    }

    /**
     * Starts a duel in two packets: a challenges b, then b accepts. The caller then ticks, kills
     * or forfeits to finish it.
     */
    private static void duel(KaisenWorld w, String a, String b) {
        act(w, a, CHALLENGE, b);
        act(w, b, ACCEPT, null);
    }

    @Test
    void challengeAcceptAndKnockout() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann op", "join Bob");
            // Both start at 100, so the winner's +60 and the loser's -25 match the equal-rating
            // row of the table at the end of the file.
            data(w, "Ann").rating = 100;
            data(w, "Bob").rating = 100;
            // Ann reaches the Players list and clicks at 475 98, which leaves Bob holding a
            // challenge once the view switches to him.
            w.run("as Ann", "key", "click Duel", "click Players", "click 475 98", "as Bob");
            assertTrue(w.screen().contains("duel challenge"));
            w.run("key", "click Duel", "click Accept");
            String s = w.screen();
            assertTrue(s.startsWith("screen: none") && s.contains("bob @") && s.contains("vs @"), s);
            // No config zeroes the intro or countdown here, and Bob's hit on Ann at this point is
            // reported as canceled.
            assertTrue(w.run("hit Ann").contains("canceled"));
            w.run("tick 200");
            assertTrue(w.screen().contains("9:5"));
            w.run("as Ann");
            // The kill command reports that Bob did not die; the blow ends the duel in Ann's
            // victory instead.
            assertTrue(w.run("kill Bob").contains("did not die"));
            s = w.screen();
            // Ann goes from 100 to 160, which the Rank page shows later, and Bob from 100 to 75.
            // The 9:5 text seen earlier is gone from Bob's result screen.
            assertTrue(s.contains("victory") && s.contains("+60 jr"), s);
            w.run("as Bob");
            s = w.screen();
            assertTrue(s.contains("defeat") && s.contains("-25 jr") && !s.contains("9:5"), s);
            w.run("as Ann", "click Continue", "key");
            assertTrue(w.screen().contains("1w  0l  0d"));
            w.run("click Duel");
            // The duel rating shows only the 60 won in duels, apart from the overall 160 on the
            // Rank page.
            assertTrue(w.screen().contains("duel rating 60"));
            w.run("click Top");
            assertTrue(w.screen().contains("60 jr"));
            w.run("click Rank");
            assertTrue(w.screen().contains("160"));
            assertEquals(75, data(w, "Bob").rating);
        }
    }

    @Test
    void forfeitThenTimeLimitDraw() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // No intro or countdown and a 30-second limit, which is 600 ticks at 20 ticks a
            // second.
            w.run("join Ann", "join Bob", "config introSeconds 0", "config countdownSeconds 0", "config durationSeconds 30");
            duel(w, "Ann", "Bob");
            w.run("as Bob", "tick", "key", "click Duel", "click Forfeit");
            assertTrue(w.screen().contains("defeat"));
            w.run("as Ann");
            assertTrue(w.screen().contains("victory") && w.screen().contains("opponent forfeited"));
            assertEquals(1, menu(w, "Bob").forfeits);
            // Ratings after the forfeit are kept so the draw can be checked as changing neither.
            int ann = data(w, "Ann").rating, bob = data(w, "Bob").rating;
            duel(w, "Ann", "Bob");
            // 601 ticks pass the 600-tick limit by one, so the second duel ends as a draw with no
            // rating change.
            w.run("tick 601");
            String s = w.screen();
            assertTrue(s.contains("draw") && s.contains("no jr change"), s);
            assertEquals(ann, data(w, "Ann").rating);
            assertEquals(bob, data(w, "Bob").rating);
            assertEquals(1, menu(w, "Bob").draws);
        }
    }

    @Test
    void declineCancelExpireAndBusyRefusal() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // A 5-second expiry equals 100 ticks, which the later tick 100 reaches.
            w.run("join Ann", "join Bob", "join Cat", "config challengeExpirySeconds 5");
            act(w, "Ann", CHALLENGE, "Bob");
            w.run("as Bob", "key", "click Duel", "click Decline", "as Ann");
            assertTrue(w.screen().contains("challenge declined"));
            act(w, "Ann", CHALLENGE, "Bob");
            // Ann withdraws her own outgoing challenge from the Duel menu, and Bob is told.
            w.run("key", "click Duel", "click Cancel Challenge", "as Bob");
            assertTrue(w.screen().contains("challenge withdrawn"));
            act(w, "Ann", CHALLENGE, "Bob");
            assertTrue(menu(w, "Bob").hasIncoming);
            w.run("tick 100");
            assertTrue(w.screen().contains("challenge expired"));
            assertFalse(menu(w, "Bob").hasIncoming);
            duel(w, "Ann", "Bob");
            // Ann is busy against Bob, so Cat's challenge is refused and leaves Cat with no
            // outgoing challenge.
            act(w, "Cat", CHALLENGE, "Ann");
            w.run("as Cat");
            assertTrue(w.screen().contains("ann is already in a duel"));
            assertFalse(menu(w, "Cat").hasOutgoing);
        }
    }

    @Test
    void queuePairsTheFirstTwo() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Cat joins the queue and leaves again, so it is empty before Ann and Bob become the
            // first two in line.
            w.run("join Ann", "join Bob", "join Cat", "as Cat", "key", "click Duel", "click Join Queue", "click Leave Queue");
            assertEquals(0, menu(w, "Cat").queueSize);
            w.run("as Ann", "key", "click Duel", "click Join Queue");
            assertTrue(w.screen().contains("position 1 of 1"));
            w.run("as Bob", "key", "click Duel", "click Join Queue");
            // Bob's join pairs him with Ann at once, so his screen already shows the duel's vs
            // line.
            assertTrue(w.screen().contains("vs @"));
            assertTrue(menu(w, "Ann").inDuel && menu(w, "Ann").duelOpponent.equals("Bob"));
        }
    }

    @Test
    void tournamentWithByeToChampion() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Ann is op, so she may run /tournamentadmin. Three entrants leave one player without
            // an opponent in round 1.
            w.run("join Ann op", "join Bob", "join Cat", "config introSeconds 0", "config countdownSeconds 0",
                    "as Ann", "cmd tournamentadmin create Spring Cup");
            for (String p : List.of("Ann", "Bob", "Cat")) w.run("as " + p, "key", "click Duel", "click Tourney", "click Join");
            w.run("as Ann", "click Start");
            // The one player not in a duel after the start holds the bye and can look at the
            // bracket.
            String idle = List.of("Ann", "Bob", "Cat").stream().filter(p -> !menu(w, p).inDuel).findFirst().orElseThrow();
            w.run("as " + idle, "click Close", "key", "click Duel", "click Tourney");
            String s = w.screen();
            assertTrue(s.contains("bye") && s.contains("live") && s.contains("round 1"), s);
            // Two kills end the cup, one per round. Each pass ticks, finds whoever is dueling and
            // kills that player's opponent.
            for (int round = 0; round < 2; round++) {
                String fighter = List.of("Ann", "Bob", "Cat").stream().filter(p -> menu(w, p).inDuel).findFirst().orElseThrow();
                w.run("tick", "as " + fighter, "kill " + menu(w, fighter).duelOpponent);
            }
            // The first past tournament names the champion, and the win puts exactly one trophy in
            // the museum.
            String champ = menu(w, "Ann").pastTournaments.get(0).champion;
            assertEquals(1, KaisenMuseumData.get(w.launcher.server()).trophies().size());
            w.run("as " + champ);
            assertTrue(w.screen().contains("tournament champion"));
            w.run("as Ann", "press escape", "key", "click Duel", "click Tourney", "click Past");
            assertTrue(w.screen().contains("champion: " + champ.toLowerCase()));
            // A second cup is created and then cancelled from the Tourney menu, and Past lists it
            // as cancelled.
            w.run("cmd tournamentadmin create Autumn Cup", "click Close", "key", "click Duel", "click Tourney", "click Cancel", "click Past");
            assertTrue(w.screen().contains("cancelled"));
        }
    }

    @Test
    void restartLeavesTheMatchToBeMended() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Packets drive this tournament directly, without menus. The two entrants are in a
            // duel as soon as it starts.
            w.run("join Ann op", "join Bob", "as Ann", "cmd tournamentadmin create Cup");
            for (String p : List.of("Ann", "Bob")) act(w, p, TOURNEY_JOIN, null);
            act(w, "Ann", TOURNEY_START, null);
            assertTrue(menu(w, "Ann").inDuel);
            // The restart leaves no past tournament and no live duel. After 6000 ticks both
            // players are dueling again.
            w.run("restart", "join Ann", "join Bob");
            assertTrue(menu(w, "Ann").pastTournaments.isEmpty() && !menu(w, "Ann").inDuel, "a restart decides nothing");
            w.run("tick 6000");
            assertTrue(menu(w, "Ann").inDuel && menu(w, "Bob").inDuel);
        }
    }

    @Test
    void winnersSongPlaysOnBothResultScreens() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "config introSeconds 0", "config countdownSeconds 0");
            // Ann owns and selects the song, so her win plays it on both the winner's and the
            // loser's result screens.
            data(w, "Ann").songs.add("hollowpurple");
            data(w, "Ann").selectedSong = "hollowpurple";
            duel(w, "Ann", "Bob");
            w.run("as Ann", "tick", "kill Bob");
            for (String p : List.of("Ann", "Bob")) {
                w.run("as " + p, "tick 20");
                String s = w.screen();
                assertTrue(s.contains("now playing") && s.contains("hollow purple") && s.contains("kaisengrades:victory.hollowpurple"), s);
            }
        }
    }

    @Test
    void bracketDrawsSlotsAndRatingRules() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Five entrants give three bracket matches, exactly one of them a bye.
            List<String> five = List.of("Ann", "Bob", "Cat", "Dan", "Eve");
            for (String p : five) w.run("join " + p + (p.equals("Ann") ? " op" : ""));
            w.run("config introSeconds 0", "config countdownSeconds 0", "config durationSeconds 30", "as Ann",
                    "cmd tournamentadmin create Draws");
            for (String p : five) act(w, p, TOURNEY_JOIN, null);
            act(w, "Ann", TOURNEY_START, null);
            DuelPayload m = menu(w, "Ann");
            assertEquals(3, m.tournMatches.size());
            assertEquals(1, m.tournMatches.stream().filter(t -> t.second.equals("bye")).count());
            // The third match holds the bye, so its first slot is the player who gets it.
            String bye = m.tournMatches.get(2).first;
            // The 30-second limit runs out on both real matches, and the bye holder is recorded as
            // champion.
            w.run("tick 601");
            assertEquals(bye, menu(w, "Ann").pastTournaments.get(0).champion);

            // With one arena, Ann and Bob fill it. Cat and Dan wait in the queue with no idle
            // arena until Bob's forfeit frees it.
            w.run("config instancesDefault 1");
            duel(w, "Ann", "Bob");
            act(w, "Cat", JOIN_QUEUE, null);
            act(w, "Dan", JOIN_QUEUE, null);
            assertFalse(menu(w, "Cat").inDuel);
            assertEquals(0, menu(w, "Cat").arenaIdle);
            act(w, "Bob", FORFEIT, null);
            assertTrue(menu(w, "Cat").inDuel);

            // Dan forfeits to end the queued match before the rating table runs.
            act(w, "Dan", FORFEIT, null);
            // Each row is {Dan's rating, Eve's rating, Dan's gain, Eve's change, clear anti-farm}.
            // For example, 100 vs 1000 ends at 265 and 925. The last row repeats the pairing
            // without clearing, so the win pays 30 instead of 60.
            int[][] cases = {{100, 100, 60, -25, 1}, {100, 400, 98, -50, 1}, {100, 1000, 165, -75, 1}, {400, 100, 27, -10, 1},
                    {100, 100, 60, -25, 1}, {100, 100, 30, -25, 0}};
            for (int[] c : cases) {
                // Clearing the saved anti-farm map makes the win count as the pair's first.
                if (c[4] == 1) KaisenGradesSavedData.get(w.launcher.server().m_129783_()).antiFarm.clear();
                data(w, "Dan").rating = c[0];
                data(w, "Eve").rating = c[1];
                duel(w, "Dan", "Eve");
                act(w, "Eve", FORFEIT, null);
                assertEquals(c[0] + c[2], data(w, "Dan").rating, "winner " + c[0] + " vs " + c[1]);
                assertEquals(c[1] + c[3], data(w, "Eve").rating);
            }
        }
    }
}
