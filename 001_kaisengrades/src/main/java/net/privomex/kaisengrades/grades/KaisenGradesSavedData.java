package net.privomex.kaisengrades.grades;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Every player record, persisted on the overworld. */
public final class KaisenGradesSavedData extends SavedData {

    private final Map<UUID, KaisenPlayerData> players = new LinkedHashMap<>();

    /** The one store, on the overworld whatever level is passed. */
    public static KaisenGradesSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(KaisenGradesSavedData::load, KaisenGradesSavedData::new, "kaisen_grades");
    }

    public static KaisenGradesSavedData load(CompoundTag tag) {
        KaisenGradesSavedData data = new KaisenGradesSavedData();
        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            KaisenPlayerData p = KaisenPlayerData.load(list.m_128728_(i));
            data.players.put(p.uuid, p);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (KaisenPlayerData p : players.values()) list.add(p.save());
        tag.m_128365_("players", list);
        return tag;
    }

    /** The record of a player, or null if it never joined. */
    public KaisenPlayerData get(UUID uuid) {
        return players.get(uuid);
    }

    /** The record of a player, made (and marked dirty) if new. */
    public KaisenPlayerData getOrCreate(UUID uuid, String name) {
        KaisenPlayerData p = players.get(uuid);
        if (p == null) {
            players.put(uuid, p = new KaisenPlayerData(uuid, name));
            m_77762_();
        }
        return p;
    }

    /** A copy of all records, safe to iterate while changing them. */
    public List<KaisenPlayerData> getAllPlayers() {
        return List.copyOf(players.values());
    }
}
