/*
 * Carries the whole museum view as one network message: trophies, sections, entries, eras and the
 * current era id. encode writes the four lists in that order, each as a count followed by its
 * elements, then the current era string. decode reads the same fields back in the same order and
 * rebuilds the records. The two methods must stay field-for-field in step, because adding,
 * removing or reordering a write without the matching read shifts every later field. Section
 * parent ids and entry section ids may be null and travel behind a presence flag.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class MuseumPayload {
    public record Trophy(UUID champion, String championName, String tournament, long finishedAt) {}
    public record Section(UUID id, UUID parentId, String name, String eraId, int order) {}
    public record Entry(UUID id, UUID sectionId, long epoch, String title, String body,
                        String category, List<UUID> players, List<String> playerNames, boolean hasImage) {}
    public record Era(String id, String name) {}

    public final List<Trophy> trophies;
    public final List<Section> sections;
    public final List<Entry> entries;
    public final List<Era> eras;
    public final String currentEra;

    public MuseumPayload(List<Trophy> trophies, List<Section> sections, List<Entry> entries,
                         List<Era> eras, String currentEra) {
        this.trophies = trophies;
        this.sections = sections;
        this.entries = entries;
        this.eras = eras;
        this.currentEra = currentEra;
    }

    /**
     * Writes a presence flag first, so a null id costs one boolean and readNullableUUID knows
     * whether an id follows. For example, a null parentId becomes just false.
     */
    private static void writeNullableUUID(FriendlyByteBuf buf, UUID id) {
        buf.writeBoolean(id != null);
        if (id != null) buf.m_130077_(id);
    }

    /**
     * Mirrors writeNullableUUID: it reads the flag and only then consumes an id, returning null
     * when the flag is false.
     */
    private static UUID readNullableUUID(FriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.m_130259_() : null;
    }

    public void encode(FriendlyByteBuf buf) {
        // Each list goes out as its size followed by its elements, and decode presizes its
        // ArrayList from this same count.
        buf.m_130130_(trophies.size());
        for (Trophy t : trophies) {
            buf.m_130077_(t.champion());
            // Every string is written with a numeric argument (64 here), and decode passes the
            // same number to the matching read; each pair must stay equal.
            buf.m_130072_(t.championName(), 64);
            buf.m_130072_(t.tournament(), 128);
            buf.writeLong(t.finishedAt());
        }
        buf.m_130130_(sections.size());
        for (Section s : sections) {
            buf.m_130077_(s.id());
            writeNullableUUID(buf, s.parentId());
            buf.m_130072_(s.name(), 64);
            buf.m_130072_(s.eraId(), 48);
            buf.m_130130_(s.order());
        }
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130077_(e.id());
            writeNullableUUID(buf, e.sectionId());
            buf.writeLong(e.epoch());
            buf.m_130072_(e.title(), 128);
            buf.m_130072_(e.body(), 2048);
            buf.m_130072_(e.category(), 48);
            // players and playerNames are written as two separately counted lists, so nothing on
            // the wire ties their sizes together, and decode keeps them as two independent lists.
            buf.m_130130_(e.players().size());
            for (UUID u : e.players()) buf.m_130077_(u);
            buf.m_130130_(e.playerNames().size());
            for (String n : e.playerNames()) buf.m_130072_(n, 32);
            buf.writeBoolean(e.hasImage());
        }
        buf.m_130130_(eras.size());
        for (Era er : eras) {
            buf.m_130072_(er.id(), 48);
            buf.m_130072_(er.name(), 64);
        }
        buf.m_130072_(currentEra, 48);
    }

    public static MuseumPayload decode(FriendlyByteBuf buf) {
        int tc = buf.m_130242_();
        List<Trophy> trophies = new ArrayList<>(tc);
        for (int i = 0; i < tc; i++) {
            // Java evaluates constructor arguments left to right, so the reads inside one call
            // consume the buffer in the order the fields were written: champion, name, tournament,
            // finishedAt.
            trophies.add(new Trophy(buf.m_130259_(), buf.m_130136_(64),
                    buf.m_130136_(128), buf.readLong()));
        }
        int sc = buf.m_130242_();
        List<Section> sections = new ArrayList<>(sc);
        for (int i = 0; i < sc; i++) {
            // The nullable parent id is read between the section id and the name, exactly where
            // encode wrote its flag.
            sections.add(new Section(buf.m_130259_(), readNullableUUID(buf),
                    buf.m_130136_(64), buf.m_130136_(48), buf.m_130242_()));
        }
        int ec = buf.m_130242_();
        List<Entry> entries = new ArrayList<>(ec);
        for (int i = 0; i < ec; i++) {
            // Entry fields are read into locals first so the order stays explicit before the
            // nested player lists are consumed.
            UUID id = buf.m_130259_();
            UUID sectionId = readNullableUUID(buf);
            long epoch = buf.readLong();
            String title = buf.m_130136_(128);
            String body = buf.m_130136_(2048);
            String category = buf.m_130136_(48);
            int pc = buf.m_130242_();
            List<UUID> players = new ArrayList<>(pc);
            for (int j = 0; j < pc; j++) players.add(buf.m_130259_());
            int nc = buf.m_130242_();
            List<String> names = new ArrayList<>(nc);
            for (int j = 0; j < nc; j++) names.add(buf.m_130136_(32));
            // hasImage is the last field of an entry, read only after both player lists to match
            // encode.
            entries.add(new Entry(id, sectionId, epoch, title, body, category, players, names,
                    buf.readBoolean()));
        }
        int erc = buf.m_130242_();
        List<Era> eras = new ArrayList<>(erc);
        for (int i = 0; i < erc; i++) {
            eras.add(new Era(buf.m_130136_(48), buf.m_130136_(64)));
        }
        String currentEra = buf.m_130136_(48);
        return new MuseumPayload(trophies, sections, entries, eras, currentEra);
    }
}
