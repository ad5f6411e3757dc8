package net.privomex.kaisengrades.clans;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Every clan, persisted on the overworld. */
public final class KaisenClansSavedData extends SavedData {

    /** One clan: name (unique, any case), RGB colour, rating, last activity (epoch ms) and members by UUID with their last known name. */
    public static final class Clan {
        public String name;
        public int color;
        public int rating;
        public long lastActive;
        public final Map<UUID, String> members = new LinkedHashMap<>();

        public Clan(String name, int color) {
            this.name = name;
            this.color = color;
        }
    }

    /** Keyed by the lower-case name. */
    private final Map<String, Clan> clans = new LinkedHashMap<>();

    /** The one store, on the overworld whatever level is passed. */
    public static KaisenClansSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(KaisenClansSavedData::load, KaisenClansSavedData::new, "kaisen_clans");
    }

    public Collection<Clan> clans() {
        return clans.values();
    }

    /** The clan a player belongs to, or null. */
    public Clan clanOf(UUID player) {
        for (Clan c : clans.values()) if (c.members.containsKey(player)) return c;
        return null;
    }

    public static KaisenClansSavedData load(CompoundTag tag) {
        KaisenClansSavedData data = new KaisenClansSavedData();
        ListTag list = tag.m_128437_("clans", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Clan c = new Clan(t.m_128461_("name"), t.m_128451_("color"));
            c.rating = t.m_128451_("rating");
            c.lastActive = t.m_128454_("lastActive");
            ListTag members = t.m_128437_("members", 10);
            for (int j = 0; j < members.size(); j++) {
                c.members.put(members.m_128728_(j).m_128342_("uuid"), members.m_128728_(j).m_128461_("name"));
            }
            data.clans.put(c.name.toLowerCase(Locale.ROOT), c);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Clan c : clans.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("name", c.name);
            t.m_128405_("color", c.color);
            t.m_128405_("rating", c.rating);
            t.m_128356_("lastActive", c.lastActive);
            ListTag members = new ListTag();
            c.members.forEach((uuid, name) -> {
                CompoundTag m = new CompoundTag();
                m.m_128362_("uuid", uuid);
                m.m_128359_("name", name);
                members.add(m);
            });
            t.m_128365_("members", members);
            list.add(t);
        }
        tag.m_128365_("clans", list);
        return tag;
    }
}
