/*
 * Smoke-tests the menu from a fresh start: a joined player presses the menu key, clicks through
 * tabs and checks the folded text each screen draws. Other cases cover live search filtering and
 * the GUI scale being lowered while a menu is open and restored afterwards. They also cover client
 * options saved to the client's config file and reported to the server, and player records kept
 * across a restart.
 */
package net.privomex.kaisengrades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.privomex.kaisengrades.victory.KaisenOptionsService;

/** Build-and-start: the key, every tab, search, GUI scale, options and restart. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void keyOpensOwnProfile() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann op", "join Bob", "as Ann", "key");
            String s = w.screen();
            assertTrue(s.startsWith("screen: profilescreen"), s);
            // A new player's own profile shows their name and grade 4.
            assertTrue(s.contains("ann @") && s.contains("grade 4 @"), s);
            assertTrue(s.contains("joined: ") && s.contains("last online: online now"), s);
        }
    }

    @Test
    void everyTabOpensItsScreen() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann op", "join Bob", "as Ann", "key");
            // Each row pairs the tab label to click with the screen name expected; Objectives and
            // Kaisen Pass open the same screen.
            String[][] tabs = {{"Find", "playersscreen"}, {"Rank", "gradesscreen"}, {"Duel", "duelsscreen"},
                    {"Clan", "clanscreen"}, {"Gift", "giftsscreen"}, {"Roll", "rollsscreen"}, {"Opts", "optionsscreen"},
                    {"Rules", "rulesscreen"}, {"Objectives", "missionsscreen"}, {"Kaisen Pass", "missionsscreen"},
                    {"Shop", "shopscreen"}, {"Prof", "profilescreen"}};
            for (String[] t : tabs) {
                w.run("click " + t[0]);
                String s = w.screen();
                assertTrue(s.startsWith("screen: " + t[1]), t[0] + "\n" + s);
                if (t[0].equals("Find")) assertTrue(s.contains("ann @") && s.contains("bob @"), s);
                if (t[0].equals("Rules")) assertTrue(s.contains("no hacking"), s);
                // Inside Rank, the Leaderboard view must list both players.
                if (t[0].equals("Rank")) {
                    w.run("click Leaderboard");
                    s = w.screen();
                    assertTrue(s.contains("ann") && s.contains("bob"), s);
                }
            }
        }
    }

    @Test
    void findFiltersAsYouType() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Typing bo keeps only Bob; two backspaces empty the field and bring Ann back.
            w.run("join Ann op", "join Bob", "as Ann", "key", "click Find", "click Search", "type bo");
            String s = w.screen();
            assertTrue(s.contains("bob @"), s);
            assertFalse(s.contains("ann @"), s);
            w.run("press backspace", "press backspace");
            assertTrue(w.screen().contains("ann @"));
        }
    }

    @Test
    void guiScaleIsCappedInMenusAndRestored() throws Exception {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann");
            // With the client's scale set to 4, opening a menu lowers it to 3 and closing the menu
            // restores 4.
            w.launcher.client("Ann").guiScale(4);
            w.run("key", "tick");
            assertTrue(w.screen().startsWith("screen: profilescreen"));
            assertEquals(3, guiScale(w));
            w.run("click Close", "tick");
            assertEquals(4, guiScale(w));
        }
    }

    /** The client's GUI scale option, read from inside its own class loader. */
    private static int guiScale(KaisenWorld w) throws Exception {
        ClassLoader l = w.launcher.client("Ann").getClass().getClassLoader();
        // Walks from the client instance to its options and then to the GUI scale value, all by
        // reflection through the client's loader.
        Object mc = l.loadClass("net.minecraft.client.Minecraft").getMethod("m_91087_").invoke(null);
        Object options = mc.getClass().getField("f_91066_").get(mc);
        Object opt = options.getClass().getMethod("m_231928_").invoke(options);
        return (Integer) opt.getClass().getMethod("m_231551_").invoke(opt);
    }

    @Test
    void optionsChangeTheScreenPersistAndReachTheServer() throws Exception {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            w.run("join Ann", "key", "click Opts");
            assertTrue(w.screen().contains("light mode: off"));
            // Two steps down and one step up leave the volume at 90%.
            w.run("click Light Mode", "click -", "click -", "click +");
            assertTrue(w.screen().contains("90%"));
            w.run("click Mute", "click Hide My Particles");
            String s = w.screen();
            assertTrue(s.contains("light mode: on") && s.contains("muted") && s.contains("hide my particles: on"), s);
            // Hiding your own particles is reported to the server, which is queried by the
            // player's UUID.
            assertTrue(KaisenOptionsService.hidesOwnParticles(w.launcher.player("Ann").m_20148_()));
            // Options are written to the client's own config file inside the test folder.
            assertTrue(Files.readString(dir.resolve("clients/Ann/config/kaisenui-client.json")).contains("\"lightMode\": true"));
            // After a restart, light mode, mute and the particle setting come back, and unmuting
            // shows the 90% volume kept from before.
            w.run("restart", "join Ann", "key", "click Opts");
            s = w.screen();
            assertTrue(s.contains("light mode: on") && s.contains("muted"), s);
            w.run("click Muted");
            assertTrue(w.screen().contains("90%"));
            assertTrue(KaisenOptionsService.hidesOwnParticles(w.launcher.player("Ann").m_20148_()));
        }
    }

    @Test
    void restartKeepsPlayerRecords() {
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Bob left before the restart, yet Find still lists him; cat never joined and must not
            // appear.
            w.run("join Ann", "join Bob", "leave Bob", "restart", "join Ann", "key", "click Find");
            String s = w.screen();
            assertTrue(s.contains("ann @") && s.contains("bob @"), s);
            assertFalse(s.contains("cat @"), s);
        }
    }
}
