package net.privomex.kaisengrades.rolls;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Every player's cursed roll and reroll credits. */
public final class KaisenRollsSavedData extends SavedData {

    /** One player's roll; technique is "" until the first roll, trait "" or "None" means no trait. */
    public static final class Roll {
        public String technique = "";
        public String trait = "";
        public String tier = "";
        public int credits;
        /** Online play collected toward the next credit. */
        public int playTicks;
    }

    private final Map<UUID, Roll> rolls = new HashMap<>();

    public static KaisenRollsSavedData get(MinecraftServer server) {
        // Saved rolls are found by the name "kaisen_rolls"; renaming it leaves earlier rolls
        // unread.
        return server.m_129783_().m_8895_().m_164861_(KaisenRollsSavedData::load, KaisenRollsSavedData::new, "kaisen_rolls");
    }

    public static KaisenRollsSavedData load(CompoundTag tag) {
        KaisenRollsSavedData data = new KaisenRollsSavedData();
        // Each key is a player UUID as text, as m_7176_ writes it; a key UUID.fromString cannot
        // parse throws and stops the whole load.
        for (String key : tag.m_128431_()) {
            CompoundTag t = tag.m_128469_(key);
            Roll r = data.roll(UUID.fromString(key));
            r.technique = t.m_128461_("technique");
            r.trait = t.m_128461_("trait");
            r.tier = t.m_128461_("tier");
            r.credits = t.m_128451_("credits");
            r.playTicks = t.m_128451_("playTicks");
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        rolls.forEach((id, r) -> {
            CompoundTag t = new CompoundTag();
            t.m_128359_("technique", r.technique);
            t.m_128359_("trait", r.trait);
            t.m_128359_("tier", r.tier);
            t.m_128405_("credits", r.credits);
            t.m_128405_("playTicks", r.playTicks);
            tag.m_128365_(id.toString(), t);
        });
        return tag;
    }

    /** The player's roll, made if new; mark dirty after changing it. */
    public Roll roll(UUID player) {
        // Even a lookup made only to read adds an empty Roll for a new player, and nothing here
        // ever removes one.
        return rolls.computeIfAbsent(player, id -> new Roll());
    }
}
