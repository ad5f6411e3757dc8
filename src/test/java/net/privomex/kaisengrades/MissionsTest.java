/*
 * Drives the missions, pass and shop features end to end through a KaisenWorld. Players join,
 * commands and clicks run through the launcher, and mod packets are sent as a named player and
 * decoded by the server. Assertions then read the server's missions saved data directly: the
 * per-player pass tag with its xp, coins and claimed map, and the shared daily and weekly sets,
 * level list, curve and shop list. Helpers fetch that data fresh on each call. Tests write into
 * the same tags to plant xp, claimed levels or day keys before acting.
 */
package net.privomex.kaisengrades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.privomex.kaisengrades.network.C2SMissionAction.Kind.*;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.missions.KaisenMissionsSavedData;
import net.privomex.kaisengrades.network.C2SDuelAction;
import net.privomex.kaisengrades.network.C2SMissionAction;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.C2SProfileAction;
import net.privomex.kaisengrades.network.C2SShopAction;
import net.privomex.kaisengrades.rolls.KaisenRollsSavedData;

/** Objectives, the Kaisen Pass and its rewards, mission admin, and the shop. */
class MissionsTest {
    @TempDir
    Path dir;

    /**
     * UUID of a joined player, used both to address packets and to key saved data.
     */
    private static UUID id(KaisenWorld w, String name) {
        return w.launcher.player(name).m_20148_();
    }

    private static KaisenMissionsSavedData data(KaisenWorld w) {
        return KaisenMissionsSavedData.get(w.launcher.server());
    }

    /**
     * The player's pass tag from the missions data, holding xp, coins and a claimed map; tests
     * write into it directly to set up state.
     */
    private static CompoundTag pass(KaisenWorld w, String name) {
        return data(w).player(id(w, name));
    }

    /** Today's and this week's sets, fixed instead of drawn. */
    private static void seedSets(KaisenWorld w, List<String> daily, List<String> weekly) {
        KaisenMissionsSavedData d = data(w);
        LocalDate today = LocalDate.now();
        // Stamping today's epoch day and this week's Monday as the keys marks the seeded sets as
        // current; daysWeeksAndPlaytimeRenew shows that an older key makes the next menu open
        // redraw them.
        d.dayKey = today.toEpochDay();
        // with(MONDAY) stays in the same ISO week, so on a Sunday it moves back six days rather
        // than forward one.
        d.weekKey = today.with(java.time.DayOfWeek.MONDAY).toEpochDay();
        d.daily.clear();
        d.daily.addAll(daily);
        d.weekly.clear();
        d.weekly.addAll(weekly);
    }

    /**
     * Levels are 1-based here: level 1 is entry 0 of the levels list. The entry's kind, id and
     * amount are overwritten in place, skipping the checks that ADMIN_SET_REWARD makes in
     * rewardIdsAreChecked.
     */
    private static void setLevel(KaisenWorld w, int level, String kind, String reward, int amount) {
        CompoundTag l = data(w).levels.m_128728_(level - 1);
        l.m_128359_("kind", kind);
        l.m_128359_("id", reward);
        l.m_128405_("amount", amount);
    }

    /**
     * Uses the shorter packet constructor, for actions that need only an argument and a number,
     * such as claims and curve edits.
     */
    private static void mission(KaisenWorld w, String name, C2SMissionAction.Kind kind, String arg, int number) {
        w.send(name, new C2SMissionAction(kind, arg, number, 1));
    }

    private static void shop(KaisenWorld w, String name, C2SShopAction.Kind kind, int index, int quoted, int tab) {
        w.send(name, new C2SShopAction(kind, index, quoted, tab));
    }

    /**
     * Sums stack sizes across every slot whose item's string form equals item, so split stacks
     * count together; tests pass bare names such as diamond.
     */
    private static int count(KaisenWorld w, String name, String item) {
        Inventory inv = w.launcher.player(name).m_150109_();
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_41720_().toString().equals(item)) n += inv.m_8020_(i).m_41613_();
        return n;
    }

    /**
     * Latest chat message sent to the player, or an empty string if there is none; refusals are
     * checked this way.
     */
    private static String last(KaisenWorld w, String name) {
        List<String> m = w.launcher.player(name).messages;
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }

    @Test
    void duelsAndKillsCountUpAndClaimOnce() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob");
            // Daily: duel played, duel won and pvp kill; weekly: duel won and playtime.
            seedSets(w, List.of("DUEL_PLAY", "DUEL_WIN", "PVP_KILL"), List.of("DUEL_WIN", "PLAYTIME"));
            // Two full duels, each won by Ann killing Bob, after which both players dismiss the
            // result screen.
            for (int i = 0; i < 2; i++) {
                w.send("Ann", new C2SDuelAction(C2SDuelAction.Type.CHALLENGE, id(w, "Bob")));
                w.send("Bob", new C2SDuelAction(C2SDuelAction.Type.ACCEPT, new UUID(0, 0)));
                w.run("tick 200", "as Ann", "kill Bob", "click Continue", "as Bob", "click Continue");
            }
            // Three kills outside any duel, then Ann opens the menu on the Objectives tab.
            w.run("as Ann", "kill Bob", "kill Bob", "kill Bob", "key", "click Objectives");
            String s = w.screen();
            // Two of three duels played, two of a weekly eight wins, and three of three kills.
            assertTrue(s.contains("2 / 3") && s.contains("2 / 8") && s.contains("3 / 3"), s);
            // Xp differs by side: after the two duels Ann, who won both, has 100 and Bob has 50.
            assertEquals(100, pass(w, "Ann").m_128451_("xp"));
            assertEquals(50, pass(w, "Bob").m_128451_("xp"));
            // Claiming the completed kill objective adds 50 xp and 25 coins.
            mission(w, "Ann", CLAIM_DAILY, "PVP_KILL", 0);
            assertEquals(150, pass(w, "Ann").m_128451_("xp"));
            assertEquals(25, pass(w, "Ann").m_128451_("coins"));
            w.run("click Objectives");
            assertTrue(w.screen().contains("claimed"));
            // Three refused claims: the kill goal is already claimed, duels played sits at 2 of 3,
            // and weekly wins at 2 of 8. Coins stay at 25 and the last refusal message is checked.
            mission(w, "Ann", CLAIM_DAILY, "PVP_KILL", 0);
            mission(w, "Ann", CLAIM_DAILY, "DUEL_PLAY", 0);
            mission(w, "Ann", CLAIM_WEEKLY, "DUEL_WIN", 0);
            assertEquals(25, pass(w, "Ann").m_128451_("coins"));
            assertEquals("That objective is not ready to claim.", last(w, "Ann"));
        }
    }

    @Test
    void passLevelsGrantEachRewardKind() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann");
            UUID ann = id(w, "Ann");
            setLevel(w, 1, "COINS", "", 100);
            setLevel(w, 2, "CARD", "gojo", 0);
            setLevel(w, 3, "SONG", "aizo", 0);
            setLevel(w, 4, "REROLL", "", 2);
            setLevel(w, 5, "ITEM", "minecraft:diamond", 16);
            setLevel(w, 6, "COMMAND", "missionadmin coins {player} give 7", 0);
            // With 760 xp and levels costing 100, 110, 120 and so on, six levels take 750, leaving
            // 10 toward level 7, which costs 160.
            pass(w, "Ann").m_128405_("xp", 760);
            w.run("key", "click Kaisen Pass");
            assertTrue(w.screen().contains("10 / 160 xp to level 7"), w.screen());
            // Claiming level 1 on its own pays its 100 coins before claim all handles the rest.
            mission(w, "Ann", CLAIM_TIER, "", 1);
            assertEquals(100, pass(w, "Ann").m_128451_("coins"));
            // Claim all grants levels 2 to 6: the card background, the song, two reroll credits,
            // sixteen diamonds, and the command with {player} filled in, which gives Ann 7 more
            // coins for 107.
            w.run("click claim all");
            KaisenPlayerData p = KaisenGradesSavedData.get(w.launcher.server().m_129783_()).get(ann);
            assertTrue(p.cardBgs.contains("gojo") && p.songs.contains("aizo"));
            assertEquals(2, KaisenRollsSavedData.get(w.launcher.server()).roll(ann).credits);
            assertEquals(16, count(w, "Ann", "diamond"));
            assertEquals(107, pass(w, "Ann").m_128451_("coins"));
            // With every reached level claimed, the claim all button is no longer drawn.
            assertFalse(w.screen().contains("claim all"));
            w.run("click 201 150");
            assertTrue(w.screen().contains("level 4 @"), w.screen());
            // Rewards granted by the pass can then be selected on the profile; p, fetched earlier,
            // shows the selections, so it is the live record.
            w.send("Ann", new C2SProfileAction(ann, C2SProfileAction.Type.SET_BG, "gojo"));
            w.send("Ann", new C2SProfileAction(ann, C2SProfileAction.Type.SET_SONG, "aizo"));
            assertEquals("gojo", p.selectedCardBg);
            assertEquals("aizo", p.selectedSong);
        }
    }

    @Test
    void adminEditsObjectivesAndPassOnlyForOps() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Ann is op; Admin, then the Minutes online row, toggles the playtime objective off.
            w.run("join Ann op", "join Bob", "as Ann", "key", "click Objectives", "click Admin", "click Minutes online");
            assertTrue(w.screen().contains("minutes online  -  off"));
            w.run("click Reroll today's set");
            KaisenMissionsSavedData d = data(w);
            // The reroll draws a new daily set of three that leaves out the disabled objective.
            assertTrue(d.disabled.contains("PLAYTIME") && !d.daily.contains("PLAYTIME") && d.daily.size() == 3);
            // Sets level 2, list entry 1, to the song reward; the longer constructor carries the
            // reward id and amount.
            w.send("Ann", new C2SMissionAction(ADMIN_SET_REWARD, "SONG", 2, 1, "aizo", 0));
            mission(w, "Ann", ADMIN_SET_CURVE, "baseCost", 200);
            assertEquals("aizo", d.levels.m_128728_(1).m_128461_("id"));
            assertEquals(200, d.baseCost);
            assertTrue(w.screen().contains("kaisen pass"));
            // Each of Bob's four admin actions is refused because he is not op, leaving the data
            // as Ann set it; only the last refusal message is read.
            mission(w, "Bob", ADMIN_TOGGLE, "DUEL_WIN", 0);
            mission(w, "Bob", ADMIN_SET_CURVE, "baseCost", 5);
            w.send("Bob", new C2SMissionAction(ADMIN_SET_REWARD, "COINS", 2, 1, "", 9));
            mission(w, "Bob", ADMIN_REROLL, "", 0);
            assertEquals("Only operators can do that.", last(w, "Bob"));
            assertTrue(!d.disabled.contains("DUEL_WIN") && d.baseCost == 200);
            assertEquals("SONG", d.levels.m_128728_(1).m_128461_("kind"));

            // Xp and a claimed level 1 are planted so the season reset has something to clear.
            pass(w, "Ann").m_128405_("xp", 500);
            pass(w, "Ann").m_128469_("claimed").m_128379_("1", true);
            // Starting season Winter wipes Ann's xp and claimed map; the coins subcommand, run by
            // an op, gives Bob 500.
            w.run("cmd missionadmin season Winter 10", "cmd missionadmin coins Bob give 500");
            assertEquals(0, pass(w, "Ann").m_128451_("xp"));
            assertTrue(pass(w, "Ann").m_128469_("claimed").m_128456_());
            assertEquals("Winter", d.seasonName);
            assertEquals(500, pass(w, "Bob").m_128451_("coins"));
            // Run by Bob, who is not op, the same command leaves his coins unchanged.
            w.run("as Bob", "cmd missionadmin coins Bob give 500");
            assertEquals(500, pass(w, "Bob").m_128451_("coins"));
        }
    }

    @Test
    void opStocksTheShopAndBobBuys() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Ann puts a helmet in the first tab and a sword in Weapons through the editor's Add
            // held.
            w.run("join Ann op", "join Bob", "as Ann", "hold iron_helmet", "key", "click Shop", "click Edit", "click Add held",
                    "hold diamond_sword", "click Weapons", "click Add held");
            KaisenMissionsSavedData d = data(w);
            // The sword, second in the shop list, starts at 400.
            assertEquals(400, d.shop.m_128728_(1).m_128451_("price"));
            // After these clicks the only row left is the sword, now in OTHER with amount 2 and
            // price 500; the helmet, selected in Armor, is deleted.
            w.run("click 150 130", "click +", "click 355 265", "click Move to Other", "click Armor", "click 150 130", "click Delete");
            CompoundTag sword = d.shop.m_128728_(0);
            assertEquals(1, d.shop.size());
            assertEquals("OTHER minecraft:diamond_sword 2 500", sword.m_128461_("tab") + " " + sword.m_128461_("item") + " "
                    + sword.m_128451_("amount") + " " + sword.m_128451_("price"));
            // 450 coins against a 500 price: the shop screen shows the 50 shortfall, and a BUY
            // packet quoting the right price is refused with the same figure.
            w.run("cmd missionadmin coins Bob give 450", "as Bob", "key", "click Shop", "click Other", "click 150 130");
            assertTrue(w.screen().contains("need 50 more"), w.screen());
            shop(w, "Bob", C2SShopAction.Kind.BUY, 0, 500, 2);
            assertEquals("You need 50 more coins.", last(w, "Bob"));
            w.run("as Ann", "cmd missionadmin coins Bob give 50", "as Bob");
            // Quoting the old 400 is refused and no sword is given, so a purchase only goes
            // through at the price the client quoted.
            shop(w, "Bob", C2SShopAction.Kind.BUY, 0, 400, 2);
            assertEquals("The price changed to 500c.", last(w, "Bob"));
            assertEquals(0, count(w, "Bob", "diamond_sword"));
            // Buying through the screen quotes the current 500, spending all of Bob's coins for
            // the two swords.
            w.run("click Buy");
            assertEquals(2, count(w, "Bob", "diamond_sword"));
            assertEquals(0, pass(w, "Bob").m_128451_("coins"));

            w.run("as Ann", "key", "click Shop", "click Edit");
            // Nine more helmets make the list longer than the editor can show at once, so it can
            // scroll.
            for (int i = 0; i < 9; i++) w.run("hold iron_helmet", "click Add held");
            w.run("click v");
            // After scrolling down with v, the up-arrow button is drawn active at its fixed
            // position.
            assertTrue(w.screen().contains("[^] 480,97 13x13 active"), w.screen());
        }
    }

    @Test
    void curveSetsTheLevels() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "key", "click Kaisen Pass");
            // Each row gives xp and the expected progress text. Levels cost 100 and rise by 10
            // each, so 215 is 100 + 110 plus 5 toward level 3's 120. 7350 = 100 + 110 + ... + 390
            // is exactly 30 levels, the whole track.
            Object[][] table = {{0, "0 / 100 xp to level 1"}, {99, "99 / 100 xp to level 1"}, {100, "0 / 110 xp to level 2"},
                    {215, "5 / 120 xp to level 3"}, {7350, "track complete"}, {99999, "track complete"}};
            for (Object[] row : table) {
                pass(w, "Ann").m_128405_("xp", (Integer) row[0]);
                // Reopening the pass menu by packet redraws it with the new xp.
                w.send("Ann", new C2SOpenMenu(C2SOpenMenu.Target.KAISEN_PASS));
                assertTrue(w.screen().contains((String) row[1]), row[1] + "\n" + w.screen());
            }
            // At 215 xp only levels 1 and 2 are reached, so claiming level 3 fails, and level 31
            // lies beyond the 30-level track; neither claim is recorded.
            pass(w, "Ann").m_128405_("xp", 215);
            mission(w, "Ann", CLAIM_TIER, "", 3);
            mission(w, "Ann", CLAIM_TIER, "", 31);
            assertTrue(pass(w, "Ann").m_128469_("claimed").m_128456_());
        }
    }

    @Test
    void daysWeeksAndPlaytimeRenew() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann");
            seedSets(w, List.of("PLAYTIME"), List.of("PLAYTIME"));
            // 1199 ticks is one short of a minute at 20 ticks per second, so no playtime yet. The
            // next tick reaches 1200 and counts minute 1 in both the daily and weekly lanes.
            w.run("tick 1199");
            assertEquals(0, data(w).lane(id(w, "Ann"), false).m_128469_("progress").m_128451_("PLAYTIME"));
            w.run("tick");
            KaisenMissionsSavedData d = data(w);
            assertEquals(1, d.lane(id(w, "Ann"), false).m_128469_("progress").m_128451_("PLAYTIME"));
            assertEquals(1, d.lane(id(w, "Ann"), true).m_128469_("progress").m_128451_("PLAYTIME"));
            CompoundTag lane = d.lane(id(w, "Ann"), false);
            // Moving both the shared day key and Ann's daily lane key back one day makes the next
            // menu open treat the day as past.
            lane.m_128356_("key", --d.dayKey);
            w.run("key", "click Objectives");
            // A fresh set of three is drawn and the daily lane restarts at 0, while the weekly
            // lane keeps its minute.
            assertEquals(3, d.daily.size());
            assertEquals(0, d.lane(id(w, "Ann"), false).m_128469_("progress").m_128451_("PLAYTIME"));
            assertEquals(1, d.lane(id(w, "Ann"), true).m_128469_("progress").m_128451_("PLAYTIME"));
            lane = d.lane(id(w, "Ann"), true);
            // The same for the week, seven days back: two weekly objectives are drawn and weekly
            // progress restarts.
            lane.m_128356_("key", d.weekKey -= 7);
            w.run("click Kaisen Pass");
            assertEquals(2, d.weekly.size());
            assertEquals(0, d.lane(id(w, "Ann"), true).m_128469_("progress").m_128451_("PLAYTIME"));
        }
    }

    @Test
    void rewardIdsAreChecked() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann op");
            // Each row gives the reward kind, the id, and y if the server should accept it; an
            // empty ITEM id is accepted but cannot be claimed, as shown below.
            String[][] table = {{"CARD", "gojo", "y"}, {"CARD", "nope", "n"}, {"SONG", "aizo", "y"}, {"SONG", "nope", "n"},
                    {"ITEM", "minecraft:diamond", "y"}, {"ITEM", "minecraft:nope", "n"}, {"ITEM", "Bad Id!", "n"},
                    {"ITEM", "minecraft:air", "n"}, {"ITEM", "", "y"}, {"COMMAND", "say hi", "y"}, {"BOGUS", "", "n"}};
            for (String[] row : table) {
                // Resetting level 1 to COINS first means a rejected edit leaves a state that
                // cannot match the row.
                setLevel(w, 1, "COINS", "", 1);
                w.send("Ann", new C2SMissionAction(ADMIN_SET_REWARD, row[0], 1, 1, row[1], 3));
                CompoundTag l = data(w).levels.m_128728_(0);
                // Counts as accepted only when both the stored kind and the stored id equal the
                // row's.
                assertEquals(row[2].equals("y"), l.m_128461_("kind").equals(row[0]) && l.m_128461_("id").equals(row[1]), row[0] + " " + row[1]);
            }
            pass(w, "Ann").m_128405_("xp", 100);
            // An ITEM reward with no id stays saved, but claiming it is refused with a message.
            setLevel(w, 1, "ITEM", "", 1);
            mission(w, "Ann", CLAIM_ALL_TIERS, "", 0);
            assertEquals("Level 1 has no reward set yet.", last(w, "Ann"));
            // 37 stacks of diamonds: the inventory ends with 36 full stacks and the rest is
            // dropped, the first dropped stack holding 64.
            setLevel(w, 1, "ITEM", "minecraft:diamond", 64 * 37);
            mission(w, "Ann", CLAIM_ALL_TIERS, "", 0);
            assertEquals(64 * 36, count(w, "Ann", "diamond"));
            assertEquals(64, w.launcher.player("Ann").drops.get(0).m_41613_());
        }
    }

    @Test
    void staleShopRowsAreRefused() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann op", "join Bob", "as Ann", "hold diamond_sword", "key", "click Shop", "click Weapons", "click Edit",
                    "click Add held", "cmd missionadmin coins Bob give 1000");
            // A shop edit from a player who is not op is refused.
            shop(w, "Bob", C2SShopAction.Kind.ADMIN_PRICE, 0, 0, 1);
            assertEquals("Only operators can edit the shop.", last(w, "Bob"));
            // Tab 0 holds no such row and Weapons has no index 1; both buys fail, as Bob's coin
            // total below shows.
            shop(w, "Bob", C2SShopAction.Kind.BUY, 0, 400, 0);
            shop(w, "Bob", C2SShopAction.Kind.BUY, 1, 400, 1);
            assertEquals("That item is no longer in this tab.", last(w, "Bob"));
            // Ann adds a second sword and deletes the first, so index 0 in Weapons now names the
            // new row and Bob pays 400 just once.
            w.run("hold diamond_sword", "click Add held");
            shop(w, "Ann", C2SShopAction.Kind.ADMIN_DELETE, 0, 0, 1);
            shop(w, "Bob", C2SShopAction.Kind.BUY, 0, 400, 1);
            assertEquals(600, pass(w, "Bob").m_128451_("coins"));
            assertEquals(1, count(w, "Bob", "diamond_sword"));
        }
    }
}
