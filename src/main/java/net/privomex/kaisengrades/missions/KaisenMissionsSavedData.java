package net.privomex.kaisengrades.missions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The Kaisen Pass (season, curve, levels, objective sets), every player's pass and wallet, and the shop catalog. */
public final class KaisenMissionsSavedData extends SavedData {

    /** Pass levels, numbered 1..LEVELS. */
    public static final int LEVELS = 30;
    static final long DAY_MS = 86_400_000L;

    public String seasonName = "Season 1";
    /**
     * The default season ends 30 days after this data is first created.
     */
    public long seasonEnd = System.currentTimeMillis() + 30 * DAY_MS;
    public int baseCost = 100;
    public int costStep = 10;
    public int xpDuelPlayed = 25;
    public int xpDuelWon = 25;
    /** Level n's reward at index n-1: kind, id, amount. */
    public ListTag levels = new ListTag();
    /** Objective template types an admin switched off. */
    public final Set<String> disabled = new HashSet<>();
    /** The server-wide objective sets, drawn for dayKey (epoch day) and weekKey (epoch day of its Monday). */
    public final List<String> daily = new ArrayList<>();
    public final List<String> weekly = new ArrayList<>();
    /**
     * -1 matches no current day or week, so the first renewSets always draws both sets.
     */
    public long dayKey = -1;
    public long weekKey = -1;
    /** Per player UUID: coins, xp, claimed {level: true}, daily and weekly {key, progress {type: n}, claimed {type: true}}. */
    public CompoundTag players = new CompoundTag();
    /** Shop rows: tab, kind, item, name, amount, price, nbt. */
    public ListTag shop = new ListTag();

    public KaisenMissionsSavedData() {
        // Code reads level n at index n-1, so the list holds exactly LEVELS entries. Each starts
        // as 100 coins with an empty id, which grant accepts.
        for (int i = 0; i < LEVELS; i++) {
            CompoundTag level = new CompoundTag();
            level.m_128359_("kind", "COINS");
            level.m_128359_("id", "");
            level.m_128405_("amount", 100);
            levels.add(level);
        }
    }

    public static KaisenMissionsSavedData get(MinecraftServer server) {
        // The data is kept under the name kaisen_missions and created empty on first use.
        return server.m_129783_().m_8895_().m_164861_(KaisenMissionsSavedData::load, KaisenMissionsSavedData::new, "kaisen_missions");
    }

    public static KaisenMissionsSavedData load(CompoundTag tag) {
        KaisenMissionsSavedData d = new KaisenMissionsSavedData();
        d.seasonName = tag.m_128461_("seasonName");
        d.seasonEnd = tag.m_128454_("seasonEnd");
        d.baseCost = tag.m_128451_("baseCost");
        d.costStep = tag.m_128451_("costStep");
        d.xpDuelPlayed = tag.m_128451_("xpDuelPlayed");
        d.xpDuelWon = tag.m_128451_("xpDuelWon");
        // Tag type 10 reads the list as compound tags.
        d.levels = tag.m_128437_("levels", 10);
        KaisenPlayerData.read(tag, "disabled", d.disabled);
        KaisenPlayerData.read(tag, "daily", d.daily);
        KaisenPlayerData.read(tag, "weekly", d.weekly);
        d.dayKey = tag.m_128454_("dayKey");
        d.weekKey = tag.m_128454_("weekKey");
        d.players = tag.m_128469_("players");
        d.shop = tag.m_128437_("shop", 10);
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("seasonName", seasonName);
        tag.m_128356_("seasonEnd", seasonEnd);
        tag.m_128405_("baseCost", baseCost);
        tag.m_128405_("costStep", costStep);
        tag.m_128405_("xpDuelPlayed", xpDuelPlayed);
        tag.m_128405_("xpDuelWon", xpDuelWon);
        tag.m_128365_("levels", levels);
        tag.m_128365_("disabled", KaisenPlayerData.strings(disabled));
        tag.m_128365_("daily", KaisenPlayerData.strings(daily));
        tag.m_128365_("weekly", KaisenPlayerData.strings(weekly));
        tag.m_128356_("dayKey", dayKey);
        tag.m_128356_("weekKey", weekKey);
        tag.m_128365_("players", players);
        tag.m_128365_("shop", shop);
        return tag;
    }

    /** The player's pass record, made if new; mark dirty after changing it. */
    public CompoundTag player(UUID id) {
        // Records are keyed by the UUID string.
        String key = id.toString();
        if (!players.m_128441_(key)) {
            CompoundTag p = new CompoundTag();
            // Created with an empty claimed tag, so level checks never find it missing.
            p.m_128365_("claimed", new CompoundTag());
            players.m_128365_(key, p);
        }
        return players.m_128469_(key);
    }

    /** The player's daily or weekly lane for the current set, emptied when the day or week has rolled. */
    public CompoundTag lane(UUID id, boolean weekly) {
        CompoundTag p = player(id);
        String name = weekly ? "weekly" : "daily";
        long key = weekly ? weekKey : dayKey;
        // A lane whose stored key differs from the current dayKey or weekKey is replaced with
        // empty progress and claims, so run renewSets before calling this.
        if (!p.m_128441_(name) || p.m_128469_(name).m_128454_("key") != key) {
            CompoundTag lane = new CompoundTag();
            lane.m_128356_("key", key);
            lane.m_128365_("progress", new CompoundTag());
            lane.m_128365_("claimed", new CompoundTag());
            p.m_128365_(name, lane);
        }
        return p.m_128469_(name);
    }
}
