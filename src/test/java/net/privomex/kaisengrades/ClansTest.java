/*
 * Checks the clan features end to end in a KaisenWorld test world, both through the Clan menu
 * screen and by sending C2SClanAction packets directly. Helpers build clans by create, invite and
 * accept, read the stored clan data back, and click widgets found in the screen's text dump of
 * labels with coordinates. Each test starts a fresh world in a temporary directory. It then checks
 * stored clan fields, the screen text, which appears in lower case, and the messages the players
 * received.
 */
package net.privomex.kaisengrades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.privomex.kaisengrades.clans.KaisenClansSavedData;
import net.privomex.kaisengrades.clans.KaisenClansSavedData.Clan;
import net.privomex.kaisengrades.network.C2SClanAction;
import net.privomex.kaisengrades.network.C2SClanAction.Type;
import net.privomex.kaisengrades.network.C2SDuelAction;

/** Clans: every action of the Clan menu, mail, ranks, diplomacy, chat, PvP, bases and the clan rating. */
class ClansTest {
    /**
     * A fresh directory per test, so no clan data carries over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Target id for actions that name no player.
     */
    private static final UUID ZERO = new UUID(0L, 0L);

    /**
     * Reads the clan data straight from the server, so tests can check and edit the live objects.
     */
    private static KaisenClansSavedData data(KaisenWorld w) {
        return KaisenClansSavedData.get(w.launcher.server().m_129783_());
    }

    private static UUID id(KaisenWorld w, String name) {
        return w.launcher.player(name).m_20148_();
    }

    /**
     * Sends the packet as that player with no screen involved, which tests the server-side checks
     * on their own.
     */
    private static void act(KaisenWorld w, String who, Type type, String name, UUID target) {
        w.send(who, new C2SClanAction(type, name, target));
    }

    /** Leader founds a clan and each member accepts an invite. */
    private static Clan clan(KaisenWorld w, String leader, String name, String... members) {
        // Creation and each invite go out as packets. The clan is then looked up by the name as
        // given.
        act(w, leader, Type.CREATE, name, ZERO);
        for (String m : members) {
            act(w, leader, Type.INVITE, "", id(w, m));
            act(w, m, Type.ACCEPT, name, ZERO);
        }
        return data(w).clan(name);
    }

    /** NAME closes what is open and opens the Clan menu afresh. */
    private static void menu(KaisenWorld w, String name) {
        w.run("as " + name, "press escape", "key", "click Clan");
    }

    private static String role(Clan c, KaisenWorld w, String name) {
        return c.role(id(w, name));
    }

    /** After the screen's intro, clicks LABEL on the row drawn with ROW (within 6 px), or the first LABEL when ROW is null. */
    private static void click(KaisenWorld w, String row, String label) {
        // ry holds the y of the first line whose text equals row; MIN_VALUE means that line has
        // not been found yet.
        int ry = Integer.MIN_VALUE;
        w.run("tick 4");
        for (String line : w.screen().lines().toList()) {
            int at = line.lastIndexOf(" @");
            // Only lines with a " @x,y" suffix are widgets, and lines starting with a bracket are
            // skipped.
            if (at < 0 || line.startsWith("[")) continue;
            String text = line.substring(0, at);
            String[] xy = line.substring(at + 2).split(",");
            int x = Integer.parseInt(xy[0]), y = Integer.parseInt(xy[1]);
            // Only the first line matching row sets ry. A label counts only within 6 px of that y,
            // so a button on another row is passed over.
            if (row != null && ry == Integer.MIN_VALUE && text.equals(row)) ry = y;
            else if (text.equals(label) && (row == null || ry != Integer.MIN_VALUE && Math.abs(y - ry) <= 6)) {
                // Clicks 2 px right of and below the listed corner, inside the widget. Example:
                // with bob @40,60 and invite @120,62, the invite is 2 px from the row and the
                // click goes to 122,64.
                w.run("click " + (x + 2) + " " + (y + 2));
                return;
            }
        }
        // The failure prints the whole screen to show what was there.
        throw new AssertionError("no " + label + " by " + row + "\n" + w.screen());
    }

    @Test
    void createInviteAcceptDeclineExpire() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // "ab" is two letters, below the three-letter minimum, so the menu refuses it.
            w.run("join Ann", "join Bob", "join Cat", "join Dan", "as Ann", "key", "click Clan", "click Clan name", "type ab", "click Create");
            assertTrue(w.screen().contains("names: 3-16 letters"));
            // The packet path applies the same rule: a name with a space and punctuation creates
            // nothing.
            act(w, "Ann", Type.CREATE, "Ja de!", ZERO);
            assertTrue(data(w).clans().isEmpty());
            // Two backspaces clear "ab" from the field before Jade is typed.
            w.run("click Clan name", "press backspace", "press backspace", "type Jade", "click Create");
            assertTrue(w.screen().contains("clan jade founded"));
            // A name differing only in case counts as taken, so the count stays at one.
            act(w, "Cat", Type.CREATE, "JADE", ZERO);
            assertEquals(1, data(w).clans().size());

            w.run("click Invites");
            click(w, "bob", "invite");
            assertTrue(w.screen().contains("pending: bob"));
            menu(w, "Bob");
            click(w, "jade", "accept");
            assertEquals("Recruit", role(data(w).clan("Jade"), w, "Bob"));
            // Bob's acceptance brings the member count to two.
            assertTrue(w.screen().contains("2/50"));

            w.run("as Ann");
            click(w, "cat", "invite");
            // The decline command removes the invite.
            w.run("as Cat", "cmd clan decline Jade");
            assertNull(data(w).invite("Jade", id(w, "Cat")));

            act(w, "Ann", Type.INVITE, "", id(w, "Dan"));
            // Replaces Dan's invite with a copy whose last field is 0. The code treats it as
            // expired: the menu no longer lists it and purgeExpired deletes it.
            KaisenClansSavedData.Invite i = data(w).invites.remove(0);
            data(w).invites.add(new KaisenClansSavedData.Invite(i.clan(), i.invitee(), i.inviteeName(), 0));
            menu(w, "Dan");
            assertFalse(w.screen().contains("pending invites:"));
            data(w).purgeExpired();
            assertTrue(data(w).invites.isEmpty());
        }
    }

    @Test
    void promoteDemoteSetRankTransferKickLeaveDisband() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "join Cat");
            Clan c = clan(w, "Ann", "Jade", "Bob", "Cat");
            w.run("as Ann", "key", "click Clan", "click Members");
            // Selecting Bob opens his member actions, which the following clicks use.
            click(w, null, "bob");
            // Bob starts as Recruit, so two promotions take him through Member to Officer.
            click(w, null, "promote");
            click(w, null, "promote");
            assertEquals("Officer", role(c, w, "Bob"));
            click(w, null, "demote");
            assertEquals("Member", role(c, w, "Bob"));
            click(w, null, "set rank");
            // The "set rank:" row anchors the choice of the recruit button beside it.
            click(w, "set rank:", "recruit");
            assertEquals("Recruit", role(c, w, "Bob"));
            // Transfer swaps roles: Bob becomes leader and Ann drops to Officer.
            click(w, null, "transfer");
            assertEquals(id(w, "Bob"), c.leader);
            assertEquals("Officer", role(c, w, "Ann"));
            act(w, "Bob", Type.TRANSFER, "", id(w, "Ann"));
            assertEquals(id(w, "Ann"), c.leader);

            // After Ann demotes Bob, his packet kick of Cat is refused and Cat stays.
            act(w, "Ann", Type.DEMOTE, "", id(w, "Bob"));
            act(w, "Bob", Type.KICK, "", id(w, "Cat"));
            assertTrue(c.members.containsKey(id(w, "Cat")));

            // The leader's kick through the menu removes Cat and tells her.
            click(w, null, "cat");
            click(w, null, "kick");
            assertFalse(c.members.containsKey(id(w, "Cat")));
            assertTrue(w.launcher.player("Cat").messages.contains("You were kicked from Jade"));

            menu(w, "Bob");
            w.run("click Settings", "click Leave Clan");
            assertNull(data(w).clanOf(id(w, "Bob")));
            // Disband needs the confirm click, and afterwards Ann's screen shows no clan.
            w.run("as Ann", "click Settings", "click Disband Clan", "click Confirm Disband");
            assertTrue(data(w).clans().isEmpty());
            assertTrue(w.screen().contains("you are not in a clan"));
        }
    }

    @Test
    void rankCreateRenamePermsDelete() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob");
            Clan c = clan(w, "Ann", "Jade", "Bob");
            // A new clan has three ranks. The new rank goes in at index 2, ahead of Recruit, as
            // the size and names after the delete confirm.
            w.run("as Ann", "key", "click Clan", "click Ranks", "click + New Rank");
            assertEquals("Rank 1", c.ranks.get(2).name);
            // Rename takes the name from the next chat line, and other players do not see it.
            w.run("click Rank 1 (0)", "click Rename", "chat Captain");
            assertEquals("Captain", c.ranks.get(2).name);
            assertFalse(w.launcher.player("Bob").messages.stream().anyMatch(m -> m.contains("Captain")));
            // The bracketed number is the rank's member count. Clicking Denied grants one
            // permission, leaving perms at 1.
            w.run("click Ranks", "click Captain (0)", "click Denied");
            assertEquals(1, c.ranks.get(2).perms);
            act(w, "Ann", Type.SET_MEMBER_RANK, String.valueOf(c.ranks.get(2).id), id(w, "Bob"));
            // Deleting a rank that has a member moves the member to Recruit.
            w.run("click Captain (1)", "click Delete", "click Confirm delete");
            assertEquals(3, c.ranks.size());
            assertEquals("Recruit", role(c, w, "Bob"));
            // A rename answered with "cancel" leaves the name unchanged.
            act(w, "Ann", Type.RANK_RENAME, "2", ZERO);
            w.run("chat cancel");
            assertEquals("Recruit", c.ranks.get(2).name);
        }
    }

    @Test
    void motdClanChatFriendlyPvp() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "join Cat");
            clan(w, "Ann", "Jade", "Bob");
            // The saved MOTD appears in lower case on the Clan page.
            w.run("as Ann", "key", "click Clan", "click Settings", "click MOTD", "type Train hard", "click Save MOTD", "click Clan");
            assertTrue(w.screen().contains("motd: train hard"));

            // With clan chat on, Ann's chat reaches Bob with a [Clan] prefix and never reaches
            // Cat.
            w.run("click Settings", "click Clan Chat: OFF", "chat hello team");
            assertTrue(w.launcher.player("Bob").messages.contains("[Clan] Ann: hello team"));
            assertFalse(w.launcher.player("Cat").messages.stream().anyMatch(m -> m.contains("hello team")));

            // Attacks between clan mates are cancelled while friendly PvP is off.
            assertTrue(w.run("hit Bob").contains("attack on Bob canceled"));
            // A duel between clan mates still runs, and after 400 ticks a killing blow does not
            // kill.
            w.send("Ann", new C2SDuelAction(C2SDuelAction.Type.CHALLENGE, w.launcher.player("Bob").m_20148_()));
            w.send("Bob", new C2SDuelAction(C2SDuelAction.Type.ACCEPT, ZERO));
            w.run("tick 400", "as Ann");
            assertTrue(w.run("kill Bob").contains("Bob did not die"), "a duel between clan mates ends by knockout");
            w.run("press escape", "key", "click Clan", "click Settings");
            // Ann's switch alone still leaves the hit cancelled; it lands only once Bob has
            // switched his as well.
            w.run("click Friendly PvP: OFF");
            assertTrue(w.run("hit Bob").contains("attack on Bob canceled"));
            act(w, "Bob", Type.TOGGLE_PVP, "", ZERO);
            assertTrue(w.run("hit Bob").contains("Bob took"));
        }
    }

    @Test
    void diplomacyStances() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Dan");
            clan(w, "Dan", "Ruby");
            clan(w, "Ann", "Jade");
            w.run("as Ann", "key", "click Clan", "click Diplo");
            // Neutral is the starting stance.
            assertTrue(w.screen().contains("neutral @"));
            // Each pair holds the button to click and the stance then read under the lower-case
            // clan name; neutral reads null.
            for (String[] s : new String[][] {{"ally", "ALLY"}, {"enemy", "ENEMY"}, {"neutral", null}}) {
                click(w, "ruby", s[0]);
                assertEquals(s[1], data(w).clan("Jade").stances.get("ruby"));
                // Counts the label's occurrences and expects exactly two after each change.
                assertEquals(2, w.screen().split(s[0] + " @", -1).length - 1);
            }
        }
    }

    @Test
    void mailMessagePackageReadClaimDelete() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Dan");
            clan(w, "Dan", "Ruby");
            clan(w, "Ann", "Jade");
            w.run("as Ann", "give diamond 5", "give paper 3", "key", "click Clan", "click Mail", "click Send Mail");
            // msg closes the screen and waits for the body in chat, after which the mailbox page
            // returns.
            click(w, "ruby", "msg");
            assertTrue(w.screen().startsWith("screen: none"));
            w.run("chat Truce at dawn");
            assertTrue(w.screen().contains("mailbox"));
            w.run("click Send Mail");
            click(w, "ruby", "pkg");
            // Two stacks go into the package, so its itemCount is 2, and the newer package sits at
            // index 0 ahead of the message.
            w.run("put diamond 5", "put paper 3", "close");
            Clan ruby = data(w).clan("Ruby");
            assertEquals(2, ruby.mailbox.size());
            assertEquals(2, ruby.mailbox.get(0).itemCount);
            assertEquals("Truce at dawn", ruby.mailbox.get(1).body);

            menu(w, "Dan");
            // The asterisk on Mail marks unread mail.
            w.run("click Mail*");
            assertTrue(w.screen().contains("(2 unread)"));
            click(w, null, "package \u00b7 jade");
            assertTrue(w.screen().contains("(1 unread)"));
            // A package can't be deleted until its items are claimed.
            w.run("click Delete");
            assertTrue(w.screen().contains("claim the items first"));
            w.run("click Claim Items");
            assertTrue(w.run("inv").contains("minecraft:diamond x5"));
            w.run("click Delete");
            assertEquals(1, ruby.mailbox.size());
            assertTrue(w.screen().contains("message \u00b7 jade") && w.screen().contains("[send mail]"));

            // With a mailbox cap of 1 and one message still there, a new message is refused.
            w.run("config clanMailboxCap 1", "as Ann");
            act(w, "Ann", Type.MAIL_NEW_MESSAGE, "Ruby", ZERO);
            assertTrue(w.screen().contains("ruby's mailbox is full"));
        }
    }

    @Test
    void pvpKillMovesClanRatingsAndBaseWarp() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "join Dan");
            Clan jade = clan(w, "Ann", "Jade", "Bob"), ruby = clan(w, "Dan", "Ruby");
            ruby.rating = 100;
            // Ann's kill moves Jade from 0 to 12 and Ruby from 100 to 92, and counts one kill and
            // one death.
            w.run("as Ann", "kill Dan");
            assertEquals(12, jade.rating);
            assertEquals(12, jade.highestRating);
            assertEquals(92, ruby.rating);
            assertEquals(1, jade.kills);
            assertEquals(1, ruby.deaths);
            // With a recruit contribution cap of 2, Bob's kill adds only 2 to Jade (12 to 14),
            // while Ruby still loses 8 (92 to 84).
            w.run("config clanRecruitContributionCap 2", "as Bob", "kill Dan");
            assertEquals(14, jade.rating);
            assertEquals(84, ruby.rating);
            jade.rating = 500;
            // With Jade at 500 and a grade-3 personal bonus of 0.5, Ann's kill pays her 30 JR and
            // lifts Jade by 6 to 506.
            w.run("config clanGrade3PersonalRewardBonus 0.5", "as Ann", "kill Dan");
            assertTrue(w.launcher.player("Ann").messages.contains("+30 JR for killing Dan"));
            assertEquals(506, jade.rating);

            // The base is set at Ann's position, and the base command moves Bob to its x and z.
            w.launcher.player("Ann").m_6021_(100, 70, -20);
            w.run("cmd clan base set", "as Bob", "cmd clan base");
            ServerPlayer bob = w.launcher.player("Bob");
            assertEquals(100, bob.m_20185_());
            assertEquals(-20, bob.m_20189_());
        }
    }

    @Test
    void permissionAndLimitRules() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "join Bob", "join Cat", "join Dan", "join Eve");
            Clan c = clan(w, "Ann", "Jade", "Bob", "Cat");
            clan(w, "Dan", "Ruby");
            UUID bob = id(w, "Bob"), cat = id(w, "Cat"), dan = id(w, "Dan"), eve = id(w, "Eve");
            // Gives Bob rank id 0, the id the SET_MEMBER_RANK row then tries to grant.
            c.members.get(bob).rankId = 0;
            // Each row gives the actor, the action, its name argument, its target and the refusal
            // expected on the actor's screen.
            Object[][] rules = {
                    // actor, action, name, target, refusal
                    {"Cat", Type.INVITE, "", eve, "your rank can't do that"},
                    {"Cat", Type.KICK, "", bob, "your rank can't do that"},
                    {"Cat", Type.SET_MOTD, "x", ZERO, "your rank can't do that"},
                    {"Cat", Type.SET_ALLY, "Ruby", ZERO, "your rank can't do that"},
                    {"Cat", Type.MAIL_NEW_MESSAGE, "Ruby", ZERO, "your rank can't do that"},
                    {"Cat", Type.PROMOTE, "", bob, "your rank can't do that"},
                    {"Bob", Type.KICK, "", id(w, "Ann"), "you don't outrank that member"},
                    {"Ann", Type.PROMOTE, "", bob, "no such rank"},
                    {"Bob", Type.SET_MEMBER_RANK, "0", cat, "you can only give ranks below your own"},
                    {"Bob", Type.RANK_CREATE, "", ZERO, "only the leader can change ranks"},
                    {"Bob", Type.DISBAND, "", ZERO, "only the leader can do that"},
                    {"Bob", Type.TRANSFER, "", cat, "only the leader can do that"},
                    {"Ann", Type.LEAVE, "", ZERO, "transfer leadership or disband"},
                    {"Ann", Type.DEMOTE, "", cat, "no such rank"},
                    {"Ann", Type.RANK_DELETE, "2", ZERO, "the bottom rank can't be deleted"},
                    {"Ann", Type.RANK_PERM, "2|FLY", ZERO, "no such permission"},
                    {"Ann", Type.SET_MOTD, "m".repeat(97), ZERO, "motd too long (max 96)"},
                    {"Ann", Type.INVITE, "", dan, "that player can't be invited"},
                    {"Ann", Type.MAIL_NEW_MESSAGE, "Jade", ZERO, "no such clan"},
                    {"Eve", Type.CREATE, "abcdefghijklmnopq", ZERO, "names: 3-16 letters"},
                    {"Eve", Type.ACCEPT, "Jade", ZERO, "no invite from jade"},
                    {"Eve", Type.KICK, "", bob, "you are not in a clan"},
            };
            for (Object[] r : rules) {
                // Switches to the actor and runs 90 ticks before each action.
                w.run("as " + r[0], "tick 90");
                act(w, (String) r[0], (Type) r[1], (String) r[2], (UUID) r[3]);
                assertTrue(w.screen().contains((String) r[4]), r[1] + " by " + r[0]);
            }
            // None of the refused actions changed the clan: it still has three members and no
            // MOTD.
            assertEquals(3, c.members.size());
            assertEquals("", c.motd);

            // Three starting ranks plus five new ones make 8, and a sixth create is refused.
            for (int i = 0; i < 5; i++) act(w, "Ann", Type.RANK_CREATE, "", ZERO);
            assertEquals(8, c.ranks.size());
            act(w, "Ann", Type.RANK_CREATE, "", ZERO);
            assertEquals(8, c.ranks.size());

            // A member limit of 3 with three members means the invite is never recorded.
            w.run("config clanMemberLimit 3");
            act(w, "Ann", Type.INVITE, "", eve);
            assertNull(data(w).invite("Jade", eve));

            // The base command obeys the same rank check as the menu.
            w.run("as Cat", "cmd clan base set");
            assertTrue(w.launcher.player("Cat").messages.contains("Your rank can't do that"));
            assertNull(c.base);

            // With one package slot, only the diamonds go in and the paper stays in Ann's
            // inventory.
            w.run("config clanMailPackageSlots 1", "as Ann", "give diamond 2", "give paper 1", "key", "click Clan");
            act(w, "Ann", Type.MAIL_NEW_PACKAGE, "Ruby", ZERO);
            w.run("put diamond 2", "put paper 1", "close");
            assertEquals(1, data(w).clan("Ruby").mailbox.get(0).itemCount);
            assertTrue(w.run("inv").contains("minecraft:paper x1"));
        }
    }
}
