/*
 * Stores the server museum as one saved-data record: sections and entries keyed by UUID, a trophy
 * list, eras and the current era id. get loads or creates it under "kaisen_museum". The upsert and
 * remove methods keep section parents and entry sections pointing at existing sections and mark
 * the record dirty. load and save write each collection as its own NBT list. The getters hand out
 * the live collections, so changes made through them are not marked dirty.
 */
package net.privomex.kaisengrades.museum;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.privomex.kaisengrades.network.MuseumPayload;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The server museum: sections, entries (with images), tournament trophies and eras. */
public class KaisenMuseumData extends SavedData {

    /**
     * Insertion-ordered maps keep sections and entries in first-insert order across saves; putting
     * an existing id again keeps its place.
     */
    private final Map<UUID, MuseumSection> sections = new LinkedHashMap<>();
    private final Map<UUID, MuseumEntry> entries = new LinkedHashMap<>();
    /** Newest first. */
    private final List<MuseumPayload.Trophy> trophies = new ArrayList<>();
    private final List<MuseumPayload.Era> eras = new ArrayList<>();
    private String currentEra = "";

    public static KaisenMuseumData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(KaisenMuseumData::load, KaisenMuseumData::new, "kaisen_museum");
    }

    public Collection<MuseumSection> sections() { return sections.values(); }
    public Collection<MuseumEntry> entries() { return entries.values(); }
    public List<MuseumPayload.Trophy> trophies() { return trophies; }
    public List<MuseumPayload.Era> eras() { return eras; }
    public String currentEra() { return currentEra; }

    public MuseumEntry entry(UUID id) { return entries.get(id); }
    public MuseumSection section(UUID id) { return sections.get(id); }

    /** Puts the entry by id; an unknown section files it at the root. */
    public void upsertEntry(MuseumEntry e) {
        // An entry keeps its section only if that section exists; a null section stays at the
        // root.
        if (e.sectionId != null && !sections.containsKey(e.sectionId)) e.sectionId = null;
        entries.put(e.id, e);
        m_77762_();
    }

    public void removeEntry(UUID id) {
        // Only marks dirty when an entry was actually removed.
        if (entries.remove(id) != null) m_77762_();
    }

    /** Puts the section by id; a missing, unknown or own-descendant parent puts it at the root. */
    public void upsertSection(MuseumSection s) {
        boolean bad = s.parentId != null && !sections.containsKey(s.parentId);
        // Walks up the ancestor chain from the new parent, and meeting the section's own id means
        // a cycle. With A the parent of B, setting A's parent to B walks B, then A, and puts A at
        // the root. The walk stops at a null parent or one not in the map.
        for (UUID p = s.parentId; p != null && !bad; p = sections.containsKey(p) ? sections.get(p).parentId : null) {
            bad = p.equals(s.id);
        }
        if (bad) s.parentId = null;
        // A zero creation time is filled in on upsert; a non-zero value carried in is kept.
        if (s.createdAt == 0L) s.createdAt = System.currentTimeMillis();
        sections.put(s.id, s);
        m_77762_();
    }

    /** Removes a section; its child sections and entries move up to its parent. */
    public void removeSection(UUID id) {
        MuseumSection gone = sections.remove(id);
        if (gone == null) return;
        // Children move up one level, so removing B from A > B > C leaves C under A; removing a
        // root section sends its children to the root.
        for (MuseumSection s : sections.values()) if (id.equals(s.parentId)) s.parentId = gone.parentId;
        for (MuseumEntry e : entries.values()) if (id.equals(e.sectionId)) e.sectionId = gone.parentId;
        m_77762_();
    }

    /** Enshrines a tournament champion, dated now. */
    public void addTrophy(UUID champion, String championName, String tournament) {
        // Inserting at index 0 keeps the list newest first. Names are cut to 64 characters and
        // tournament titles to 128, and the date is in epoch seconds.
        trophies.add(0, new MuseumPayload.Trophy(champion, cut(championName, 64), cut(tournament, 128),
                Instant.now().getEpochSecond()));
        m_77762_();
    }

    private static String cut(String s, int max) {
        return s.length() > max ? s.substring(0, max) : s;
    }

    public static KaisenMuseumData load(CompoundTag tag) {
        KaisenMuseumData d = new KaisenMuseumData();
        // Sections load before entries, but the entries' section ids are not checked against them
        // here.
        ListTag list = tag.m_128437_("sections", 10);
        for (int i = 0; i < list.size(); i++) {
            MuseumSection s = MuseumSection.load(list.m_128728_(i));
            d.sections.put(s.id, s);
        }
        list = tag.m_128437_("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            MuseumEntry e = MuseumEntry.load(list.m_128728_(i));
            d.entries.put(e.id, e);
        }
        // Trophies are read back in stored order, which keeps newest first.
        list = tag.m_128437_("trophies", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            d.trophies.add(new MuseumPayload.Trophy(t.m_128342_("champion"), t.m_128461_("name"),
                    t.m_128461_("tournament"), t.m_128454_("at")));
        }
        list = tag.m_128437_("eras", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // Era ids are cut to 48 characters and names to 64; currentEra below gets the same 48
            // limit as era ids.
            d.eras.add(new MuseumPayload.Era(cut(t.m_128461_("id"), 48), cut(t.m_128461_("name"), 64)));
        }
        d.currentEra = cut(tag.m_128461_("currentEra"), 48);
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (MuseumSection s : sections.values()) list.add(s.save());
        tag.m_128365_("sections", list);
        list = new ListTag();
        for (MuseumEntry e : entries.values()) list.add(e.save());
        tag.m_128365_("entries", list);
        list = new ListTag();
        for (MuseumPayload.Trophy tr : trophies) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("champion", tr.champion());
            t.m_128359_("name", tr.championName());
            t.m_128359_("tournament", tr.tournament());
            t.m_128356_("at", tr.finishedAt());
            list.add(t);
        }
        tag.m_128365_("trophies", list);
        list = new ListTag();
        for (MuseumPayload.Era er : eras) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", er.id());
            t.m_128359_("name", er.name());
            list.add(t);
        }
        tag.m_128365_("eras", list);
        tag.m_128359_("currentEra", currentEra);
        return tag;
    }
}
