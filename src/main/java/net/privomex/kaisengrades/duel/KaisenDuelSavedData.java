/*
 * Keeps one duel record per player, keyed by UUID, in a SavedData that always lives on the
 * server's overworld as "kaisen_duels". Records are created lazily by getOrCreate, which marks the
 * data dirty; code that changes an existing record's counters must mark it dirty itself. Save and
 * load write each record as one compound, using short keys for the streak and rating fields.
 */
package net.privomex.kaisengrades.duel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Every player's duel record, persisted on the overworld. */
public final class KaisenDuelSavedData extends SavedData {

    /** One player's duels; a forfeit also counts as a loss. */
    public static final class DuelRecord {
        public final UUID uuid;
        public String name;
        public int wins;
        public int losses;
        public int draws;
        public int forfeits;
        public int currentStreak;
        public int bestWinStreak;
        public int ratingFromDuels;

        public DuelRecord(UUID uuid, String name) {
            this.uuid = uuid;
            // A null name becomes empty, so save never writes a null string.
            this.name = name == null ? "" : name;
        }

        public int played() {
            // Forfeits are left out because a forfeit is already counted as a loss. Example: 3
            // wins, 2 losses (one a forfeit) and 1 draw give 6 played.
            return wins + losses + draws;
        }
    }

    /**
     * Insertion-ordered, so records keep their first-seen order across save and load.
     */
    private final Map<UUID, DuelRecord> records = new LinkedHashMap<>();

    public static KaisenDuelSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(KaisenDuelSavedData::load, KaisenDuelSavedData::new, "kaisen_duels");
    }

    /** A player's record, or null if they never duelled. */
    public DuelRecord get(UUID uuid) {
        return records.get(uuid);
    }

    /** A player's record, made (and marked dirty) if new. */
    public DuelRecord getOrCreate(UUID uuid, String name) {
        DuelRecord r = records.get(uuid);
        if (r == null) {
            // The assignment inside put leaves r pointing at the new record returned below.
            records.put(uuid, r = new DuelRecord(uuid, name));
            m_77762_();
        }
        return r;
    }

    public Collection<DuelRecord> all() {
        // Live view of the map's values.
        return records.values();
    }

    public static KaisenDuelSavedData load(CompoundTag tag) {
        KaisenDuelSavedData data = new KaisenDuelSavedData();
        ListTag list = tag.m_128437_("records", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            DuelRecord r = new DuelRecord(t.m_128342_("uuid"), t.m_128461_("name"));
            r.wins = t.m_128451_("wins");
            r.losses = t.m_128451_("losses");
            r.draws = t.m_128451_("draws");
            r.forfeits = t.m_128451_("forfeits");
            // The keys "streak", "bestStreak" and "rating" map to currentStreak, bestWinStreak and
            // ratingFromDuels, as written by the save method.
            r.currentStreak = t.m_128451_("streak");
            r.bestWinStreak = t.m_128451_("bestStreak");
            r.ratingFromDuels = t.m_128451_("rating");
            data.records.put(r.uuid, r);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (DuelRecord r : records.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("uuid", r.uuid);
            t.m_128359_("name", r.name);
            t.m_128405_("wins", r.wins);
            t.m_128405_("losses", r.losses);
            t.m_128405_("draws", r.draws);
            t.m_128405_("forfeits", r.forfeits);
            t.m_128405_("streak", r.currentStreak);
            t.m_128405_("bestStreak", r.bestWinStreak);
            t.m_128405_("rating", r.ratingFromDuels);
            list.add(t);
        }
        tag.m_128365_("records", list);
        return tag;
    }
}
