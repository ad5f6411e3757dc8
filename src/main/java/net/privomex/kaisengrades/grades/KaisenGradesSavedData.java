package net.privomex.kaisengrades.grades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.ForgeConfigSpec;

/** Every player record, persisted on the overworld. */
public final class KaisenGradesSavedData extends SavedData {

    /**
     * Insertion order keeps the saved player order stable.
     */
    private final Map<UUID, KaisenPlayerData> players = new LinkedHashMap<>();
    /** Anti-farm: (killer, victim) to the epoch ms of recent kills. */
    public final Map<List<UUID>, List<Long>> antiFarm = new HashMap<>();

    /** The one store, on the overworld whatever level is passed. */
    public static KaisenGradesSavedData get(ServerLevel level) {
        // This is always the overworld's storage, so every dimension shares one record per player.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(KaisenGradesSavedData::load, KaisenGradesSavedData::new, "kaisen_grades");
    }

    public static KaisenGradesSavedData load(CompoundTag tag) {
        KaisenGradesSavedData data = new KaisenGradesSavedData();
        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            KaisenPlayerData p = KaisenPlayerData.load(list.m_128728_(i));
            // A repeated UUID keeps the later record.
            data.players.put(p.uuid, p);
        }
        ListTag kills = tag.m_128437_("antiFarm", 10);
        for (int i = 0; i < kills.size(); i++) {
            CompoundTag e = kills.m_128728_(i);
            // Each saved entry is one kill time, regrouped here by pair. List.of keys compare by
            // content and order, so (A, B) and (B, A) are separate pairs.
            data.antiFarm.computeIfAbsent(List.of(e.m_128342_("killer"), e.m_128342_("victim")), k -> new ArrayList<>()).add(e.m_128454_("at"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (KaisenPlayerData p : players.values()) list.add(p.save());
        tag.m_128365_("players", list);
        ListTag kills = new ListTag();
        // The map is flattened to one tag per kill time, the shape load reads back.
        antiFarm.forEach((pair, times) -> times.forEach(at -> {
            CompoundTag e = new CompoundTag();
            e.m_128362_("killer", pair.get(0));
            e.m_128362_("victim", pair.get(1));
            e.m_128356_("at", at);
            kills.add(e);
        }));
        tag.m_128365_("antiFarm", kills);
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

    /** Records a kill now; returns how many kills of this victim by this killer fall in the anti-farm window. */
    public int recordKill(UUID killer, UUID victim) {
        List<Long> times = antiFarm.computeIfAbsent(List.of(killer, victim), k -> new ArrayList<>());
        // Expired times are dropped before the new time is added, so the count includes this kill:
        // a first kill returns 1.
        times.removeIf(KaisenGradesSavedData::expired);
        times.add(System.currentTimeMillis());
        return times.size();
    }

    /** Drops kill records older than the anti-farm window. */
    public void purgeExpiredAntiFarmEntries() {
        antiFarm.values().forEach(times -> times.removeIf(KaisenGradesSavedData::expired));
        // Emptied pairs are removed so only pairs with live kills stay.
        antiFarm.values().removeIf(List::isEmpty);
    }

    private static boolean expired(long at) {
        // A time is expired only when strictly older than the window. For example, 30 minutes is
        // 1,800,000 ms.
        return System.currentTimeMillis() - at > KaisenGradesConfig.ANTI_FARM_WINDOW_MINUTES.get() * 60_000L;
    }

    /** Offline decay: a special-grade rating loses its band's weekly decay per full week past the grace days, not below the floor. */
    public void applyDecayIfNeeded(KaisenPlayerData p) {
        // Only ratings at or above the Special Grade Candidate minimum decay.
        if (band(p.rating) < 0) return;
        long week = 7 * 86_400_000L;
        // Decay starts at the later of the grace end and the last counted point. A lastDecay of 0
        // leaves the grace end. The grace uses the band of the current rating.
        long from = Math.max(p.lastSeen + DECAY_GRACE.get(band(p.rating)).get() * 86_400_000L, p.lastDecay);
        // Example: grace 14 days, last seen 30 days ago, never decayed. That is 16 days past
        // grace, giving 2 weeks, and lastDecay moves to day 28 so the spare 2 days carry over.
        long weeks = (System.currentTimeMillis() - from) / week;
        if (weeks <= 0) return;
        // The band is rechecked each week, since a dropping rating can enter a lower band with
        // another decay. The loop stops once it leaves the special grades.
        for (long i = 0; i < weeks && band(p.rating) >= 0; i++) {
            // A rating is never pushed below the floor, and one already below it stays put.
            // Example: 1050 with floor 1000 and decay 80 gives 1000.
            p.rating = Math.max(Math.min(p.rating, KaisenGradesConfig.DECAY_FLOOR_RATING.get()), p.rating - WEEKLY_DECAY.get(band(p.rating)).get());
        }
        // lastDecay advances by all the weeks even when the loop stopped early, so they are not
        // counted again.
        p.lastDecay = from + weeks * week;
        m_77762_();
    }

    static final List<ForgeConfigSpec.IntValue> DECAY_GRACE = List.of(KaisenGradesConfig.SPECIAL_GRADE_CANDIDATE_DECAY_GRACE_DAYS,
            KaisenGradesConfig.SPECIAL_GRADE_III_DECAY_GRACE_DAYS, KaisenGradesConfig.SPECIAL_GRADE_II_DECAY_GRACE_DAYS,
            KaisenGradesConfig.SPECIAL_GRADE_I_DECAY_GRACE_DAYS, KaisenGradesConfig.SPECIAL_GRADE_APEX_DECAY_GRACE_DAYS);
    static final List<ForgeConfigSpec.IntValue> WEEKLY_DECAY = List.of(KaisenGradesConfig.SPECIAL_GRADE_CANDIDATE_WEEKLY_DECAY,
            KaisenGradesConfig.SPECIAL_GRADE_III_WEEKLY_DECAY, KaisenGradesConfig.SPECIAL_GRADE_II_WEEKLY_DECAY,
            KaisenGradesConfig.SPECIAL_GRADE_I_WEEKLY_DECAY, KaisenGradesConfig.SPECIAL_GRADE_APEX_WEEKLY_DECAY);

    /** Decay band by rating alone: 0 = Special Grade Candidate ... 4 = Apex, -1 below the special grades. */
    private static int band(int rating) {
        for (int i = KaisenGradeService.APEX; i >= 5; i--) {
            if (rating >= KaisenGradeService.minRating(i)) return i - 5;
        }
        return -1;
    }
}
