/*
 * Holds every clan, keyed by its lower-cased name, plus the invite list in one SavedData stored on
 * the overworld, and converts both to and from NBT. Clan, Rank, Member and Mail are plain mutable
 * holders. A clan's ranks list runs from top to bottom, and each member points at a rank by id, so
 * power, perms, role and isRecruit turn that id into a list position on every call. Invites and
 * stances refer to clans by name, which is why remove also clears them. Apart from purgeExpired,
 * nothing here marks the store dirty, so code that changes the objects must do it.
 */
package net.privomex.kaisengrades.clans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.privomex.kaisengrades.grades.KaisenGradesConfig;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Every clan and pending invite, persisted on the overworld. */
public final class KaisenClansSavedData extends SavedData {

    /** A rank: permission bit j is ClanScreen's RANK_PERM_KEYS[j]. */
    public static final class Rank {
        /**
         * Members refer to a rank by this id, but seniority comes from the rank's position in the
         * ranks list, not from the id.
         */
        public final int id;
        public String name;
        /**
         * Bit mask of permissions; the leader's perms() is 255, all eight low bits set, without
         * looking at any rank.
         */
        public int perms;

        public Rank(int id, String name, int perms) {
            this.id = id;
            this.name = name;
            this.perms = perms;
        }
    }

    /** A membership: last known name, rank id (-1 for the leader), toggles and rating given as a recruit. */
    public static final class Member {
        public String name;
        /**
         * Matches a Rank.id in the same clan; for the leader, power, perms and role return before
         * this is read.
         */
        public int rankId;
        public boolean clanChat, friendlyPvp;
        /**
         * Saved under the key "contribution".
         */
        public int recruitContribution;

        public Member(String name, int rankId) {
            this.name = name;
            this.rankId = rankId;
        }
    }

    /** A clan mail: a message, or a package whose items stay until claimed. */
    public static final class Mail {
        public final UUID id;
        /**
         * Default to empty strings so a mail that never had these set still writes string tags.
         */
        public String senderClan = "", senderName = "", body = "";
        public boolean pkg, claimed, unread;
        public long sentAt;
        /**
         * Saved and loaded as its own integer, separately from the items list.
         */
        public int itemCount;
        public final List<ItemStack> items = new ArrayList<>();

        public Mail(UUID id) {
            this.id = id;
        }
    }

    /** An invite to a clan (by name), dated in epoch ms. */
    public record Invite(String clan, UUID invitee, String inviteeName, long createdAt) {
        public boolean live() {
            // The expiry is configured in minutes and converted to milliseconds: with 10 minutes,
            // an invite is live for 600,000 ms after createdAt, and it counts as expired at
            // exactly that age because the comparison is strict. This is computed on each call, so
            // an expired invite stays in the list until purgeExpired or remove drops it.
            return System.currentTimeMillis() - createdAt < KaisenGradesConfig.CLAN_INVITE_EXPIRY_MINUTES.get() * 60_000L;
        }
    }

    /** One clan: name (unique, any case), RGB colour, rating, dates (epoch ms), ranks top-down, members, stances, mailbox newest first, base. */
    public static final class Clan {
        public String name;
        public int color;
        /**
         * nextRankId is only saved and loaded here; nothing in this class changes it.
         */
        public int rating, highestRating, kills, deaths, nextRankId;
        public long createdAt, lastActive;
        public UUID leader;
        public String motd = "";
        /**
         * Null means no base; otherwise it holds x, y, z, and only then are baseX/baseY/baseZ
         * written and read back.
         */
        public double[] base;
        public final List<Rank> ranks = new ArrayList<>();
        /**
         * Insertion-ordered, and save writes members in iteration order, so join order survives a
         * reload.
         */
        public final Map<UUID, Member> members = new LinkedHashMap<>();
        /** Lower-case clan name to "ALLY" or "ENEMY"; missing = NEUTRAL. */
        public final Map<String, String> stances = new HashMap<>();
        /**
         * Saved and loaded in list order, so the mailbox keeps its order across restarts.
         */
        public final List<Mail> mailbox = new ArrayList<>();

        public Clan(String name, int color) {
            this.name = name;
            this.color = color;
        }

        /** Index of a rank id in the top-down list, -1 if none. */
        public int rankIndex(int id) {
            // Linear scan that returns the first rank carrying the id.
            for (int i = 0; i < ranks.size(); i++) if (ranks.get(i).id == id) return i;
            return -1;
        }

        public Rank rank(int id) {
            int i = rankIndex(id);
            // Null when no rank in this clan has that id.
            return i < 0 ? null : ranks.get(i);
        }

        /** Leader: ranks + 1; rank at index i: ranks - i. */
        public int power(UUID member) {
            // Example with 3 ranks: the leader gets 4, the top rank (index 0) gets 3 and the
            // bottom rank (index 2) gets 1, so a higher number means more seniority.
            return member.equals(leader) ? ranks.size() + 1 : ranks.size() - rankIndex(members.get(member).rankId);
        }

        /** Permission bits: all for the leader. */
        public int perms(UUID member) {
            // The leader needs no rank entry; other members read the mask of the rank their rankId
            // names.
            return member.equals(leader) ? 255 : rank(members.get(member).rankId).perms;
        }

        /** "Leader" or the exact rank name. */
        public String role(UUID member) {
            return member.equals(leader) ? "Leader" : rank(members.get(member).rankId).name;
        }

        /** Holds the bottom rank. */
        public boolean isRecruit(UUID member) {
            // The bottom rank is the last list index. With only one rank, every non-leader member
            // is a recruit, and the leader never is.
            return !member.equals(leader) && rankIndex(members.get(member).rankId) == ranks.size() - 1;
        }

        public Mail mail(UUID id) {
            // Returns the first mail with an equal id, or null.
            for (Mail m : mailbox) if (m.id.equals(id)) return m;
            return null;
        }

        /** Adds to the rating (never below 0), keeps the peak, marks the clan active. */
        public void addRating(int delta) {
            // Example: rating 5 with delta -8 gives 0, not -3; highestRating only ever rises
            // because it takes the max.
            rating = Math.max(0, rating + delta);
            highestRating = Math.max(highestRating, rating);
            lastActive = System.currentTimeMillis();
        }
    }

    /** Keyed by the lower-case name. */
    private final Map<String, Clan> clans = new LinkedHashMap<>();
    /**
     * Public, mutable list that may hold expired entries; invite() filters them out and
     * purgeExpired removes them.
     */
    public final List<Invite> invites = new ArrayList<>();

    /** The one store, on the overworld whatever level is passed. */
    public static KaisenClansSavedData get(ServerLevel level) {
        // Always goes to the server's overworld, whatever level is passed, so every dimension
        // shares the single store saved as "kaisen_clans". Load is used for existing data and the
        // constructor otherwise.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(KaisenClansSavedData::load, KaisenClansSavedData::new, "kaisen_clans");
    }

    public Collection<Clan> clans() {
        // Live view of the map's values, in insertion order.
        return clans.values();
    }

    /** The clan of that name in any case, or null. */
    public Clan clan(String name) {
        // Lower-casing with Locale.ROOT keeps the key the same whatever the server's default
        // locale is.
        return clans.get(name.toLowerCase(Locale.ROOT));
    }

    public void add(Clan c) {
        // Replaces any clan whose name matches in any case. The key is taken from the name at this
        // moment and does not follow later changes to c.name.
        clans.put(c.name.toLowerCase(Locale.ROOT), c);
    }

    /** Deletes a clan with its invites and the stances toward it. */
    public void remove(Clan c) {
        // The key is derived from the clan's current name, the same way add builds it.
        String key = c.name.toLowerCase(Locale.ROOT);
        clans.remove(key);
        // Invites keep the clan name as given, so they are matched ignoring case.
        invites.removeIf(i -> i.clan().equalsIgnoreCase(key));
        // Stances are keyed by lower-case names, so this plain key removal drops every stance
        // toward the deleted clan.
        for (Clan o : clans.values()) o.stances.remove(key);
    }

    /** The clan a player belongs to, or null. */
    public Clan clanOf(UUID player) {
        // Scans every clan in order and returns the first whose members contain the player.
        for (Clan c : clans.values()) if (c.members.containsKey(player)) return c;
        return null;
    }

    /** The live invite from a clan to a player, or null. */
    public Invite invite(String clan, UUID player) {
        // Expired invites are skipped here but not removed.
        for (Invite i : invites) if (i.live() && i.invitee().equals(player) && i.clan().equalsIgnoreCase(clan)) return i;
        return null;
    }

    /** Drops expired invites. */
    public void purgeExpired() {
        // removeIf reports whether anything was dropped, so the store is marked dirty only when
        // the list actually changed.
        if (invites.removeIf(i -> !i.live())) m_77762_();
    }

    public static KaisenClansSavedData load(CompoundTag tag) {
        KaisenClansSavedData data = new KaisenClansSavedData();
        // Type 10 selects compound elements; if the "clans" key is absent, the list is empty and
        // no clans load.
        ListTag list = tag.m_128437_("clans", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // Each field is read under the same key the save method writes it to.
            Clan c = new Clan(t.m_128461_("name"), t.m_128451_("color"));
            c.rating = t.m_128451_("rating");
            c.highestRating = t.m_128451_("highestRating");
            c.kills = t.m_128451_("kills");
            c.deaths = t.m_128451_("deaths");
            c.nextRankId = t.m_128451_("nextRankId");
            c.createdAt = t.m_128454_("createdAt");
            c.lastActive = t.m_128454_("lastActive");
            c.leader = t.m_128342_("leader");
            c.motd = t.m_128461_("motd");
            // Mirrors save: the base is rebuilt only when baseX exists, otherwise it stays null.
            if (t.m_128441_("baseX")) c.base = new double[] {t.m_128459_("baseX"), t.m_128459_("baseY"), t.m_128459_("baseZ")};
            // Ranks are appended in saved order, which keeps the top-down order that power and
            // isRecruit rely on.
            for (CompoundTag r : compounds(t, "ranks")) c.ranks.add(new Rank(r.m_128451_("id"), r.m_128461_("name"), r.m_128451_("perms")));
            for (CompoundTag m : compounds(t, "members")) {
                Member member = new Member(m.m_128461_("name"), m.m_128451_("rank"));
                member.clanChat = m.m_128471_("chat");
                member.friendlyPvp = m.m_128471_("pvp");
                member.recruitContribution = m.m_128451_("contribution");
                c.members.put(m.m_128342_("uuid"), member);
            }
            CompoundTag stances = t.m_128469_("stances");
            // Stance keys are copied exactly as saved, and save writes the map's lower-case keys.
            for (String k : stances.m_128431_()) c.stances.put(k, stances.m_128461_(k));
            for (CompoundTag m : compounds(t, "mailbox")) {
                Mail mail = new Mail(m.m_128342_("id"));
                mail.senderClan = m.m_128461_("senderClan");
                mail.senderName = m.m_128461_("senderName");
                mail.body = m.m_128461_("body");
                mail.pkg = m.m_128471_("pkg");
                mail.claimed = m.m_128471_("claimed");
                mail.unread = m.m_128471_("unread");
                mail.sentAt = m.m_128454_("sentAt");
                mail.itemCount = m.m_128451_("itemCount");
                // Each saved compound is rebuilt into an ItemStack through ItemStack's factory.
                for (CompoundTag s : compounds(m, "items")) mail.items.add(ItemStack.m_41712_(s));
                c.mailbox.add(mail);
            }
            // add re-keys by the lower-cased name, so two saved clans whose names differ only in
            // case collapse into one, and the later one wins.
            data.add(c);
        }
        for (CompoundTag t : compounds(tag, "invites")) {
            // Invites load without an expiry check; expired ones come back until purgeExpired
            // runs.
            data.invites.add(new Invite(t.m_128461_("clan"), t.m_128342_("invitee"), t.m_128461_("name"), t.m_128454_("createdAt")));
        }
        return data;
    }

    /**
     * Copies the compound elements of a list into a Java list; a missing key gives an empty list.
     */
    private static List<CompoundTag> compounds(CompoundTag tag, String key) {
        ListTag list = tag.m_128437_(key, 10);
        List<CompoundTag> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.m_128728_(i));
        return out;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Clan c : clans.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("name", c.name);
            t.m_128405_("color", c.color);
            t.m_128405_("rating", c.rating);
            t.m_128405_("highestRating", c.highestRating);
            t.m_128405_("kills", c.kills);
            t.m_128405_("deaths", c.deaths);
            t.m_128405_("nextRankId", c.nextRankId);
            t.m_128356_("createdAt", c.createdAt);
            t.m_128356_("lastActive", c.lastActive);
            t.m_128362_("leader", c.leader);
            t.m_128359_("motd", c.motd);
            // Written only when a base is set, so load can tell "no base" from a base at the
            // origin.
            if (c.base != null) {
                t.m_128347_("baseX", c.base[0]);
                t.m_128347_("baseY", c.base[1]);
                t.m_128347_("baseZ", c.base[2]);
            }
            ListTag ranks = new ListTag();
            for (Rank r : c.ranks) {
                CompoundTag rt = new CompoundTag();
                rt.m_128405_("id", r.id);
                rt.m_128359_("name", r.name);
                rt.m_128405_("perms", r.perms);
                ranks.add(rt);
            }
            t.m_128365_("ranks", ranks);
            ListTag members = new ListTag();
            c.members.forEach((uuid, m) -> {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("uuid", uuid);
                mt.m_128359_("name", m.name);
                mt.m_128405_("rank", m.rankId);
                mt.m_128379_("chat", m.clanChat);
                mt.m_128379_("pvp", m.friendlyPvp);
                mt.m_128405_("contribution", m.recruitContribution);
                members.add(mt);
            });
            t.m_128365_("members", members);
            CompoundTag stances = new CompoundTag();
            // Stance values are stored as string tags, matching the string read in load.
            c.stances.forEach((k, v) -> stances.m_128365_(k, StringTag.m_129297_(v)));
            t.m_128365_("stances", stances);
            ListTag mailbox = new ListTag();
            for (Mail m : c.mailbox) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("id", m.id);
                mt.m_128359_("senderClan", m.senderClan);
                mt.m_128359_("senderName", m.senderName);
                mt.m_128359_("body", m.body);
                mt.m_128379_("pkg", m.pkg);
                mt.m_128379_("claimed", m.claimed);
                mt.m_128379_("unread", m.unread);
                mt.m_128356_("sentAt", m.sentAt);
                mt.m_128405_("itemCount", m.itemCount);
                ListTag items = new ListTag();
                // Each stack is written into a fresh compound.
                for (ItemStack s : m.items) items.add(s.m_41739_(new CompoundTag()));
                mt.m_128365_("items", items);
                mailbox.add(mt);
            }
            t.m_128365_("mailbox", mailbox);
            list.add(t);
        }
        tag.m_128365_("clans", list);
        ListTag invites = new ListTag();
        for (Invite i : this.invites) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("clan", i.clan());
            t.m_128362_("invitee", i.invitee());
            t.m_128359_("name", i.inviteeName());
            t.m_128356_("createdAt", i.createdAt());
            invites.add(t);
        }
        // All invites are written, expired ones included.
        tag.m_128365_("invites", invites);
        return tag;
    }
}
