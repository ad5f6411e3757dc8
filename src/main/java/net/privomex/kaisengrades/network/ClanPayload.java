/*
 * Snapshot of one player's clan page, filled in on the server and rebuilt on the client by decode.
 * encode writes, in order: the permission flags, the rank list, the clan's headline stats, then
 * the member, invite, clan and mailbox lists, and finally the tab to open. Each list is preceded
 * by its size as an int. decode reads the exact same sequence into a fresh instance. The format
 * has no tags, so a field that is added or moved must change both methods together.
 */
package net.privomex.kaisengrades.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/**
 * Client mirror of the server's clan page snapshot.
 */
public class ClanPayload {

    /**
     * These nine flags lead the wire format and are written in declaration order.
     */
    public boolean inClan;
    public boolean isLeader;
    public boolean canInvite;
    public boolean canKick;
    public boolean canMail;
    public boolean canDiplomacy;
    public boolean canEdit;
    public boolean canSetBase;
    public boolean canManageMembers;
    /**
     * Ranks are written between the flags and myRolePower, not with the other lists near the end.
     * Each entry is id, name, perms, members.
     */
    public final List<RankEntry> ranks = new ArrayList<>();
    public int myRolePower;
    /**
     * Stays 16 only when this object is built without setting it. decode always overwrites it from
     * the stream.
     */
    public int maxNameLen = 16;

    public String clanName = "";
    /**
     * Packed color int, 0xFFFFFF by default. The nested entries use the same default.
     */
    public int clanColor = 0xFFFFFF;
    public String clanGradeName = "";
    public int rating;
    public int highestRating;
    public int kills;
    public int deaths;
    /**
     * The kill/death figure is sent as preformatted text, "0" by default, not as a number.
     */
    public String kdText = "0";
    public int memberCount;
    public int memberLimit;
    public String motd = "";
    /**
     * Creation time is also sent as display text.
     */
    public String createdText = "";
    public String myRole = "";
    public boolean myClanChat;
    public boolean myFriendlyPvp;
    public int pendingInvites;
    /**
     * unreadMail is declared with the header fields but is written after allClans, just before the
     * mailbox list. Keep that position in both methods.
     */
    public int unreadMail;

    /**
     * Written last of all, after the mailbox, and read last by decode.
     */
    public String openTab = "";

    /**
     * These lists are final and start empty. The server fills them before encode, and decode
     * appends into the new instance's lists, so a count of zero just leaves a list empty.
     */
    public final List<MemberEntry> members = new ArrayList<>();
    public final List<SimplePlayer> invitable = new ArrayList<>();
    /**
     * Invites are sent as bare strings, one per entry, with no id attached.
     */
    public final List<String> outgoingInvites = new ArrayList<>();
    public final List<String> incomingInvites = new ArrayList<>();
    public final List<ClanBrief> allClans = new ArrayList<>();
    public final List<MailEntry> mailbox = new ArrayList<>();

    public static class MemberEntry {
        public UUID uuid;
        public String name;
        public String role;
        public int roleColor;
        public int rolePower;
        public boolean online;
        public int rankId;

        public MemberEntry() {
            this.uuid = new UUID(0L, 0L);
            this.name = "";
            this.role = "";
            this.roleColor = 0xFFFFFF;
            // rankId defaults to -1 for an entry built without arguments.
            this.rankId = -1;
        }

        public MemberEntry(UUID uuid, String name, String role, int roleColor, int rolePower, boolean online, int rankId) {
            this.uuid = uuid;
            this.name = name;
            this.role = role;
            this.roleColor = roleColor;
            this.rolePower = rolePower;
            this.online = online;
            this.rankId = rankId;
        }
    }

    public static class RankEntry {
        public final int id;
        public final String name;
        /**
         * perms is sent as a plain int. This class gives its bits no meaning.
         */
        public final int perms;
        public final int members;

        public RankEntry(int id, String name, int perms, int members) {
            this.id = id;
            this.name = name;
            this.perms = perms;
            this.members = members;
        }
    }

    public static class SimplePlayer {
        public UUID uuid;
        public String name;

        public SimplePlayer() {
            this.uuid = new UUID(0L, 0L);
            this.name = "";
        }

        public SimplePlayer(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    public static class ClanBrief {
        public String name;
        public int color;
        public String gradeName;
        public int rating;
        public int members;
        public boolean mine;
        public String stance;

        public ClanBrief() {
            this.name = "";
            this.color = 0xFFFFFF;
            this.gradeName = "";
            // Stance defaults to "NEUTRAL". Otherwise it travels as a free string, not an enum, so
            // whatever text the server sets reaches the client as is.
            this.stance = "NEUTRAL";
        }

        public ClanBrief(String name, int color, String gradeName, int rating, int members, boolean mine, String stance) {
            this.name = name;
            this.color = color;
            this.gradeName = gradeName;
            this.rating = rating;
            this.members = members;
            this.mine = mine;
            this.stance = stance;
        }
    }

    public static class MailEntry {
        public UUID id;
        public String senderClan;
        public String senderName;
        public boolean pkg;
        public boolean claimed;
        public boolean unread;
        /**
         * itemCount is sent as its own int. It is separate from the items list, which is written
         * after body with its own size prefix.
         */
        public int itemCount;
        public String sentText;
        public String body;
        public final List<ItemStack> items = new ArrayList<>();

        public MailEntry() {
            this.id = new UUID(0L, 0L);
            this.senderClan = "";
            this.senderName = "";
            this.sentText = "";
            this.body = "";
        }

        public MailEntry(UUID id, String senderClan, String senderName, boolean pkg, boolean claimed, boolean unread, int itemCount, String sentText, String body) {
            this.id = id;
            this.senderClan = senderClan;
            this.senderName = senderName;
            this.pkg = pkg;
            this.claimed = claimed;
            this.unread = unread;
            this.itemCount = itemCount;
            this.sentText = sentText;
            // Only body is changed from null to an empty string here. The other strings are stored
            // exactly as given.
            this.body = body == null ? "" : body;
        }
    }

    /**
     * Every count is a 4-byte int, so the byte layout depends only on the order of these
     * statements.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(inClan);
        buf.writeBoolean(isLeader);
        buf.writeBoolean(canInvite);
        buf.writeBoolean(canKick);
        buf.writeBoolean(canMail);
        buf.writeBoolean(canDiplomacy);
        buf.writeBoolean(canEdit);
        buf.writeBoolean(canSetBase);
        buf.writeBoolean(canManageMembers);
        buf.writeInt(ranks.size());
        for (RankEntry r : ranks) {
            buf.writeInt(r.id);
            buf.m_130070_(r.name);
            buf.writeInt(r.perms);
            buf.writeInt(r.members);
        }

        buf.writeInt(myRolePower);
        buf.writeInt(maxNameLen);

        buf.m_130070_(clanName);
        buf.writeInt(clanColor);
        buf.m_130070_(clanGradeName);
        buf.writeInt(rating);
        buf.writeInt(highestRating);
        buf.writeInt(kills);
        buf.writeInt(deaths);
        buf.m_130070_(kdText);
        buf.writeInt(memberCount);
        buf.writeInt(memberLimit);
        buf.m_130070_(motd);
        buf.m_130070_(createdText);
        buf.m_130070_(myRole);
        buf.writeBoolean(myClanChat);
        buf.writeBoolean(myFriendlyPvp);
        buf.writeInt(pendingInvites);

        // Each member is written as uuid, name, role, roleColor, rolePower, online, rankId. That
        // is the MemberEntry constructor's argument order, which decode relies on.
        buf.writeInt(members.size());
        for (MemberEntry m : members) {
            buf.m_130077_(m.uuid);
            buf.m_130070_(m.name);
            buf.m_130070_(m.role);
            buf.writeInt(m.roleColor);
            buf.writeInt(m.rolePower);
            buf.writeBoolean(m.online);
            buf.writeInt(m.rankId);
        }

        buf.writeInt(invitable.size());
        for (SimplePlayer s : invitable) {
            buf.m_130077_(s.uuid);
            buf.m_130070_(s.name);
        }

        buf.writeInt(outgoingInvites.size());
        for (String s : outgoingInvites) {
            buf.m_130070_(s);
        }

        buf.writeInt(incomingInvites.size());
        for (String s : incomingInvites) {
            buf.m_130070_(s);
        }

        buf.writeInt(allClans.size());
        for (ClanBrief c : allClans) {
            buf.m_130070_(c.name);
            buf.writeInt(c.color);
            buf.m_130070_(c.gradeName);
            buf.writeInt(c.rating);
            buf.writeInt(c.members);
            buf.writeBoolean(c.mine);
            buf.m_130070_(c.stance);
        }

        buf.writeInt(unreadMail);

        buf.writeInt(mailbox.size());
        for (MailEntry m : mailbox) {
            buf.m_130077_(m.id);
            buf.m_130070_(m.senderClan);
            buf.m_130070_(m.senderName);
            buf.writeBoolean(m.pkg);
            buf.writeBoolean(m.claimed);
            buf.writeBoolean(m.unread);
            buf.writeInt(m.itemCount);
            buf.m_130070_(m.sentText);
            buf.m_130070_(m.body);
            // Item stacks are nested in each mail entry: the item count follows body, then that
            // many stacks follow.
            buf.writeInt(m.items.size());
            for (ItemStack s : m.items) {
                buf.m_130055_(s);
            }
        }

        buf.m_130070_(openTab);
    }

    /**
     * Each list is rebuilt from its leading count. For example, a count of 2 for members means
     * exactly two seven-value records are read before the invitable count.
     */
    public static ClanPayload decode(FriendlyByteBuf buf) {
        ClanPayload p = new ClanPayload();
        p.inClan = buf.readBoolean();
        p.isLeader = buf.readBoolean();
        p.canInvite = buf.readBoolean();
        p.canKick = buf.readBoolean();
        p.canMail = buf.readBoolean();
        p.canDiplomacy = buf.readBoolean();
        p.canEdit = buf.readBoolean();
        p.canSetBase = buf.readBoolean();
        p.canManageMembers = buf.readBoolean();

        int rankCount = buf.readInt();
        for (int i = 0; i < rankCount; i++) {
            // The reads are passed straight in as constructor arguments. Java evaluates arguments
            // left to right, so they happen in the order id, name, perms, members, matching
            // encode.
            p.ranks.add(new RankEntry(buf.readInt(), buf.m_130277_(), buf.readInt(), buf.readInt()));
        }
        p.myRolePower = buf.readInt();
        p.maxNameLen = buf.readInt();

        p.clanName = buf.m_130277_();
        p.clanColor = buf.readInt();
        p.clanGradeName = buf.m_130277_();
        p.rating = buf.readInt();
        p.highestRating = buf.readInt();
        p.kills = buf.readInt();
        p.deaths = buf.readInt();
        p.kdText = buf.m_130277_();
        p.memberCount = buf.readInt();
        p.memberLimit = buf.readInt();
        p.motd = buf.m_130277_();
        p.createdText = buf.m_130277_();
        p.myRole = buf.m_130277_();
        p.myClanChat = buf.readBoolean();
        p.myFriendlyPvp = buf.readBoolean();
        p.pendingInvites = buf.readInt();

        int n = buf.readInt();
        for (int i = 0; i < n; i++) {
            // The same left-to-right rule lines these seven reads up with the seven values encode
            // writes for each member.
            p.members.add(new MemberEntry(buf.m_130259_(), buf.m_130277_(), buf.m_130277_(),
                    buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readInt()));
        }

        int ni = buf.readInt();
        for (int i = 0; i < ni; i++) {
            p.invitable.add(new SimplePlayer(buf.m_130259_(), buf.m_130277_()));
        }

        int no = buf.readInt();
        for (int i = 0; i < no; i++) {
            p.outgoingInvites.add(buf.m_130277_());
        }

        int nc = buf.readInt();
        for (int i = 0; i < nc; i++) {
            p.incomingInvites.add(buf.m_130277_());
        }

        int na = buf.readInt();
        for (int i = 0; i < na; i++) {
            p.allClans.add(new ClanBrief(buf.m_130277_(), buf.readInt(), buf.m_130277_(),
                    buf.readInt(), buf.readInt(), buf.readBoolean(), buf.m_130277_()));
        }

        p.unreadMail = buf.readInt();

        int nm = buf.readInt();
        for (int i = 0; i < nm; i++) {
            // Nine reads fill the constructor in order. The item list is read afterwards because
            // the constructor does not take it.
            MailEntry m = new MailEntry(buf.m_130259_(), buf.m_130277_(), buf.m_130277_(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readInt(), buf.m_130277_(), buf.m_130277_());
            int ic = buf.readInt();
            for (int j = 0; j < ic; j++) {
                m.items.add(buf.m_130267_());
            }
            // The entry is added only after its items are read, so the next loop pass starts at
            // the next mail record.
            p.mailbox.add(m);
        }

        // openTab is read last because encode writes it after the whole mailbox.
        p.openTab = buf.m_130277_();
        return p;
    }
}
