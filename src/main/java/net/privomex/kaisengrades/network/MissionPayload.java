/*
 * Holds the full state that the Kaisen Pass screen shows: season and balance numbers, mission
 * rows, pass tiers, toggles, card and song option lists, cost settings and duel XP values. encode
 * writes a fixed sequence of scalars and then count-prefixed lists. decode must read that exact
 * sequence back, so any field added to one method must be added at the same position in the other.
 * The lists are written once and then rebuilt as new ArrayLists on the reading side.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Snapshot of everything the Kaisen Pass screen needs.
 */
public class MissionPayload {

    public record Row(String type, String text, int progress, int target, boolean claimed,
            int xp, int coins, boolean weekly) {
        /**
         * A row is claimable only if it is unclaimed and its progress has reached its target. For
         * example, progress 7 of target 5 counts as ready, and a target of 0 is ready at once
         * unless already claimed.
         */
        public boolean ready() { return !claimed && progress >= target; }
    }

    public record Tier(int tier, String label, String shortLabel, boolean earned, boolean claimed,
            String kind, String rewardId, int amount) {
    }

    public record Toggle(String type, String label, boolean enabled) {
    }

    public record Option(String id, String name) {
    }

    public final String seasonName;
    public final int seasonDaysLeft;
    public final int coins;
    public final int passXp;
    public final int passTier;
    public final int intoTier;
    public final int tierCost;
    public final List<Row> rows;
    public final List<Tier> tiers;
    public final List<Toggle> toggles;
    public final List<Option> cardOptions;
    public final List<Option> songOptions;
    public final int baseCost;
    public final int costStep;
    public final int xpDuelPlayed;
    public final int xpDuelWon;
    public final boolean admin;
    public final int section;

    /**
     * The admin flag and section are the last two constructor parameters, but on the wire they
     * come right after tierCost. The wire order follows encode and decode, not this parameter
     * list.
     */
    public MissionPayload(String seasonName, int seasonDaysLeft, int coins, int passXp,
            int passTier, int intoTier, int tierCost, List<Row> rows, List<Tier> tiers,
            List<Toggle> toggles, List<Option> cardOptions, List<Option> songOptions,
            int baseCost, int costStep, int xpDuelPlayed, int xpDuelWon, boolean admin,
            int section) {
        this.seasonName = seasonName;
        this.seasonDaysLeft = seasonDaysLeft;
        this.coins = coins;
        this.passXp = passXp;
        this.passTier = passTier;
        this.intoTier = intoTier;
        this.tierCost = tierCost;
        this.rows = rows;
        this.tiers = tiers;
        this.toggles = toggles;
        this.cardOptions = cardOptions;
        this.songOptions = songOptions;
        this.baseCost = baseCost;
        this.costStep = costStep;
        this.xpDuelPlayed = xpDuelPlayed;
        this.xpDuelWon = xpDuelWon;
        this.admin = admin;
        this.section = section;
    }

    /**
     * Scalars go first, then the rows, tiers and toggles, each led by its element count, then the
     * two option lists and finally the cost and duel values. An empty list writes only its count
     * of 0.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(seasonName, 64);
        buf.m_130130_(seasonDaysLeft);
        buf.m_130130_(coins);
        buf.m_130130_(passXp);
        buf.m_130130_(passTier);
        buf.m_130130_(intoTier);
        buf.m_130130_(tierCost);
        buf.writeBoolean(admin);
        buf.m_130130_(section);
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130072_(r.type(), 48);
            buf.m_130072_(r.text(), 128);
            buf.m_130130_(r.progress());
            buf.m_130130_(r.target());
            buf.writeBoolean(r.claimed());
            buf.m_130130_(r.xp());
            buf.m_130130_(r.coins());
            buf.writeBoolean(r.weekly());
        }
        buf.m_130130_(tiers.size());
        for (Tier t : tiers) {
            buf.m_130130_(t.tier());
            buf.m_130072_(t.label(), 64);
            // The short label gets the smallest size here (12). The reward id uses 160, the same
            // size C2SMissionAction uses for its second string.
            buf.m_130072_(t.shortLabel(), 12);
            buf.writeBoolean(t.earned());
            buf.writeBoolean(t.claimed());
            buf.m_130072_(t.kind(), 16);
            buf.m_130072_(t.rewardId(), 160);
            buf.m_130130_(t.amount());
        }
        buf.m_130130_(toggles.size());
        for (Toggle t : toggles) {
            buf.m_130072_(t.type(), 48);
            buf.m_130072_(t.label(), 48);
            buf.writeBoolean(t.enabled());
        }
        // Both option lists share one format. The order, cards then songs, is fixed, and decode
        // reads them in that order.
        writeOptions(buf, cardOptions);
        writeOptions(buf, songOptions);
        buf.m_130130_(baseCost);
        buf.m_130130_(costStep);
        buf.m_130130_(xpDuelPlayed);
        buf.m_130130_(xpDuelWon);
    }

    private static void writeOptions(FriendlyByteBuf buf, List<Option> options) {
        buf.m_130130_(options.size());
        for (Option o : options) {
            buf.m_130072_(o.id(), 96);
            buf.m_130072_(o.name(), 96);
        }
    }

    /**
     * Reads the count that writeOptions wrote, then that many id/name pairs with the same size of
     * 96. A count of 0 gives an empty list.
     */
    private static List<Option> readOptions(FriendlyByteBuf buf) {
        List<Option> out = new ArrayList<>();
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++) out.add(new Option(buf.m_130136_(96), buf.m_130136_(96)));
        return out;
    }

    /**
     * Reads the fields in encode's exact order into locals first, then passes them to the
     * constructor in its own parameter order.
     */
    public static MissionPayload decode(FriendlyByteBuf buf) {
        String season = buf.m_130136_(64);
        int daysLeft = buf.m_130242_();
        int coins = buf.m_130242_();
        int xp = buf.m_130242_();
        int tier = buf.m_130242_();
        int into = buf.m_130242_();
        int cost = buf.m_130242_();
        // The admin flag and section sit here, between the scalars and the rows, to mirror encode.
        boolean admin = buf.readBoolean();
        int section = buf.m_130242_();
        List<Row> rows = new ArrayList<>();
        int rowCount = buf.m_130242_();
        for (int i = 0; i < rowCount; i++) {
            rows.add(new Row(buf.m_130136_(48), buf.m_130136_(128), buf.m_130242_(), buf.m_130242_(),
                    buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean()));
        }
        List<Tier> tiers = new ArrayList<>();
        int tierCount = buf.m_130242_();
        for (int i = 0; i < tierCount; i++) {
            // The arguments are evaluated left to right, so the tier number, the three strings and
            // the two flags are read in the order encode wrote them.
            tiers.add(new Tier(buf.m_130242_(), buf.m_130136_(64), buf.m_130136_(12), buf.readBoolean(),
                    buf.readBoolean(), buf.m_130136_(16), buf.m_130136_(160), buf.m_130242_()));
        }
        List<Toggle> toggles = new ArrayList<>();
        int toggleCount = buf.m_130242_();
        for (int i = 0; i < toggleCount; i++) {
            toggles.add(new Toggle(buf.m_130136_(48), buf.m_130136_(48), buf.readBoolean()));
        }
        List<Option> cards = readOptions(buf);
        List<Option> songs = readOptions(buf);
        int baseCost = buf.m_130242_();
        int costStep = buf.m_130242_();
        int duelPlayed = buf.m_130242_();
        int duelWon = buf.m_130242_();
        // The admin flag and section come last in this call even though they were read earlier,
        // because that is where the constructor expects them.
        return new MissionPayload(season, daysLeft, coins, xp, tier, into, cost, rows, tiers,
                toggles, cards, songs, baseCost, costStep, duelPlayed, duelWon, admin, section);
    }
}
