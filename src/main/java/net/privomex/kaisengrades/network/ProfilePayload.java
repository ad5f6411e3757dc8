/*
 * Carries everything a profile screen needs for one target player. This covers identity and edit
 * flags, the chosen and unlocked card backgrounds, grade and title, join info, rating and combat
 * stats, the roll result, optional duel and clan blocks, and lists of titles, effects and songs.
 * encode writes the groups in a fixed order, and decode reads them back in exactly that order, so
 * any change must be mirrored on both sides. The duel and clan groups are written only when their
 * has-flag is true; otherwise decode leaves those fields at their initial values.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public class ProfilePayload {

    public static class TitleEntry {
        public String id;
        public String name;
        public String description;
        public int color;
        public boolean selected;

        /**
         * With this constructor all fields stay null, 0 or false until set, and these strings have
         * no "" defaults.
         */
        public TitleEntry() {}

        /**
         * The parameter order (id, name, color, description, selected) follows the wire order, not
         * the field declaration order. A null description is stored as "".
         */
        public TitleEntry(String id, String name, int color, String description, boolean selected) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.description = description == null ? "" : description;
            this.selected = selected;
        }
    }

    public static class EffectEntry {
        public String id;
        public String name;
        public String patternLine;
        public String description;
        public boolean equipped;

        public EffectEntry() {}

        /**
         * A null patternLine or description is stored as "", so rows built here never hold null in
         * those two fields.
         */
        public EffectEntry(String id, String name, String patternLine, String description, boolean equipped) {
            this.id = id;
            this.name = name;
            this.patternLine = patternLine == null ? "" : patternLine;
            this.description = description == null ? "" : description;
            this.equipped = equipped;
        }
    }

    /** One row of the song picker. */
    public static class SongEntry {
        /**
         * Unlike OptionsPayload.SongEntry, these fields have no initial values, so an instance
         * from the no-arg constructor holds null strings until they are assigned.
         */
        public String id;
        public String name;
        public String credit;
        public String soundKey;
        public boolean unlocked;

        public SongEntry() {}

        public SongEntry(String id, String name, String credit, String soundKey, boolean unlocked) {
            this.id = id;
            this.name = name;
            this.credit = credit;
            this.soundKey = soundKey;
            this.unlocked = unlocked;
        }
    }

    public UUID targetUuid = new UUID(0L, 0L);
    public String targetName = "";
    public boolean online;
    public boolean ownProfile;
    public boolean canEdit;

    public int bgIndex = 0;
    public String selectedCardBg = "";
    public final List<String> unlockedCardBgs = new ArrayList<>();

    public String gradeName = "";
    public int gradeColor = 0xFFFFFF;
    public int prestige;
    public String selectedTitleName = "";
    public int selectedTitleColor = 0xFFFFFF;

    public String joinedText = "";
    public String lastOnlineText = "";
    public String joinEra = "";
    public boolean discordVerified;

    public int rating;
    public int highestRating;
    public int rank;
    public int totalRanked;
    public int kills;
    public int deaths;
    /**
     * kd and duelWinRate are strings, so any number formatting happens before encode and reaches
     * the receiver unchanged.
     */
    public String kd = "0";
    public int bestKillStreak;

    public boolean hasRoll;
    public String rollTechnique = "";
    public String rollTrait = "";
    /**
     * rollTier starts as "COMMON", but decode always overwrites it, because the roll fields are
     * written regardless of hasRoll.
     */
    public String rollTier = "COMMON";

    public boolean hasDuels;
    public int duelWins;
    public int duelLosses;
    public int duelDraws;
    public int duelBestStreak;
    public String duelWinRate = "0.0";

    public boolean hasClan;
    public String clanName = "";
    public int clanColor = 0xFFFFFF;
    public String clanGradeName = "";
    public String clanRole = "";
    public int clanRating;

    public final List<TitleEntry> titles = new ArrayList<>();
    public final List<EffectEntry> effects = new ArrayList<>();
    public String selectedSong = "";
    public final List<SongEntry> songs = new ArrayList<>();

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(targetUuid);
        buf.m_130070_(targetName);
        buf.writeBoolean(online);
        buf.writeBoolean(ownProfile);
        buf.writeBoolean(canEdit);

        buf.writeInt(bgIndex);
        buf.m_130070_(selectedCardBg);
        // The background count is a four-byte int, and one string per unlocked background follows
        // it.
        buf.writeInt(unlockedCardBgs.size());
        for (String s : unlockedCardBgs) buf.m_130070_(s);

        buf.m_130070_(gradeName);
        buf.writeInt(gradeColor);
        // prestige uses the m_130130_/m_130242_ pair rather than writeInt/readInt, so decode must
        // read it with m_130242_.
        buf.m_130130_(prestige);
        buf.m_130070_(selectedTitleName);
        buf.writeInt(selectedTitleColor);

        buf.m_130070_(joinedText);
        buf.m_130070_(lastOnlineText);
        buf.m_130070_(joinEra);
        buf.writeBoolean(discordVerified);

        buf.writeInt(rating);
        buf.writeInt(highestRating);
        buf.writeInt(rank);
        buf.writeInt(totalRanked);
        buf.writeInt(kills);
        buf.writeInt(deaths);
        buf.m_130070_(kd);
        buf.writeInt(bestKillStreak);

        // The roll fields are written even when hasRoll is false, so decode reads them
        // unconditionally.
        buf.writeBoolean(hasRoll);
        buf.m_130070_(rollTechnique);
        buf.m_130070_(rollTrait);
        buf.m_130070_(rollTier);

        buf.writeBoolean(hasDuels);
        // Duel stats are written only when hasDuels is true, and decode checks the same flag
        // before reading. For example, with hasDuels false the next value read is the hasClan
        // flag.
        if (hasDuels) {
            buf.writeInt(duelWins);
            buf.writeInt(duelLosses);
            buf.writeInt(duelDraws);
            buf.writeInt(duelBestStreak);
            buf.m_130070_(duelWinRate);
        }

        buf.writeBoolean(hasClan);
        // The clan data follows the same flag-gated pattern. When the flag is false, decode keeps
        // the initial values, such as clanColor 0xFFFFFF and empty names.
        if (hasClan) {
            buf.m_130070_(clanName);
            buf.writeInt(clanColor);
            buf.m_130070_(clanGradeName);
            buf.m_130070_(clanRole);
            buf.writeInt(clanRating);
        }

        // Title rows go out as id, name, color, description, selected, which is the TitleEntry
        // constructor's parameter order, so decode can feed its reads straight into it.
        buf.writeInt(titles.size());
        for (TitleEntry t : titles) {
            buf.m_130070_(t.id);
            buf.m_130070_(t.name);
            buf.writeInt(t.color);
            buf.m_130070_(t.description);
            buf.writeBoolean(t.selected);
        }

        buf.writeInt(effects.size());
        for (EffectEntry e : effects) {
            buf.m_130070_(e.id);
            buf.m_130070_(e.name);
            buf.m_130070_(e.patternLine);
            buf.m_130070_(e.description);
            buf.writeBoolean(e.equipped);
        }

        // The song section uses the same layout as OptionsPayload: the selected id, an int count,
        // then four strings and a flag per row.
        buf.m_130070_(selectedSong);
        buf.writeInt(songs.size());
        for (SongEntry s : songs) {
            buf.m_130070_(s.id);
            buf.m_130070_(s.name);
            buf.m_130070_(s.credit);
            buf.m_130070_(s.soundKey);
            buf.writeBoolean(s.unlocked);
        }
    }

    public static ProfilePayload decode(FriendlyByteBuf buf) {
        // Starting from a fresh instance means any skipped optional group keeps its field
        // initializer values.
        ProfilePayload p = new ProfilePayload();
        p.targetUuid = buf.m_130259_();
        p.targetName = buf.m_130277_();
        p.online = buf.readBoolean();
        p.ownProfile = buf.readBoolean();
        p.canEdit = buf.readBoolean();

        p.bgIndex = buf.readInt();
        p.selectedCardBg = buf.m_130277_();
        int bgCount = buf.readInt();
        for (int i = 0; i < bgCount; i++) p.unlockedCardBgs.add(buf.m_130277_());

        p.gradeName = buf.m_130277_();
        p.gradeColor = buf.readInt();
        p.prestige = buf.m_130242_();
        p.selectedTitleName = buf.m_130277_();
        p.selectedTitleColor = buf.readInt();

        p.joinedText = buf.m_130277_();
        p.lastOnlineText = buf.m_130277_();
        p.joinEra = buf.m_130277_();
        p.discordVerified = buf.readBoolean();

        p.rating = buf.readInt();
        p.highestRating = buf.readInt();
        p.rank = buf.readInt();
        p.totalRanked = buf.readInt();
        p.kills = buf.readInt();
        p.deaths = buf.readInt();
        p.kd = buf.m_130277_();
        p.bestKillStreak = buf.readInt();

        p.hasRoll = buf.readBoolean();
        p.rollTechnique = buf.m_130277_();
        p.rollTrait = buf.m_130277_();
        p.rollTier = buf.m_130277_();

        p.hasDuels = buf.readBoolean();
        // This guard must match encode's hasDuels check, or the reads that follow fall out of
        // step.
        if (p.hasDuels) {
            p.duelWins = buf.readInt();
            p.duelLosses = buf.readInt();
            p.duelDraws = buf.readInt();
            p.duelBestStreak = buf.readInt();
            p.duelWinRate = buf.m_130277_();
        }

        p.hasClan = buf.readBoolean();
        if (p.hasClan) {
            p.clanName = buf.m_130277_();
            p.clanColor = buf.readInt();
            p.clanGradeName = buf.m_130277_();
            p.clanRole = buf.m_130277_();
            p.clanRating = buf.readInt();
        }

        int titleCount = buf.readInt();
        for (int i = 0; i < titleCount; i++) {
            // Left-to-right evaluation makes these reads fill id, name, color, description and
            // selected in wire order.
            p.titles.add(new TitleEntry(buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.readBoolean()));
        }

        int effectCount = buf.readInt();
        for (int i = 0; i < effectCount; i++) {
            // The EffectEntry reads follow id, name, patternLine, description, equipped, matching
            // encode.
            p.effects.add(new EffectEntry(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readBoolean()));
        }

        p.selectedSong = buf.m_130277_();
        int songCount = buf.readInt();
        for (int i = 0; i < songCount; i++) {
            p.songs.add(new SongEntry(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130277_(), buf.readBoolean()));
        }
        return p;
    }
}
