/*
 * Exercises the JR rating system end to end. Scripted kills move ratings through KaisenRatings,
 * and the profile, Rank and Find screens show the result. C2SProfileAction packets edit or look up
 * profiles. Maintenance code decays idle ratings, purges anti-farm entries and moves the strongest
 * title. Tests read and change KaisenPlayerData records straight from KaisenGradesSavedData, and
 * offline adds extra records under random UUIDs with a chosen rating and last-seen time. Screens
 * are read as text lines of the form "text @x,y", which clickText and showsProfile match with
 * regexes, and ruleTables checks the reward, penalty, anti-farm, streak and decay tables value by
 * value.
 */
package net.privomex.kaisengrades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.grades.KaisenRatings;
import net.privomex.kaisengrades.network.C2SProfileAction;
import net.privomex.kaisengrades.titles.KaisenTitleAwards;

/** Grades, profiles and the player directory: PvP rating rules, profile edits, lookups and maintenance. */
class GradesTest {
    @TempDir
    Path dir;

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000, used for lastSeen offsets.
     */
    private static final long DAY = 86_400_000L;

    private static KaisenGradesSavedData data(KaisenWorld w) {
        return KaisenGradesSavedData.get(w.launcher.server().m_129783_());
    }

    private static KaisenPlayerData rec(KaisenWorld w, String name) {
        return data(w).getOrCreate(w.launcher.player(name).m_20148_(), name);
    }

    /** An offline record, last seen the given time ago. */
    private static KaisenPlayerData offline(KaisenWorld w, int rating, long seenAgo) {
        // Each call adds a new record under a random UUID. seenAgo is subtracted from the current
        // time, so 0 means just seen.
        KaisenPlayerData p = data(w).getOrCreate(UUID.randomUUID(), "Off");
        p.rating = rating;
        p.lastSeen = System.currentTimeMillis() - seenAgo;
        return p;
    }

    /** Clicks where a drawn text starts (for tiles and rows that are not widgets), once the intro animation is over. */
    private static void clickText(KaisenWorld w, String text) {
        clickText(w, text, 2);
    }

    private static void clickText(KaisenWorld w, String text, int dy) {
        // Waits 10 ticks, finds the first line reading text @x,y and clicks at x + 2, y + dy. For
        // bob @40,60 with the default dy of 2, the click lands at 42, 62. Pattern.quote keeps
        // characters such as > literal.
        w.run("tick 10");
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(text) + " @(\\d+),(\\d+)$").matcher(w.screen());
        assertTrue(m.find(), text);
        w.run("click " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + dy));
    }

    /** The profile screen shows NAME's header (name above grade). */
    private static boolean showsProfile(KaisenWorld w, String name) {
        String s = w.screen();
        // The name line must be directly followed by a line starting with grade, so the name
        // appearing elsewhere on screen does not count.
        return s.startsWith("screen: profilescreen") && Pattern.compile("\\n" + name + " @\\d+,\\d+\\ngrade").matcher(s).find();
    }

    private static boolean told(KaisenWorld w, String name, String text) {
        // True if any chat message the player received contains the text.
        return w.launcher.player(name).messages.stream().anyMatch(m -> m.contains(text));
    }

    @Test
    void pvpKillsMoveRatingsEverywhere() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "as Ann", "kill Bob", "kill Bob", "kill Bob", "as Bob", "kill Ann", "as Ann");
            // 40 + 40x0.5 + 40x0.25 + streak 3 bonus 25 = 95, then -25; Bob never goes below 0, then +40.
            assertEquals(70, rec(w, "Ann").rating);
            assertEquals(40, rec(w, "Bob").rating);
            // The second kill pays 40 × 0.5 = 20.
            assertTrue(told(w, "Ann", "+20 JR for killing Bob"));
            w.run("key");
            String s = w.screen();
            // Ann has 3 kills to 1 death. Peak 95 is her rating before Bob's kill took 25.
            assertTrue(s.contains("k/d 3.00") && s.contains("3 / 1   streak 3") && s.contains("peak 95"), s);
            w.run("click Rank");
            assertTrue(w.screen().contains("70 @") && w.screen().contains("rank: #1"));
            w.run("click Find");
            s = w.screen();
            assertTrue(s.contains("70 jr") && s.contains("40 jr"), s);
            clickText(w, "bob");
            s = w.screen();
            // Bob's 1 kill over 3 deaths gives 0.33, and his 40 puts him second of the two.
            assertTrue(s.contains("k/d 0.33") && s.contains("1 / 3   streak 1") && s.contains("ranked #2 of 2"), s);
            // after a restart the record and the anti-farm window are still there: a 4th kill of Bob earns x0.0
            w.run("restart", "join Ann", "join Bob", "as Ann", "kill Bob");
            assertEquals(List.of(70, 4), List.of(rec(w, "Ann").rating, rec(w, "Ann").kills));
        }
    }

    @Test
    void gradeFollowsMinimumsAndTopN() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "as Ann");
            // Starting at 290, Ann's kill of Bob lifts her into grade 3.
            rec(w, "Ann").rating = 290;
            w.run("kill Bob", "key", "click Rank");
            assertTrue(w.screen().contains("grade 3 @"));
            rec(w, "Ann").rating = 30_000;
            rec(w, "Bob").rating = 31_000;
            // Find then Rank reopens the page so it reflects the new ratings.
            w.run("click Find", "click Rank");
            assertTrue(w.screen().contains("special grade iii @"));
            // Special grade III is limited to the top 1 active player, so Ann, at #2 behind Bob's
            // 31,000, is only a candidate.
            w.run("config specialGradeIIITopActivePlayers 1", "click Find", "click Rank");
            String s = w.screen();
            assertTrue(s.contains("special grade candidate @") && s.contains("reach the top 1 active players (now #2)"), s);
        }
    }

    @Test
    void ownerEditsProfileOthersCannot() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "as Ann");
            KaisenPlayerData ann = rec(w, "Ann");
            ann.titles.put("t1", new KaisenPlayerData.Title("First", 0xFFFFFF, ""));
            ann.titles.put("t2", new KaisenPlayerData.Title("Second", 0xFFFFFF, ""));
            ann.effects.put("ring", "");
            ann.cardBgs.add("aurum");
            ann.songs.add("hollowpurple");
            // Two Select clicks pick t1 and then t2, and Unselect clears the choice to empty.
            w.run("key", "click Titles", "click Select");
            assertEquals("t1", ann.selectedTitle);
            w.run("click Select");
            assertEquals("t2", ann.selectedTitle);
            w.run("click Unselect");
            assertEquals("", ann.selectedTitle);
            w.run("click Effects", "click Equip");
            assertEquals("ring", ann.equippedEffect);
            w.run("click Unequip");
            assertEquals("", ann.equippedEffect);
            w.run("click Backgrounds");
            // Background tiles are clicked 10 pixels above their label.
            clickText(w, "aurum", -10);
            assertEquals("aurum", ann.selectedCardBg);
            clickText(w, "none");
            assertEquals("", ann.selectedCardBg);
            w.run("click Songs");
            clickText(w, "hollow purple");
            assertEquals("hollowpurple", ann.selectedSong);
            // The selected song is drawn with a > prefix, and clicking it again clears the choice.
            clickText(w, "> hollow purple");
            assertEquals("", ann.selectedSong);
            UUID id = ann.uuid;
            // None of these four ids is unlocked for Ann, so each is refused with a not unlocked
            // message and every field stays empty.
            w.send("Ann", new C2SProfileAction(id, C2SProfileAction.Type.SELECT_TITLE, "t3"));
            w.send("Ann", new C2SProfileAction(id, C2SProfileAction.Type.EQUIP_EFFECT, "halo"));
            w.send("Ann", new C2SProfileAction(id, C2SProfileAction.Type.SET_BG, "ember"));
            w.send("Ann", new C2SProfileAction(id, C2SProfileAction.Type.SET_SONG, "aizo"));
            assertEquals(List.of("", "", "", ""), List.of(ann.selectedTitle, ann.equippedEffect, ann.selectedCardBg, ann.selectedSong));
            assertEquals(4, w.launcher.player("Ann").messages.stream().filter(m -> m.contains("not unlocked")).count());

            w.run("as Bob", "key", "click Find");
            clickText(w, "ann");
            w.run("click Titles");
            String s = w.screen();
            // Bob can view Ann's titles but gets no select control, and his packet for her profile
            // is refused.
            assertTrue(s.contains("first") && !s.contains("[select]"), s);
            w.send("Bob", new C2SProfileAction(id, C2SProfileAction.Type.SELECT_TITLE, "t1"));
            assertEquals("", ann.selectedTitle);
            assertTrue(told(w, "Bob", "only edit your own profile"));
        }
    }

    @Test
    void songPreviewPlaysUntilTheMenuCloses() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "key", "click Songs");
            // The preview sound plays until Close, after which the screen no longer lists it.
            clickText(w, "preview");
            assertTrue(w.screen().contains("victory.hollowpurple"));
            w.run("click Close");
            assertFalse(w.screen().contains("victory.hollowpurple"));
        }
    }

    @Test
    void playersOpenFromFindRankAndLookup() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Bob leaves first, so Find and LOOKUP are shown to reach an offline player.
            w.run("join Ann", "join Bob", "leave Bob", "as Ann", "key", "click Find");
            clickText(w, "bob");
            assertTrue(showsProfile(w, "bob"));
            w.run("click Rank", "click Leaderboard");
            clickText(w, "ann");
            assertTrue(showsProfile(w, "ann"));
            UUID ann = rec(w, "Ann").uuid;
            // LOOKUP finds bob by a lowercase name and opens his profile. An unknown name gets a
            // chat reply instead.
            w.send("Ann", new C2SProfileAction(ann, C2SProfileAction.Type.LOOKUP, "bob"));
            assertTrue(showsProfile(w, "bob"));
            w.send("Ann", new C2SProfileAction(ann, C2SProfileAction.Type.LOOKUP, "Zed"));
            assertTrue(told(w, "Ann", "No player named Zed."));
        }
    }

    @Test
    void maintenanceDecaysPurgesAndMovesTheStrongest() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob");
            KaisenGradesSavedData data = data(w);
            // Both were last seen 30 days ago. The floor of 17,550 stops low's decay 50 below its
            // start.
            KaisenPlayerData off = offline(w, 25_100, 30 * DAY), low = offline(w, 17_600, 30 * DAY);
            w.run("config decayFloorRating 17550");
            w.run("tick 6000"); // the maintenance pass runs once every 6000 ticks
            // 25,100 − 250 − 150 = 24,700, and calling applyDecayIfNeeded again right after leaves
            // it there.
            assertEquals(25_100 - 250 - 150, off.rating);
            assertEquals(17_550, low.rating);
            data.applyDecayIfNeeded(off);
            assertEquals(24_700, off.rating);

            KaisenPlayerData ann = rec(w, "Ann"), bob = rec(w, "Bob");
            // A kill time stamped 31 minutes ago is old enough for the purge to remove the pair's
            // entry.
            data.antiFarm.put(List.of(ann.uuid, bob.uuid), new ArrayList<>(List.of(System.currentTimeMillis() - 31 * 60_000L)));
            data.purgeExpiredAntiFarmEntries();
            assertTrue(data.antiFarm.isEmpty());

            // The offline records are zeroed so only Ann and Bob compete for the strongest title.
            off.rating = low.rating = 0;
            ann.rating = 100;
            KaisenTitleAwards.reconcileStrongest(w.launcher.server().m_129783_());
            assertTrue(ann.titles.containsKey("strongest"));
            // Ann wears the title when Bob passes her at 200, so losing it also clears her
            // selection.
            ann.selectedTitle = "strongest";
            bob.rating = 200;
            KaisenTitleAwards.reconcileStrongest(w.launcher.server().m_129783_());
            assertTrue(bob.titles.containsKey("strongest"));
            assertFalse(ann.titles.containsKey("strongest"));
            assertEquals("", ann.selectedTitle);
        }
    }

    @Test
    void ruleTables() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann");
            MinecraftServer s = w.launcher.server();
            // grade gap tiers: {killer grade, victim grade, reward}
            int[][] gaps = {{0, 4, 175}, {0, 3, 175}, {0, 2, 110}, {0, 1, 65}, {0, 0, 40}, {1, 0, 18}, {2, 0, 7}, {3, 0, 3}, {4, 0, 3}};
            for (int[] g : gaps) {
                KaisenPlayerData k = offline(w, KaisenGradeService.minRating(g[0]), 0), v = offline(w, KaisenGradeService.minRating(g[1]), 0);
                assertEquals(g[2], KaisenRatings.reward(s, k.uuid, v.uuid), "gap " + g[0] + ">" + g[1]);
            }
            // penalty tiers: {killer grade, victim grade, penalty}
            int[][] penalties = {{2, 0, 10}, {1, 1, 25}, {1, 2, 50}, {1, 3, 75}, {0, 4, 75}};
            for (int[] g : penalties) {
                KaisenPlayerData k = offline(w, KaisenGradeService.minRating(g[0]), 0), v = offline(w, KaisenGradeService.minRating(g[1]), 0);
                assertEquals(g[2], KaisenRatings.penalty(s, k.uuid, v.uuid), "penalty " + g[0] + ">" + g[1]);
            }
            // anti-farm steps: the same pair within the window
            KaisenPlayerData k = offline(w, 0, 0), v = offline(w, 0, 0);
            int[] steps = {40, 20, 10, 0, 0};
            for (int step : steps) assertEquals(step, KaisenRatings.reward(s, k.uuid, v.uuid));
            // streak steps
            for (int n = 1; n <= 21; n++) {
                int bonus = switch (n) { case 3 -> 25; case 5 -> 50; case 10 -> 100; case 15 -> 150; case 20 -> 250; default -> 0; };
                assertEquals(bonus, KaisenRatings.streakBonus(n), "streak " + n);
            }
            // decay bands: {grade, grace days, weekly decay}; one full week past grace, and one day short of it
            int[][] bands = {{5, 14, 150}, {6, 10, 250}, {7, 7, 400}, {8, 7, 650}, {9, 7, 1000}};
            for (int[] b : bands) {
                // 2000 above the grade minimum keeps the rating inside its band. due is 7 days and
                // one minute past grace, e.g. 21 days and a minute for grade 5, and loses one
                // week's 150. early is one day short and keeps its rating.
                int r = KaisenGradeService.minRating(b[0]) + 2000;
                KaisenPlayerData due = offline(w, r, (b[1] + 7) * DAY + 60_000), early = offline(w, r, (b[1] + 6) * DAY);
                data(w).applyDecayIfNeeded(due);
                data(w).applyDecayIfNeeded(early);
                assertEquals(r - b[2], due.rating, "band " + b[0]);
                assertEquals(r, early.rating, "band " + b[0]);
            }
            // Unlike the bands above, a 10,000 record unseen for 365 days keeps its rating.
            KaisenPlayerData grade1 = offline(w, 10_000, 365 * DAY);
            data(w).applyDecayIfNeeded(grade1);
            assertEquals(10_000, grade1.rating);
        }
    }
}
