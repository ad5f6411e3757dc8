/*
 * Holds one player's stored record and converts it to and from an NBT compound for the saved data.
 * save writes every field under a fixed key, and load reads the same keys back, so the two must
 * change together. Titles and effects become lists of compound entries. Card backgrounds and songs
 * become lists of plain strings through the shared strings and read helpers. Keys missing from an
 * older tag read back as 0, an empty string or an empty list.
 */
package net.privomex.kaisengrades.grades;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/** One tracked player: login dates, rating, combat record and profile cosmetics. */
public final class KaisenPlayerData {

    /** An owned title: display name, RGB colour and description. */
    public record Title(String name, int color, String description) {}

    public final UUID uuid;
    public String name = "";
    /**
     * Zero means no login has been recorded yet; the login handler copies lastSeen into it only
     * while it is still 0.
     */
    public long firstJoin;
    public long lastSeen;
    /** When offline decay was last counted up to (epoch ms). */
    public long lastDecay;
    /**
     * Kept at 0 or above by KaisenRatings.addRating, which also raises highestRating whenever this
     * goes past it.
     */
    public int rating;
    public int highestRating;
    public int kills;
    public int deaths;
    /**
     * Current run of PvP kills without dying; a death sets it back to 0, while bestKillStreak
     * keeps the maximum reached.
     */
    public int killStreak;
    public int bestKillStreak;
    /**
     * Keyed by title id; the linked map keeps insertion order, so save writes the titles, and load
     * restores them, in the same order.
     */
    public final Map<String, Title> titles = new LinkedHashMap<>();
    public String selectedTitle = "";
    /** Owned effects: id to pattern line. */
    public final Map<String, String> effects = new LinkedHashMap<>();
    public String equippedEffect = "";
    public final Set<String> cardBgs = new LinkedHashSet<>();
    public String selectedCardBg = "";
    public final Set<String> songs = new LinkedHashSet<>();
    public String selectedSong = "";

    public KaisenPlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        // A null name is stored as an empty string, so save never writes a null into the tag.
        this.name = name == null ? "" : name;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("uuid", uuid);
        tag.m_128359_("name", name);
        tag.m_128356_("firstJoin", firstJoin);
        tag.m_128356_("lastSeen", lastSeen);
        tag.m_128356_("lastDecay", lastDecay);
        tag.m_128405_("rating", rating);
        tag.m_128405_("highestRating", highestRating);
        tag.m_128405_("kills", kills);
        tag.m_128405_("deaths", deaths);
        tag.m_128405_("killStreak", killStreak);
        tag.m_128405_("bestKillStreak", bestKillStreak);
        // Each title becomes one compound holding its map id next to the three record fields,
        // since the id is not part of the record.
        ListTag list = new ListTag();
        titles.forEach((id, t) -> {
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", id);
            e.m_128359_("name", t.name());
            e.m_128405_("color", t.color());
            e.m_128359_("description", t.description());
            list.add(e);
        });
        tag.m_128365_("titles", list);
        tag.m_128359_("selectedTitle", selectedTitle);
        ListTag fx = new ListTag();
        effects.forEach((id, pattern) -> {
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", id);
            e.m_128359_("pattern", pattern);
            fx.add(e);
        });
        tag.m_128365_("effects", fx);
        tag.m_128359_("equippedEffect", equippedEffect);
        tag.m_128365_("cardBgs", strings(cardBgs));
        tag.m_128359_("selectedCardBg", selectedCardBg);
        tag.m_128365_("songs", strings(songs));
        tag.m_128359_("selectedSong", selectedSong);
        return tag;
    }

    public static KaisenPlayerData load(CompoundTag tag) {
        KaisenPlayerData p = new KaisenPlayerData(tag.m_128342_("uuid"), tag.m_128461_("name"));
        p.firstJoin = tag.m_128454_("firstJoin");
        p.lastSeen = tag.m_128454_("lastSeen");
        p.lastDecay = tag.m_128454_("lastDecay");
        p.rating = tag.m_128451_("rating");
        p.highestRating = tag.m_128451_("highestRating");
        p.kills = tag.m_128451_("kills");
        p.deaths = tag.m_128451_("deaths");
        p.killStreak = tag.m_128451_("killStreak");
        p.bestKillStreak = tag.m_128451_("bestKillStreak");
        // The element type passed here must match the compound entries that save writes; a missing
        // list comes back empty and leaves the map empty. A repeated id keeps its last entry,
        // because put replaces the earlier one.
        ListTag list = tag.m_128437_("titles", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            p.titles.put(e.m_128461_("id"), new Title(e.m_128461_("name"), e.m_128451_("color"), e.m_128461_("description")));
        }
        p.selectedTitle = tag.m_128461_("selectedTitle");
        ListTag fx = tag.m_128437_("effects", 10);
        // Effects load the same way: a duplicate id overwrites, so the last pattern for that id
        // wins.
        for (int i = 0; i < fx.size(); i++) p.effects.put(fx.m_128728_(i).m_128461_("id"), fx.m_128728_(i).m_128461_("pattern"));
        p.equippedEffect = tag.m_128461_("equippedEffect");
        read(tag, "cardBgs", p.cardBgs);
        p.selectedCardBg = tag.m_128461_("selectedCardBg");
        read(tag, "songs", p.songs);
        p.selectedSong = tag.m_128461_("selectedSong");
        return p;
    }

    /** A list tag of strings (also the Kaisen Pass data's). */
    public static ListTag strings(Collection<String> values) {
        ListTag list = new ListTag();
        for (String s : values) list.add(StringTag.m_129297_(s));
        return list;
    }

    /**
     * Adds to the given collection without clearing it first; with a Set as the target, repeated
     * strings collapse to one.
     */
    public static void read(CompoundTag tag, String key, Collection<String> into) {
        ListTag list = tag.m_128437_(key, 8);
        for (int i = 0; i < list.size(); i++) into.add(list.m_128778_(i));
    }
}
