/*
 * Holds one museum article and converts it to and from an NBT compound for KaisenMuseumData. save
 * writes a section id only when one is set and an image only when it has bytes, and load reads an
 * absent key back as null, so both null and empty images come back as null.
 */
package net.privomex.kaisengrades.museum;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** One museum article: its date (epoch seconds), text, the players it names and an optional image. */
public class MuseumEntry {
    public final UUID id;
    public UUID sectionId;
    public long epoch;
    public String title = "";
    public String body = "";
    public String category = "";
    public byte[] image;
    /**
     * players and playerNames are parallel lists: save reads playerNames at each players index, so
     * playerNames must be at least as long.
     */
    public final List<UUID> players = new ArrayList<>();
    public final List<String> playerNames = new ArrayList<>();

    public MuseumEntry(UUID id) {
        this.id = id;
    }

    CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128362_("id", id);
        if (sectionId != null) t.m_128362_("section", sectionId);
        t.m_128356_("epoch", epoch);
        t.m_128359_("title", title);
        t.m_128359_("body", body);
        t.m_128359_("category", category);
        if (image != null && image.length > 0) t.m_128382_("image", image);
        ListTag list = new ListTag();
        for (int i = 0; i < players.size(); i++) {
            CompoundTag p = new CompoundTag();
            p.m_128362_("id", players.get(i));
            p.m_128359_("name", playerNames.get(i));
            list.add(p);
        }
        t.m_128365_("players", list);
        return t;
    }

    static MuseumEntry load(CompoundTag t) {
        MuseumEntry e = new MuseumEntry(t.m_128342_("id"));
        // An absent section key loads as null, which files the entry at the museum root.
        e.sectionId = t.m_128403_("section") ? t.m_128342_("section") : null;
        e.epoch = t.m_128454_("epoch");
        e.title = t.m_128461_("title");
        e.body = t.m_128461_("body");
        e.category = t.m_128461_("category");
        e.image = t.m_128441_("image") ? t.m_128463_("image") : null;
        ListTag list = t.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            e.players.add(list.m_128728_(i).m_128342_("id"));
            e.playerNames.add(list.m_128728_(i).m_128461_("name"));
        }
        return e;
    }
}
