/*
 * Holds one museum folder and converts it to and from NBT; a null parent is saved by leaving out
 * the "parent" key and loads back as null.
 */
package net.privomex.kaisengrades.museum;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** A museum folder; parentId null = at the museum root. */
public class MuseumSection {
    public final UUID id;
    public UUID parentId;
    public String name = "";
    public String eraId = "";
    public int order;
    /**
     * Zero means not yet stamped; KaisenMuseumData.upsertSection fills it with the current time in
     * milliseconds.
     */
    public long createdAt;

    public MuseumSection(UUID id) {
        this.id = id;
    }

    CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128362_("id", id);
        if (parentId != null) t.m_128362_("parent", parentId);
        t.m_128359_("name", name);
        t.m_128359_("era", eraId);
        t.m_128405_("order", order);
        t.m_128356_("created", createdAt);
        return t;
    }

    static MuseumSection load(CompoundTag t) {
        MuseumSection s = new MuseumSection(t.m_128342_("id"));
        s.parentId = t.m_128403_("parent") ? t.m_128342_("parent") : null;
        s.name = t.m_128461_("name");
        s.eraId = t.m_128461_("era");
        s.order = t.m_128451_("order");
        s.createdAt = t.m_128454_("created");
        return s;
    }
}
