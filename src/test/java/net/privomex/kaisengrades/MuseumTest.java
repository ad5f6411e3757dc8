/*
 * Exercises museum sections and entries by sending the editing packets an op's client would send,
 * then reading KaisenMuseumData on the server. Sections form a tree through parent ids, and each
 * entry belongs to one section and may carry PNG bytes. The test covers renaming by re-saving an
 * id, moving entries up when their section is deleted, keeping and clearing images, refusals for
 * non-ops, and survival across a restart.
 */
package net.privomex.kaisengrades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.privomex.kaisengrades.museum.KaisenMuseumData;
import net.privomex.kaisengrades.museum.MuseumEntry;
import net.privomex.kaisengrades.network.C2SMuseumEdit;
import net.privomex.kaisengrades.network.C2SMuseumSection;
import net.privomex.kaisengrades.network.C2SRequestMuseumImage;

/** The museum through the packets an op's client sends. */
class MuseumTest {
    @TempDir
    Path dir;

    /**
     * Ids stay fixed within a run, so later saves and deletes address the same section and entry.
     */
    private static final UUID HALL = UUID.randomUUID(), WING = UUID.randomUUID(), ENTRY = UUID.randomUUID();

    private static KaisenMuseumData data(KaisenWorld w) {
        return KaisenMuseumData.get(w.launcher.server());
    }

    /**
     * Every save reuses ENTRY with the same title, text and tag; only the section, the players
     * text, the image and the clear flag vary.
     */
    private static C2SMuseumEdit save(UUID section, String players, byte[] image, boolean clear) {
        return new C2SMuseumEdit(C2SMuseumEdit.Type.SAVE, ENTRY, section, 0, "First Duel", "It began.", "history", players, image, clear);
    }

    @Test
    void opEditsSectionsAndEntriesThatSurviveRestart() throws Exception {
        // A tiny PNG, so the stored and reloaded bytes can be compared exactly.
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        byte[] bytes = png.toByteArray();
        try (KaisenWorld w = new KaisenWorld(dir)) {
            // Bob joins and leaves so his name is known while he is offline; Zed never joins.
            w.run("join Ann op", "join Bob", "leave Bob", "as Ann");
            w.send("Ann", new C2SMuseumSection(C2SMuseumSection.Type.SAVE, HALL, null, "Hall", "", 0));
            w.send("Ann", new C2SMuseumSection(C2SMuseumSection.Type.SAVE, WING, HALL, "Wing", "", 1));
            // Saving WING again with the same id renames it in place.
            w.send("Ann", new C2SMuseumSection(C2SMuseumSection.Type.SAVE, WING, HALL, "East Wing", "", 1));
            // Unknown names are dropped with a chat note, while a known name is kept even when
            // that player is offline.
            w.send("Ann", save(WING, "Bob, Zed", bytes, false));
            assertEquals("East Wing", data(w).section(WING).name);
            assertEquals(HALL, data(w).section(WING).parentId);
            MuseumEntry e = data(w).entry(ENTRY);
            assertEquals(List.of("Bob"), e.playerNames);
            assertTrue(w.launcher.player("Ann").messages.stream().anyMatch(m -> m.contains("Unknown players skipped: Zed")));
            assertTrue(w.screen().startsWith("screen: museumeditorscreen"));

            w.send("Ann", new C2SRequestMuseumImage(ENTRY));
            assertTrue(clientHasImage(w, ENTRY));

            // A null image with clear false keeps the stored bytes.
            w.send("Ann", save(WING, "", null, false));
            assertArrayEquals(bytes, data(w).entry(ENTRY).image);
            // Deleting a section moves its entries up to its parent.
            w.send("Ann", C2SMuseumSection.delete(WING));
            assertNull(data(w).section(WING));
            assertEquals(HALL, data(w).entry(ENTRY).sectionId);

            w.run("restart", "join Ann", "join Bob");
            assertEquals(HALL, data(w).entry(ENTRY).sectionId);
            assertArrayEquals(bytes, data(w).entry(ENTRY).image);
            // Bob is not op, so his delete leaves the entry in place.
            w.send("Bob", C2SMuseumEdit.delete(ENTRY));
            assertTrue(data(w).entry(ENTRY) != null);
            // With clear true the stored image is removed.
            w.send("Ann", save(HALL, "", null, true));
            assertNull(data(w).entry(ENTRY).image);
            w.send("Ann", C2SMuseumEdit.delete(ENTRY));
            assertNull(data(w).entry(ENTRY));
        }
    }

    /** Whether the active client's museum image cache holds the entry's picture. */
    private static boolean clientHasImage(KaisenWorld w, UUID id) throws Exception {
        // Loading MuseumImages through the client's own class loader reaches the cache that client
        // filled.
        ClassLoader l = w.launcher.client("Ann").getClass().getClassLoader();
        return (Boolean) l.loadClass("net.privomex.kaisengrades.client.MuseumImages").getMethod("has", UUID.class).invoke(null, id);
    }
}
