/*
 * Checks gifts, roll credits and the admin menu from the player's side. Ops queue gifts with
 * /giftadmin or KaisenGiftService.send, and players claim or delete them through the Gift menu or
 * C2SGiftAction packets. The tests read back the KaisenGiftsSavedData box, the
 * KaisenRollsSavedData roll and the KaisenPlayerData record. Credits come from online play counted
 * in playTicks and are spent on rerolls, or turned into a paper voucher that another player
 * redeems by using it. Several tests set playTicks or credits on the saved roll directly, so a few
 * ticks reach a credit boundary.
 */
package net.privomex.kaisengrades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.privomex.kaisengrades.gifts.KaisenGiftService;
import net.privomex.kaisengrades.gifts.KaisenGiftsSavedData;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.network.C2SGiftAction;
import net.privomex.kaisengrades.network.C2SOpenMenu;
import net.privomex.kaisengrades.network.C2SOptionsAction;
import net.privomex.kaisengrades.network.C2SRollAction;
import net.privomex.kaisengrades.rolls.KaisenRollService;
import net.privomex.kaisengrades.rolls.KaisenRollsSavedData;

/** Gifts from /giftadmin, rolls and reroll credits, the voucher, the admin menu. */
class GiftsRollsTest {
    @TempDir
    Path dir;

    /**
     * The player's saved roll, whose technique, tier, credits and playTicks the tests read and
     * set.
     */
    private static KaisenRollsSavedData.Roll roll(KaisenWorld w, String name) {
        return KaisenRollsSavedData.get(w.launcher.server()).roll(w.launcher.player(name).m_20148_());
    }

    private static KaisenPlayerData record(KaisenWorld w, String name) {
        return KaisenGradesSavedData.get(w.launcher.server().m_129783_()).get(w.launcher.player(name).m_20148_());
    }

    /** Clicks the gift row i of the open Gifts list. */
    private static String row(KaisenWorld w, int i) {
        // Rows sit 38 pixels apart from y = 100, so row 2 is clicked at 200, 176.
        w.run("click 200 " + (100 + 38 * i));
        return w.screen();
    }

    @Test
    void opGiftsReachBobWhoClaimsThem() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Ann holds 64 diamonds for the items gift. The command gift, once claimed, runs
            // giftadmin again and sends Bob a title gift named Echo.
            w.run("join Ann op", "join Bob", "as Ann", "hold diamond 64",
                    "cmd giftadmin command Bob giftadmin title {player} 00FF00 Echo",
                    "cmd giftadmin title Bob FF5555 Curse Breaker",
                    "cmd giftadmin effect Bob SoulRing Ring · Soul Fire",
                    "cmd giftadmin items Bob", "as Bob", "key", "click Gift");
            assertTrue(w.screen().contains("4 unclaimed · 4 total"), w.screen());
            // Rows list the newest gift first, so the items gift sent last is row 0, and the
            // command gift sent first shows as the special reward in row 3.
            String[] badges = {"contents:", "particle effect", "title: curse breaker", "special reward"};
            for (int i = 0; i < 4; i++) {
                assertTrue(row(w, i).contains(badges[i]), w.screen());
                w.run("click Claim Gift");
                assertTrue(w.screen().contains("· claimed @"), w.screen());
                w.run("click Back");
            }
            assertTrue(w.run("inv").contains("minecraft:diamond x64"));
            KaisenPlayerData bob = record(w, "Bob");
            assertEquals("Curse Breaker", bob.titles.get("curse_breaker").name());
            assertTrue(bob.effects.containsKey("SoulRing"));
            // Claiming the command gift delivered a new title gift from the server, now at the top
            // of the list.
            assertTrue(row(w, 0).contains("title: echo") && w.screen().contains("from server"), w.screen());
            w.run("click Back");
            // Bob deletes a claimed gift. The 4 claimed gifts plus Echo made 5, so 4 remain and
            // only Echo is unclaimed.
            row(w, 1);
            w.run("click Delete");
            assertTrue(w.screen().contains("1 unclaimed · 4 total"), w.screen());
            w.run("click Prof", "click Titles");
            assertTrue(w.screen().contains("curse breaker"));
            w.run("click Effects");
            assertTrue(w.screen().contains("soulring") && w.screen().contains("ring · soul fire"), w.screen());

            // A gift sent while Bob is offline waits in his box and shows once he rejoins.
            w.run("leave Bob", "as Ann", "cmd giftadmin title Bob FFAA00 Late");
            w.run("join Bob", "key", "click Gift");
            assertTrue(w.screen().contains("title: late"), w.screen());
        }
    }

    @Test
    void firstLoginRollsAndCreditsBuyRerolls() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Cat");
            // Joining for the first time rolls Cat at once and shows the result.
            assertTrue(w.screen().contains("cursed roll"));
            KaisenRollsSavedData.Roll r = roll(w, "Cat");
            w.run("key", "click Roll");
            String s = w.screen();
            // The technique name is split wherever a lowercase letter meets an uppercase one, then
            // lowercased to match screen text, so AbcDef becomes abc def. Underscores in the tier
            // become spaces.
            String tech = r.technique.replaceAll("(?<=[a-z])(?=[A-Z])", " ").toLowerCase(Locale.ROOT);
            assertTrue(s.contains(tech) && s.contains(r.tier.replace('_', ' ').toLowerCase(Locale.ROOT)), s);
            // With no credits, the reroll button is drawn as inactive.
            assertTrue(s.lines().anyMatch(l -> l.startsWith("[reroll (1 credit)]") && l.endsWith("inactive")), s);

            w.send("Cat", new C2SRollAction(C2SRollAction.Type.REROLL));
            assertTrue(w.launcher.player("Cat").messages.contains("You have no reroll credits."));
            assertEquals(0, r.credits);

            // Three ticks short of a credit, so tick 3 brings playTicks to CREDIT_TICKS and grants
            // one.
            r.playTicks = KaisenRollService.CREDIT_TICKS - 3;
            w.run("tick 3", "press escape", "key", "click Roll");
            assertEquals(1, r.credits);
            // Confirming spends the credit and leaves the rolls screen.
            w.run("click Reroll (1 credit)", "click Confirm Reroll");
            assertTrue(w.screen().contains("reroll"));
            assertFalse(w.screen().startsWith("screen: rollsscreen"));
            assertEquals(0, r.credits);
        }
    }

    @Test
    void giftedCreditIsAVoucherAnyoneRedeems() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann op", "join Bob", "as Ann");
            // Gives Ann a credit directly so she can gift it from the Roll menu.
            KaisenRollService.addCredits(w.launcher.server(), w.launcher.player("Ann").m_20148_(), 1);
            w.run("key", "click Roll", "click Gift 1 Credit");
            assertEquals(0, roll(w, "Ann").credits);
            // Gifting turns the credit into a paper named Reroll Credit in slot 0.
            assertTrue(w.run("inv").contains("0: minecraft:paper x1 Reroll Credit"));
            // Ann passes the paper to Bob. His use is handled, adds the credit and removes the
            // paper.
            w.run("pass Bob", "as Bob");
            assertTrue(w.run("use").contains("(handled)"));
            assertEquals(1, roll(w, "Bob").credits);
            assertFalse(w.run("inv").contains("paper"));
        }
    }

    @Test
    void adminMenuAnswersOpsOnly() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann op", "join Bob");
            w.send("Bob", new C2SOpenMenu(C2SOpenMenu.Target.ADMIN));
            // Bob is not op, so his request is refused with a message, while Ann's reply lists the
            // admin commands.
            assertEquals("Only operators can open the admin menu.", w.launcher.player("Bob").messages.get(0));
            w.send("Ann", new C2SOpenMenu(C2SOpenMenu.Target.ADMIN));
            String ann = String.join("\n", w.launcher.player("Ann").messages);
            assertTrue(ann.contains("/tournamentadmin") && ann.contains("/missionadmin") && ann.contains("/giftadmin"), ann);
            // Bob's /giftadmin call as a non-op leaves Ann's gift box empty.
            w.run("as Bob", "cmd giftadmin title Ann FFFFFF Nope");
            assertTrue(KaisenGiftsSavedData.get(w.launcher.server()).box(w.launcher.player("Ann").m_20148_()).isEmpty());
        }
    }

    @Test
    void optionsSetSongTakesUnlockedSongsOnly() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann");
            KaisenPlayerData ann = record(w, "Ann");
            ann.songs.add("hollowpurple");
            // yourbattle is not among Ann's unlocked songs, so selectedSong keeps its empty value.
            // hollowpurple is unlocked and is taken, and the options screen stays open.
            w.send("Ann", new C2SOptionsAction(C2SOptionsAction.Type.SET_SONG, "yourbattle"));
            assertEquals("", ann.selectedSong);
            w.send("Ann", new C2SOptionsAction(C2SOptionsAction.Type.SET_SONG, "hollowpurple"));
            assertEquals("hollowpurple", ann.selectedSong);
            assertTrue(w.screen().startsWith("screen: optionsscreen"), w.screen());
        }
    }

    @Test
    void rules() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Bob");
            ServerPlayer bob = w.launcher.player("Bob");
            UUID id = bob.m_20148_();
            ListTag box = KaisenGiftsSavedData.get(w.launcher.server()).box(id);

            // claimability: a message-only gift is deleted, an unclaimed reward is not, a claimed one pays once
            CompoundTag note = new CompoundTag();
            note.m_128359_("name", "Hello");
            KaisenGiftService.send(w.launcher.server(), id, note);
            // Claim and delete address a gift by the id entry read from the same tag after send. A
            // gift with only a name is gone after a claim and a delete.
            w.send("Bob", new C2SGiftAction(C2SGiftAction.Type.CLAIM, note.m_128342_("id")));
            w.send("Bob", new C2SGiftAction(C2SGiftAction.Type.DELETE, note.m_128342_("id")));
            assertTrue(box.isEmpty());
            CompoundTag held = new CompoundTag();
            held.m_128359_("titleId", "held");
            KaisenGiftService.send(w.launcher.server(), id, held);
            // Deleting a gift that carries an unclaimed title is refused, so one gift stays.
            w.send("Bob", new C2SGiftAction(C2SGiftAction.Type.DELETE, held.m_128342_("id")));
            assertEquals(1, box.size());

            // overflow drop: a full inventory drops the gifted stacks at the player
            for (int i = 0; i < 36; i++) bob.m_150109_().m_6836_(i, new ItemStack(Items.f_42416_, 64));
            CompoundTag items = new CompoundTag();
            items.m_128405_("itemCount", 1);
            ListTag list = new ListTag();
            list.add(new ItemStack(Items.f_42415_, 5).m_41739_(new CompoundTag()));
            items.m_128365_("items", list);
            KaisenGiftService.send(w.launcher.server(), id, items);
            // Claiming twice drops the stack once and marks the tag claimed, so the second claim
            // pays nothing.
            w.send("Bob", new C2SGiftAction(C2SGiftAction.Type.CLAIM, items.m_128342_("id")));
            w.send("Bob", new C2SGiftAction(C2SGiftAction.Type.CLAIM, items.m_128342_("id")));
            assertEquals(1, bob.drops.size());
            assertEquals("5 diamond", bob.drops.get(0).toString());
            assertTrue(items.m_128471_("claimed"));

            // credit timing: one credit per stretch of online play, progress shown in hours and minutes
            KaisenRollsSavedData.Roll r = roll(w, "Bob");
            // Each row is {start playTicks, ticks run, expected credits}. Row 1 stops one tick
            // short and shows 0h 1m. Row 2 crosses the boundary for one credit and then shows a
            // full 5h 0m wait. Row 3 starts 1200 × 61 + 1 ticks short, so after one tick 73,200
            // ticks, or 61 minutes, remain, shown as 1h 1m.
            int[][] timing = {{KaisenRollService.CREDIT_TICKS - 2, 1, 0}, {KaisenRollService.CREDIT_TICKS - 2, 2, 1},
                    {KaisenRollService.CREDIT_TICKS - 1200 * 61 - 1, 1, 0}};
            String[] progress = {"next in 0h 1m", "next in 5h 0m", "next in 1h 1m"};
            for (int i = 0; i < timing.length; i++) {
                r.credits = 0;
                r.playTicks = timing[i][0];
                w.run("tick " + timing[i][1], "key", "click Roll");
                assertEquals(timing[i][2], r.credits);
                assertTrue(w.screen().contains(progress[i]), progress[i] + "\n" + w.screen());
                w.run("press escape");
            }

            // voucher redemption: only the marked item, one per use; GIFT without credits is refused
            r.credits = 0;
            // A GIFT request without credits is refused, and plain paper is not handled when used.
            w.send("Bob", new C2SRollAction(C2SRollAction.Type.GIFT));
            assertTrue(bob.messages.contains("You have no reroll credits."));
            assertFalse(w.run("hold paper 2", "use").contains("(handled)"));
            // A voucher is paper carrying VOUCHER_TAG, placed in slot f_35977_. A stack of two
            // redeems one per use and leaves one.
            ItemStack voucher = new ItemStack(Items.f_42516_, 2);
            voucher.m_41784_().m_128379_(KaisenRollService.VOUCHER_TAG, true);
            bob.m_150109_().m_6836_(bob.m_150109_().f_35977_, voucher);
            w.run("use");
            assertEquals(1, r.credits);
            assertEquals(1, voucher.m_41613_());
        }
    }
}
