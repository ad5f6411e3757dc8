/*
 * Runs the server side of clans on top of KaisenClansSavedData. It grades clans by rating and by
 * place among active clans, builds the Clan menu payload, and carries out menu actions, chat
 * prompts, mail, bases and the clan part of PvP kills. A menu action goes through handleAction to
 * act, whose result decides whether the data is marked for saving and whether the menu is resent.
 * Actions that need typed text store a Prompt in the in-memory PROMPTS map and close the menu; the
 * player's next chat line reaches onChat, which finishes the rename or the mail. Paths that run
 * outside handleAction mark the data dirty themselves.
 */
package net.privomex.kaisengrades.clans;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.privomex.kaisengrades.clans.KaisenClansSavedData.Clan;
import net.privomex.kaisengrades.clans.KaisenClansSavedData.Invite;
import net.privomex.kaisengrades.clans.KaisenClansSavedData.Mail;
import net.privomex.kaisengrades.clans.KaisenClansSavedData.Member;
import net.privomex.kaisengrades.clans.KaisenClansSavedData.Rank;
import net.privomex.kaisengrades.gifts.KaisenGiftService;
import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.network.C2SClanAction;
import net.privomex.kaisengrades.network.ClanPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenClan;
import net.privomex.kaisengrades.network.S2CToast;
import net.privomex.kaisengrades.profiles.KaisenProfileService;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

import static net.privomex.kaisengrades.grades.KaisenGradesConfig.*;

/** The clan ladder, the Clan menu and its actions, clan chat, friendly PvP, bases and the clan rating. */
public final class KaisenClanService {
    private KaisenClanService() {}

    /**
     * Entry i-1 holds the rating floor for grade index i, so index 0, the lowest grade, has no
     * floor and gradeIndex falls back to it.
     */
    private static final List<ForgeConfigSpec.IntValue> MINIMUMS = List.of(CLAN_GRADE_3_MINIMUM, CLAN_GRADE_2_MINIMUM,
            CLAN_SEMI_GRADE_1_MINIMUM, CLAN_GRADE_1_MINIMUM, CLAN_SPECIAL_GRADE_CANDIDATE_MINIMUM, CLAN_SPECIAL_GRADE_III_MINIMUM,
            CLAN_SPECIAL_GRADE_II_MINIMUM, CLAN_SPECIAL_GRADE_I_MINIMUM, CLAN_APEX_MINIMUM);
    /**
     * Entry i-6 belongs to grade index i; the four highest grades also need a place within that
     * many top active clans.
     */
    private static final List<ForgeConfigSpec.IntValue> TOP_N = List.of(CLAN_SPECIAL_GRADE_III_TOP_ACTIVE_CLANS,
            CLAN_SPECIAL_GRADE_II_TOP_ACTIVE_CLANS, CLAN_SPECIAL_GRADE_I_TOP_ACTIVE_CLANS, CLAN_APEX_TOP_ACTIVE_CLANS);
    /**
     * Indexed by grade index itself, hence one entry more than MINIMUMS; onPvpKill multiplies the
     * kill reward by the entry for the killer's clan grade.
     */
    private static final List<ForgeConfigSpec.DoubleValue> BONUS = List.of(CLAN_GRADE_4_PERSONAL_REWARD_BONUS,
            CLAN_GRADE_3_PERSONAL_REWARD_BONUS, CLAN_GRADE_2_PERSONAL_REWARD_BONUS, CLAN_SEMI_GRADE_1_PERSONAL_REWARD_BONUS,
            CLAN_GRADE_1_PERSONAL_REWARD_BONUS, CLAN_SPECIAL_GRADE_CANDIDATE_PERSONAL_REWARD_BONUS,
            CLAN_SPECIAL_GRADE_III_PERSONAL_REWARD_BONUS, CLAN_SPECIAL_GRADE_II_PERSONAL_REWARD_BONUS,
            CLAN_SPECIAL_GRADE_I_PERSONAL_REWARD_BONUS, CLAN_APEX_PERSONAL_REWARD_BONUS);
    /**
     * Chest menu types from one row to six; openPackage takes entry rows - 1.
     */
    private static final List<MenuType<ChestMenu>> CHESTS = List.of(MenuType.f_39957_, MenuType.f_39958_, MenuType.f_39959_,
            MenuType.f_39960_, MenuType.f_39961_, MenuType.f_39962_);
    /** Best rating first, ties by name. */
    private static final Comparator<Clan> BY_RATING = Comparator
            .comparingInt((Clan c) -> -c.rating).thenComparing(c -> c.name, String.CASE_INSENSITIVE_ORDER);
    /** Permission bits, as ClanScreen's RANK_PERM_KEYS. */
    private static final List<String> KEYS = List.of("INVITE", "KICK", "EDIT", "DIPLOMACY", "MAIL", "SET_BASE", "USE_BASE", "MANAGE");
    /**
     * Each bit is 1 shifted by the key's position in KEYS, so RANK_PERM can toggle a bit by name:
     * "MAIL" sits at position 4 and toggles 16.
     */
    private static final int INVITE = 1, KICK = 2, EDIT = 4, DIPLOMACY = 8, MAIL = 16, SET_BASE = 32, USE_BASE = 64, MANAGE = 128;
    /**
     * Toast colors, with full alpha.
     */
    private static final int OK = 0xFF93C98E, ERROR = 0xFFD38B8B, INFO = 0xFFE7CE8C;
    /**
     * Clan colors without alpha; a new clan gets the one its name's hash picks.
     */
    private static final int[] PALETTE = {0xD38B8B, 0x93C98E, 0x6FA8DC, 0xE7CE8C, 0xB46BE0, 0x6FD3D8, 0xE7A86A, 0xE08AD0};
    private static final String NO_CLAN = "You are not in a clan", NO_PERM = "Your rank can't do that",
            LEADER_ONLY = "Only the leader can do that";

    /** A chat prompt: the action waiting for the text (MAIL_NEW_MESSAGE or RANK_RENAME), its argument, the last server tick. */
    private record Prompt(C2SClanAction.Type type, String arg, int until) {}

    /**
     * At most one waiting prompt per player: a new prompt replaces the old one, and any chat line
     * removes it. It lives only in memory, so a restart drops it.
     */
    private static final Map<UUID, Prompt> PROMPTS = new HashMap<>();

    /** Clan grade index by rating and 1-based rank among active clans (0 = inactive). */
    public static int gradeIndex(int rating, int rank) {
        // Walks from the highest grade down and returns the first one whose floor the rating
        // meets; indexes 6 and up also need a rank from 1 to their top-N count. With a top-N of 3
        // for index 6, a clan at rank 4, or an inactive one at rank 0, that meets index 6's floor
        // still gets index 6 refused, and it takes index 5 if it meets that floor. Returns 0 when
        // no floor is met. APEX must not exceed the size of MINIMUMS.
        for (int i = KaisenGradeService.APEX; i > 0; i--) {
            if (rating >= MINIMUMS.get(i - 1).get() && (i < 6 || rank > 0 && rank <= TOP_N.get(i - 6).get())) return i;
        }
        return 0;
    }

    /** Active within clanActiveDays. */
    private static boolean isActive(Clan c) {
        // lastActive is in epoch milliseconds; multiplying the day count by a long keeps the
        // product from overflowing int, since 30 days is already 2,592,000,000 ms.
        return System.currentTimeMillis() - c.lastActive <= CLAN_ACTIVE_DAYS.get() * 86_400_000L;
    }

    /** Grade index of a clan by its rating and its place among active clans. */
    public static int grade(KaisenClansSavedData d, Clan c) {
        // Sorts every clan on each call and counts only active ones, so rank is the place among
        // active clans. An inactive clan is graded with rank 0 and so can't reach the top-N
        // grades. Clans are matched by identity, and a clan missing from the list grades as 0.
        int rank = 0;
        for (Clan o : d.clans().stream().sorted(BY_RATING).toList()) {
            if (isActive(o)) rank++;
            if (o == c) return gradeIndex(c.rating, isActive(c) ? rank : 0);
        }
        return 0;
    }

    private static KaisenClansSavedData data(MinecraftServer s) {
        // Clan data is read from the overworld's saved data, whatever dimension the player is in.
        return KaisenClansSavedData.get(s.m_129783_());
    }

    private static void say(ServerPlayer p, String text) {
        p.m_213846_(Component.m_237113_(text));
    }

    /** A chat line to every online member of a clan. */
    private static void tell(MinecraftServer s, Clan c, String text) {
        // Iterates a copy of the member ids and skips offline members; callers place this before
        // or after membership changes to choose who hears it.
        for (UUID u : List.copyOf(c.members.keySet())) {
            ServerPlayer p = s.m_6846_().m_11259_(u);
            if (p != null) say(p, text);
        }
    }

    private static int parseId(String s) {
        // Integer.MIN_VALUE marks text that is not a number, standing for no id.
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /** Sends the Clan menu to the player. */
    public static void open(ServerPlayer player) {
        KaisenNetwork.sendToClient(player, new S2COpenClan(build(player, "")));
    }

    /** The Clan menu for a viewer; openTab is "" or "MAIL". */
    public static ClanPayload build(ServerPlayer viewer, String openTab) {
        MinecraftServer s = viewer.f_8924_;
        KaisenClansSavedData d = data(s);
        UUID me = viewer.m_20148_();
        Clan mine = d.clanOf(me);
        ClanPayload p = new ClanPayload();
        p.maxNameLen = CLAN_MAX_NAME_LENGTH.get();
        p.openTab = openTab;
        for (Clan c : d.clans().stream().sorted(BY_RATING).toList()) {
            // Stances are keyed by the other clan's lowercased name; a viewer without a clan sees
            // every clan as NEUTRAL.
            String stance = mine == null ? "NEUTRAL" : mine.stances.getOrDefault(c.name.toLowerCase(Locale.ROOT), "NEUTRAL");
            p.allClans.add(new ClanPayload.ClanBrief(c.name, c.color, KaisenGradeService.gradeName(grade(d, c)), c.rating,
                    c.members.size(), c == mine, stance));
        }
        if (mine == null) {
            // Only live invites from clans that still exist are listed; for a clanless viewer
            // pendingInvites counts these incoming invites, and the member-only fields keep their
            // defaults.
            for (Invite i : d.invites) if (i.live() && i.invitee().equals(me) && d.clan(i.clan()) != null) p.incomingInvites.add(d.clan(i.clan()).name);
            p.pendingInvites = p.incomingInvites.size();
            return p;
        }
        Clan c = mine;
        // Each can* flag below tests one bit of the viewer's permission mask.
        int perms = c.perms(me);
        p.inClan = true;
        p.isLeader = me.equals(c.leader);
        p.canInvite = (perms & INVITE) != 0;
        p.canKick = (perms & KICK) != 0;
        p.canMail = (perms & MAIL) != 0;
        p.canDiplomacy = (perms & DIPLOMACY) != 0;
        p.canEdit = (perms & EDIT) != 0;
        p.canSetBase = (perms & SET_BASE) != 0;
        p.canManageMembers = (perms & MANAGE) != 0;
        for (Rank r : c.ranks) {
            // Each rank entry carries its current head count.
            p.ranks.add(new ClanPayload.RankEntry(r.id, r.name, r.perms, (int) c.members.values().stream().filter(m -> m.rankId == r.id).count()));
        }
        p.myRolePower = c.power(me);
        p.myRole = c.role(me);
        p.clanName = c.name;
        p.clanColor = c.color;
        p.clanGradeName = KaisenGradeService.gradeName(grade(d, c));
        p.rating = c.rating;
        p.highestRating = c.highestRating;
        p.kills = c.kills;
        p.deaths = c.deaths;
        p.kdText = KaisenGradeService.kd(c.kills, c.deaths);
        p.memberCount = c.members.size();
        p.memberLimit = CLAN_MEMBER_LIMIT.get();
        p.motd = c.motd;
        // Creation date in UTC, printed as year-month-day.
        p.createdText = "est. " + LocalDate.ofInstant(Instant.ofEpochMilli(c.createdAt), ZoneOffset.UTC);
        // clanOf(me) returned this clan, so the viewer's member entry exists.
        p.myClanChat = c.members.get(me).clanChat;
        p.myFriendlyPvp = c.members.get(me).friendlyPvp;
        // Members are listed by power, highest first, then by name; the leader's row gets the gold
        // color and the others the plain one, and the online flag is a live lookup.
        c.members.entrySet().stream().sorted(Comparator.comparingInt((Map.Entry<UUID, Member> e) -> -c.power(e.getKey()))
                .thenComparing(e -> e.getValue().name, String.CASE_INSENSITIVE_ORDER)).forEach(e -> p.members.add(new ClanPayload.MemberEntry(
                e.getKey(), e.getValue().name, c.role(e.getKey()), e.getKey().equals(c.leader) ? 0xFFE7CE8C : 0xFFEDE8DC,
                c.power(e.getKey()), s.m_6846_().m_11259_(e.getKey()) != null, e.getValue().rankId)));
        // For a member, pendingInvites counts this clan's live outgoing invites.
        for (Invite i : d.invites) if (i.live() && i.clan().equalsIgnoreCase(c.name)) p.outgoingInvites.add(i.inviteeName());
        p.pendingInvites = p.outgoingInvites.size();
        if (p.canInvite) {
            // Invite candidates are online players with no clan and no invite from this clan yet,
            // sorted by name, and are only computed for ranks that can invite.
            s.m_6846_().m_11314_().stream().filter(o -> d.clanOf(o.m_20148_()) == null && d.invite(c.name, o.m_20148_()) == null)
                    .map(o -> new ClanPayload.SimplePlayer(o.m_20148_(), o.m_36316_().getName()))
                    .sorted(Comparator.comparing((ClanPayload.SimplePlayer o) -> o.name, String.CASE_INSENSITIVE_ORDER)).forEach(p.invitable::add);
        }
        // Mail goes only to ranks with the MAIL bit; unreadMail counts the unread entries among
        // them.
        if (p.canMail) {
            for (Mail m : c.mailbox) {
                ClanPayload.MailEntry e = new ClanPayload.MailEntry(m.id, m.senderClan, m.senderName, m.pkg, m.claimed, m.unread,
                        m.itemCount, KaisenGiftService.ago(m.sentAt), m.body);
                e.items.addAll(m.items);
                p.mailbox.add(e);
                if (m.unread) p.unreadMail++;
            }
        }
        return p;
    }

    /** One Clan menu action: replies with the menu (a red toast first on refusal), or with what the action opens. */
    public static void handleAction(ServerPlayer player, C2SClanAction.Type type, String name, UUID target) {
        // The result of act picks the reply. A non-empty refusal shows a red toast and resends the
        // menu without marking the data; both "" and null mark the data dirty, and only "" resends
        // the menu, since null means act already opened another screen or a prompt. For example,
        // CREATE with a taken name gives a toast and an unchanged menu.
        String refusal = act(player, type, name, target);
        if (refusal != null && !refusal.isEmpty()) S2CToast.send(player, refusal, "", ERROR);
        else data(player.f_8924_).m_77762_();
        if (refusal != null) open(player);
    }

    /** Runs an action; returns "" to refresh the menu, the refusal, or null when the reply is another screen. */
    private static String act(ServerPlayer player, C2SClanAction.Type type, String name, UUID target) {
        MinecraftServer s = player.f_8924_;
        KaisenClansSavedData d = data(s);
        UUID me = player.m_20148_();
        String myName = player.m_36316_().getName();
        Clan c = d.clanOf(me);
        // These actions work without a clan; any other type falls through to the membership check
        // below.
        switch (type) {
            case VIEW_PROFILE -> {
                // target is the player whose profile is asked for.
                KaisenProfileService.open(player, target);
                return null;
            }
            case REFRESH -> {
                return "";
            }
            case CREATE -> {
                if (c != null) return "You are already in a clan";
                String n = name.trim();
                int max = CLAN_MAX_NAME_LENGTH.get();
                // With a max of 16 the pattern is [A-Za-z0-9_]{3,16}; the name is trimmed first,
                // so surrounding spaces don't count.
                if (!n.matches("[A-Za-z0-9_]{3," + max + "}")) return "Names: 3-" + max + " letters, numbers, or underscores";
                if (d.clan(n) != null) return "That name is taken";
                // floorMod keeps the index in 0..7 even when the hash is negative, and lowercasing
                // gives names that differ only in case the same color.
                Clan made = new Clan(n, PALETTE[Math.floorMod(n.toLowerCase(Locale.ROOT).hashCode(), PALETTE.length)]);
                made.leader = me;
                made.createdAt = made.lastActive = System.currentTimeMillis();
                // Ranks are stored highest first: Officer's 255 sets all eight bits, Member gets
                // MAIL and USE_BASE (80), and Recruit gets only USE_BASE. nextRankId then starts
                // past these three ids.
                made.ranks.addAll(List.of(new Rank(0, "Officer", 255), new Rank(1, "Member", MAIL | USE_BASE), new Rank(2, "Recruit", USE_BASE)));
                made.nextRankId = 3;
                // The founder's rank id -1 matches none of the ranks and marks the leader, as
                // TRANSFER also sets it.
                made.members.put(me, new Member(myName, -1));
                d.add(made);
                // Founding drops every invite the player still had.
                d.invites.removeIf(i -> i.invitee().equals(me));
                S2CToast.send(player, "Clan " + n + " founded", "", OK);
                return "";
            }
            case ACCEPT -> {
                if (c != null) return "You are already in a clan";
                Clan k = d.clan(name);
                // An invite from that clan is required, and a clan at the member limit is refused
                // even when it sent one.
                if (k == null || d.invite(k.name, me) == null) return "No invite from " + name;
                if (k.members.size() >= CLAN_MEMBER_LIMIT.get()) return k.name + " is full";
                // Announced before the joiner is added, so only existing members get the line.
                tell(s, k, myName + " joined the clan");
                // Joiners take the last rank in the list, the lowest one; RANK_DELETE always keeps
                // a bottom rank for this.
                k.members.put(me, new Member(myName, k.ranks.get(k.ranks.size() - 1).id));
                k.lastActive = System.currentTimeMillis();
                // Joining clears all of the player's other invites.
                d.invites.removeIf(i -> i.invitee().equals(me));
                return "";
            }
            case DECLINE -> {
                String refusal = decline(player, name);
                // decline sends its own chat line; its null success becomes "" so the menu
                // refreshes.
                return refusal == null ? "" : refusal;
            }
            default -> {}
        }
        // Everything below needs membership, so self is the caller's member entry.
        if (c == null) return NO_CLAN;
        Member self = c.members.get(me);
        boolean leader = me.equals(c.leader);
        int perms = c.perms(me);
        switch (type) {
            case LEAVE -> {
                // A leader must first hand the clan over with TRANSFER or disband it.
                if (leader) return "Transfer leadership or disband";
                c.members.remove(me);
                // The leaver is removed first, so the announcement reaches only those who stay.
                tell(s, c, myName + " left the clan");
            }
            case DISBAND -> {
                if (!leader) return LEADER_ONLY;
                d.remove(c);
                // The clan object keeps its member map after removal, so its members still get
                // this line.
                tell(s, c, "Clan " + c.name + " was disbanded");
            }
            case INVITE, CANCEL_INVITE -> {
                if ((perms & INVITE) == 0) return NO_PERM;
                if (type == C2SClanAction.Type.CANCEL_INVITE) {
                    // Cancelling succeeds even when no invite matched.
                    d.invites.removeIf(i -> i.invitee().equals(target) && i.clan().equalsIgnoreCase(c.name));
                    return "";
                }
                ServerPlayer t = s.m_6846_().m_11259_(target);
                // Only online players without a clan can be invited.
                if (t == null || d.clanOf(target) != null) return "That player can't be invited";
                if (d.invite(c.name, target) != null) return "Already invited";
                // The member limit is checked here and again on ACCEPT, since invites can
                // outnumber free places.
                if (c.members.size() >= CLAN_MEMBER_LIMIT.get()) return "The clan is full";
                // The invite stores its creation time, and the message shows the configured expiry
                // in minutes.
                d.invites.add(new Invite(c.name, target, t.m_36316_().getName(), System.currentTimeMillis()));
                say(t, myName + " invited you to " + c.name + ". Open the Clan menu to accept (expires in "
                        + CLAN_INVITE_EXPIRY_MINUTES.get() + " min).");
                S2CToast.send(t, "Clan invite", "from " + c.name, INFO);
                S2CToast.send(player, "Invited " + t.m_36316_().getName(), "", OK);
            }
            case PROMOTE, DEMOTE, SET_MEMBER_RANK, KICK -> {
                Member t = c.members.get(target);
                // Kicking needs the KICK bit, while promoting, demoting and setting a rank need
                // MANAGE.
                if ((perms & (type == C2SClanAction.Type.KICK ? KICK : MANAGE)) == 0) return NO_PERM;
                // Nobody can act on themselves or on the leader, and the caller's power must be
                // strictly higher than the target's.
                if (t == null || target.equals(me) || target.equals(c.leader) || c.power(me) <= c.power(target)) return "You don't outrank that member";
                ServerPlayer tp = s.m_6846_().m_11259_(target);
                if (type == C2SClanAction.Type.KICK) {
                    c.members.remove(target);
                    if (tp != null) say(tp, "You were kicked from " + c.name);
                    return "";
                }
                int at = c.rankIndex(t.rankId);
                // Ranks are ordered highest first, so promoting lowers the index by one and
                // demoting raises it; for SET_MEMBER_RANK the name field carries the new rank's id
                // as text.
                int to = type == C2SClanAction.Type.PROMOTE ? at - 1 : type == C2SClanAction.Type.DEMOTE ? at + 1 : c.rankIndex(parseId(name));
                if (to < 0 || to >= c.ranks.size()) return "No such rank";
                // A rank at index to counts as ranks.size() - to: with three ranks, index 0 counts
                // 3 and index 2 counts 1. The change is refused unless that count is below the
                // caller's power.
                if (c.ranks.size() - to >= c.power(me)) return "You can only give ranks below your own";
                t.rankId = c.ranks.get(to).id;
                if (tp != null) say(tp, "You are now " + c.ranks.get(to).name + " in " + c.name);
            }
            case TRANSFER -> {
                if (!leader) return LEADER_ONLY;
                Member t = c.members.get(target);
                if (t == null || target.equals(me)) return "Not a member";
                // The old leader drops to the top rank and the new leader gets the marker -1.
                self.rankId = c.ranks.get(0).id;
                t.rankId = -1;
                c.leader = target;
                tell(s, c, t.name + " now leads " + c.name);
            }
            case SET_MOTD -> {
                if ((perms & EDIT) == 0) return NO_PERM;
                String motd = name.strip();
                // The length limit applies after surrounding whitespace is stripped.
                if (motd.length() > CLAN_MAX_MOTD_LENGTH.get()) return "MOTD too long (max " + CLAN_MAX_MOTD_LENGTH.get() + ")";
                c.motd = motd;
                S2CToast.send(player, "MOTD saved", "", OK);
            }
            // Per-member switches, read by onChat and blocksAttack.
            case TOGGLE_CHAT -> self.clanChat = !self.clanChat;
            case TOGGLE_PVP -> self.friendlyPvp = !self.friendlyPvp;
            case SET_ALLY, SET_ENEMY, SET_NEUTRAL -> {
                if ((perms & DIPLOMACY) == 0) return NO_PERM;
                Clan k = d.clan(name);
                if (k == null || k == c) return "No such clan";
                // Stances are one-sided and keyed by lowercased name; neutral is stored as no
                // entry, which build reads as NEUTRAL.
                String key = k.name.toLowerCase(Locale.ROOT);
                if (type == C2SClanAction.Type.SET_NEUTRAL) c.stances.remove(key);
                else c.stances.put(key, type == C2SClanAction.Type.SET_ALLY ? "ALLY" : "ENEMY");
            }
            case MAIL_READ, MAIL_CLAIM, MAIL_DELETE -> {
                if ((perms & MAIL) == 0) return NO_PERM;
                // target carries the mail id here.
                Mail m = c.mail(target);
                if (m == null) return "No such mail";
                if (type == C2SClanAction.Type.MAIL_READ) m.unread = false;
                else if (type == C2SClanAction.Type.MAIL_DELETE) {
                    // An unclaimed package can't be deleted, so its items aren't thrown away.
                    if (m.pkg && !m.claimed) return "Claim the items first";
                    c.mailbox.remove(m);
                } else {
                    if (!m.pkg || m.claimed || m.items.isEmpty()) return "Nothing to claim";
                    // Marked claimed and emptied after the items are handed out, so a second claim
                    // finds nothing, while itemCount stays for the menu.
                    m.claimed = true;
                    m.items.forEach(st -> KaisenGiftService.give(player, st));
                    S2CToast.send(player, "Claimed " + m.items.size() + " items", "", OK);
                    m.items.clear();
                }
            }
            case MAIL_NEW_MESSAGE, MAIL_NEW_PACKAGE -> {
                String refusal = mailRefusal(player, name);
                if (refusal != null) return refusal;
                // mailRefusal has already found this clan, so the lookup is not null; its stored
                // spelling of the name is used from here on.
                String to = d.clan(name).name;
                if (type == C2SClanAction.Type.MAIL_NEW_PACKAGE) {
                    // The package is mailed when its chest closes.
                    openPackage(player, to);
                    return null;
                }
                // The body arrives later as a chat line through onChat.
                prompt(player, type, to, "Type your message to " + to + " in chat (max " + CLAN_MAIL_BODY_LENGTH.get() + " chars), or 'cancel'.");
                return null;
            }
            case RANK_CREATE, RANK_RENAME, RANK_PERM, RANK_DELETE -> {
                if (!leader) return "Only the leader can change ranks";
                if (type == C2SClanAction.Type.RANK_CREATE) {
                    if (c.ranks.size() >= 8) return "At most 8 ranks";
                    int n = 1;
                    while (rankNamed(c, "Rank " + n) != null) n++;
                    // New ranks have no permissions and go just above the bottom rank, so the
                    // bottom rank stays last for new joiners; the name is the first free "Rank n",
                    // compared without case.
                    c.ranks.add(c.ranks.size() - 1, new Rank(c.nextRankId++, "Rank " + n, 0));
                    return "";
                }
                // The name field is "rankId" or "rankId|PERMKEY"; for example "3|MAIL" toggles bit
                // 16 of rank 3.
                String[] parts = name.split("\\|");
                Rank r = c.rank(parseId(parts[0]));
                if (r == null) return "No such rank";
                if (type == C2SClanAction.Type.RANK_RENAME) {
                    prompt(player, type, String.valueOf(r.id), "Type the new name for rank " + r.name + " in chat, or 'cancel'.");
                    return null;
                }
                if (type == C2SClanAction.Type.RANK_PERM) {
                    // Exactly two parts are required, and an unknown key gives -1.
                    int bit = parts.length == 2 ? KEYS.indexOf(parts[1]) : -1;
                    if (bit < 0) return "No such permission";
                    // XOR flips the bit, so a second identical request undoes the first.
                    r.perms ^= 1 << bit;
                    return "";
                }
                int at = c.ranks.indexOf(r);
                // The bottom rank stays because joiners and members of deleted ranks land there.
                if (at == c.ranks.size() - 1) return "The bottom rank can't be deleted";
                // Members of the deleted rank move to the rank just below it.
                int down = c.ranks.get(at + 1).id;
                for (Member m : c.members.values()) if (m.rankId == r.id) m.rankId = down;
                c.ranks.remove(r);
            }
            default -> {}
        }
        return "";
    }

    private static Rank rankNamed(Clan c, String name) {
        // The first rank whose name matches without regard to case, or null.
        for (Rank r : c.ranks) if (r.name.equalsIgnoreCase(name)) return r;
        return null;
    }

    /** Closes the menu so the player can type, and waits up to 60 s for the next chat line. */
    private static void prompt(ServerPlayer player, C2SClanAction.Type type, String arg, String text) {
        // The prompt expires 1200 ticks later, 60 seconds at 20 ticks a second; closing the menu
        // lets the player type in chat.
        PROMPTS.put(player.m_20148_(), new Prompt(type, arg, player.f_8924_.m_129921_() + 1200));
        player.m_6915_();
        say(player, text);
    }

    /** Why the player can't mail that clan now, or null. */
    private static String mailRefusal(ServerPlayer player, String to) {
        KaisenClansSavedData d = data(player.f_8924_);
        // Checked before a prompt or chest opens and again when the mail is sent, since
        // membership, permissions or the mailbox can change in between.
        Clan c = d.clanOf(player.m_20148_()), k = d.clan(to);
        if (c == null) return NO_CLAN;
        if ((c.perms(player.m_20148_()) & MAIL) == 0) return NO_PERM;
        if (k == null || k == c) return "No such clan";
        return k.mailbox.size() >= CLAN_MAILBOX_CAP.get() ? k.name + "'s mailbox is full" : null;
    }

    /** Mails a message or package to a clan, then reopens the menu on the Mail tab; returns the refusal or null. */
    private static String sendMail(ServerPlayer player, String to, String body, List<ItemStack> items) {
        String refusal = mailRefusal(player, to);
        if (refusal != null) return refusal;
        KaisenClansSavedData d = data(player.f_8924_);
        Clan c = d.clanOf(player.m_20148_()), k = d.clan(to);
        Mail m = new Mail(UUID.randomUUID());
        m.senderClan = c.name;
        m.senderName = player.m_36316_().getName();
        // The body is cut to the configured length; packages carry an empty body.
        m.body = body.substring(0, Math.min(body.length(), CLAN_MAIL_BODY_LENGTH.get()));
        m.pkg = !items.isEmpty();
        m.items.addAll(items);
        m.itemCount = items.size();
        m.unread = true;
        m.sentAt = System.currentTimeMillis();
        // The newest mail goes first.
        k.mailbox.add(0, m);
        // This runs from onChat or from a chest's close hook, outside handleAction, so it marks
        // the data dirty itself.
        d.m_77762_();
        tell(player.f_8924_, k, "New clan mail from " + c.name);
        S2CToast.send(player, (m.pkg ? "Package" : "Mail") + " sent to " + k.name, "", OK);
        // Reopens the sender's menu on the Mail tab.
        KaisenNetwork.sendToClient(player, new S2COpenClan(build(player, "MAIL")));
        return null;
    }

    /** A chest of clanMailPackageSlots slots; what is in it when it closes is mailed (or handed back). */
    private static void openPackage(ServerPlayer player, String to) {
        // rows rounds up to whole rows, so 10 slots give 2 rows and an 18-slot box; CHESTS only
        // covers one to six rows, so the slot count must be 1 to 54.
        int slots = CLAN_MAIL_PACKAGE_SLOTS.get(), rows = (slots + 8) / 9;
        SimpleContainer box = new SimpleContainer(rows * 9) {
            @Override
            public void m_5785_(Player p) {
                List<ItemStack> items = new ArrayList<>();
                for (int i = 0; i < m_6643_(); i++) {
                    // Each stack is taken out of the box, so nothing stays behind in it.
                    ItemStack st = m_8016_(i);
                    if (st.m_41619_()) continue;
                    // Only the first slots non-empty stacks are packed; with 10 slots, stacks
                    // found after the tenth go back to the player.
                    if (items.size() < slots) items.add(st);
                    else KaisenGiftService.give(player, st);
                }
                // An empty box cancels with an info toast, and a refusal hands the packed items
                // back with an error toast; on success sendMail has already replied.
                String refusal = items.isEmpty() ? "Package cancelled" : sendMail(player, to, "", items);
                if (refusal == null) return;
                items.forEach(st -> KaisenGiftService.give(player, st));
                S2CToast.send(player, refusal, "", items.isEmpty() ? INFO : ERROR);
            }
        };
        // The chest type matches the row count, and the menu works on this same box.
        player.m_5893_(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(CHESTS.get(rows - 1), id, inv, box, rows),
                Component.m_237113_("Package to " + to)));
    }

    /** Renames a rank from a chat prompt; returns the refusal or null. */
    private static String rename(ServerPlayer player, String rankId, String name) {
        KaisenClansSavedData d = data(player.f_8924_);
        Clan c = d.clanOf(player.m_20148_());
        // Leadership is checked again because the chat answer arrives after the prompt was opened.
        if (c == null || !player.m_20148_().equals(c.leader)) return "Only the leader can change ranks";
        Rank r = c.rank(parseId(rankId)), same = rankNamed(c, name);
        if (r == null) return "No such rank";
        // "Leader" is reserved, and a rank may keep its own name.
        if (!name.matches("[A-Za-z0-9_ ]{1,16}") || name.equalsIgnoreCase("Leader") || same != null && same != r)
            return "Rank names: 1-16 letters, numbers, spaces or _, unique";
        r.name = name;
        d.m_77762_();
        S2CToast.send(player, "Rank renamed to " + name, "", OK);
        open(player);
        return null;
    }

    /** A chat line: the answer to a live prompt ("cancel" aborts), else clan chat when ON; true when the line is used. */
    public static boolean onChat(ServerPlayer player, String text) {
        MinecraftServer s = player.f_8924_;
        // Any chat line removes the prompt, so an expired one is just dropped and the line falls
        // through to normal handling.
        Prompt pr = PROMPTS.remove(player.m_20148_());
        // The deadline tick itself still counts.
        if (pr != null && s.m_129921_() <= pr.until()) {
            String line = text.trim();
            if (line.equalsIgnoreCase("cancel")) say(player, "Cancelled");
            // On success rename or sendMail resends the menu, while after cancel no menu is
            // reopened.
            String refusal = line.equalsIgnoreCase("cancel") ? null
                    : pr.type() == C2SClanAction.Type.RANK_RENAME ? rename(player, pr.arg(), line) : sendMail(player, pr.arg(), line, List.of());
            if (refusal != null) S2CToast.send(player, refusal, "", ERROR);
            // The line is consumed whether it succeeded or not, so a prompt answer never reaches
            // public chat.
            return true;
        }
        Clan c = data(s).clanOf(player.m_20148_());
        // With clan chat off the line goes to public chat as usual; with it on, only online clan
        // mates see it.
        if (c == null || !c.members.get(player.m_20148_()).clanChat) return false;
        tell(s, c, "[Clan] " + player.m_36316_().getName() + ": " + text);
        return true;
    }

    /** Clan mates hurt each other only when both have friendly PvP on. */
    public static boolean blocksAttack(ServerPlayer attacker, ServerPlayer victim) {
        Clan c = data(attacker.f_8924_).clanOf(attacker.m_20148_());
        // A clanless attacker or a hit on oneself is never blocked, and neither is a victim
        // outside the attacker's clan.
        Member v = c == null || attacker == victim ? null : c.members.get(victim.m_20148_());
        // Blocked unless both have friendly PvP on; an attacker with it on still can't hurt a mate
        // who has it off.
        return v != null && !(v.friendlyPvp && c.members.get(attacker.m_20148_()).friendlyPvp);
    }

    /** Keeps a member's name and the clan's activity on login. */
    public static void onLogin(ServerPlayer player) {
        KaisenClansSavedData d = data(player.f_8924_);
        Clan c = d.clanOf(player.m_20148_());
        if (c == null) return;
        // Keeps the stored name in step with the player's current name and counts the login as
        // activity for isActive.
        c.members.get(player.m_20148_()).name = player.m_36316_().getName();
        c.lastActive = System.currentTimeMillis();
        d.m_77762_();
    }

    /** Drops the invite from that clan; returns the refusal or null. */
    public static String decline(ServerPlayer player, String clan) {
        KaisenClansSavedData d = data(player.f_8924_);
        // Clan names match without case, and every matching invite is dropped; when none matched,
        // the refusal is returned.
        if (!d.invites.removeIf(i -> i.invitee().equals(player.m_20148_()) && i.clan().equalsIgnoreCase(clan))) return "No invite from " + clan;
        d.m_77762_();
        say(player, "Declined the invite from " + clan);
        return null;
    }

    /** "/clan base" (mode ""), "/clan base set" or "/clan base remove"; returns the refusal or null. */
    public static String base(ServerPlayer player, String mode) {
        MinecraftServer s = player.f_8924_;
        KaisenClansSavedData d = data(s);
        Clan c = d.clanOf(player.m_20148_());
        if (c == null) return NO_CLAN;
        // Teleporting needs USE_BASE, while set and remove need SET_BASE.
        if ((c.perms(player.m_20148_()) & (mode.isEmpty() ? USE_BASE : SET_BASE)) == 0) return NO_PERM;
        if (mode.isEmpty()) {
            if (c.base == null) return "Your clan has no base";
            // The base is always in the overworld, and the player keeps their facing.
            player.m_8999_(s.m_129783_(), c.base[0], c.base[1], c.base[2], player.m_146908_(), player.m_146909_());
            say(player, "Teleported to the " + c.name + " base");
            return null;
        }
        // The overworld check applies to both set and remove, and any mode other than "set" clears
        // the base.
        if (player.m_284548_() != s.m_129783_()) return "Clan bases are set in the overworld";
        c.base = mode.equals("set") ? new double[] {player.m_20185_(), player.m_20186_(), player.m_20189_()} : null;
        d.m_77762_();
        say(player, c.base == null ? "Clan base removed" : "Clan base set");
        return null;
    }

    /**
     * The clan part of a PvP kill: between different clans, the killer's clan gains the multiplied reward (recruits up to
     * their cap) and the victim's loses the multiplied penalty; returns the killer's personal clan-grade bonus on reward.
     */
    public static int onPvpKill(MinecraftServer s, UUID killer, UUID victim, int reward, int penalty) {
        KaisenClansSavedData d = data(s);
        Clan kc = d.clanOf(killer), vc = d.clanOf(victim);
        // The bonus depends only on the killer's clan grade, so it is returned even for kills of
        // clan mates or clanless players: a reward of 20 at a 0.1 bonus gives 2.
        int bonus = kc != null && CLAN_PERSONAL_GRADE_BONUS_ENABLED.get() && (!kc.isRecruit(killer) || CLAN_RECRUITS_GET_PERSONAL_GRADE_BONUS.get())
                ? (int) Math.round(reward * BONUS.get(grade(d, kc)).get()) : 0;
        // Rating, kills and deaths change only between two different clans.
        if (kc == null || vc == null || kc == vc) return bonus;
        Member m = kc.members.get(killer);
        int gain = (int) Math.round(reward * (kc.isRecruit(killer) ? CLAN_RECRUIT_KILL_REWARD_MULTIPLIER : CLAN_KILL_REWARD_MULTIPLIER).get());
        if (kc.isRecruit(killer)) {
            // A recruit's gain is cut to what is left under the cap: with a cap of 100 and 95
            // already counted, a gain of 10 becomes 5, and later kills add 0; Math.max keeps it at
            // 0 if the cap is lowered below the count.
            gain = Math.max(0, Math.min(gain, CLAN_RECRUIT_CONTRIBUTION_CAP.get() - m.recruitContribution));
            m.recruitContribution += gain;
        }
        kc.kills++;
        kc.addRating(gain);
        vc.deaths++;
        // The penalty multiplier depends on whether the victim is a recruit in their own clan.
        vc.addRating(-(int) Math.round(penalty * (vc.isRecruit(victim) ? CLAN_RECRUIT_DEATH_PENALTY_MULTIPLIER : CLAN_DEATH_PENALTY_MULTIPLIER).get()));
        // Called from outside handleAction, so the change is marked for saving here.
        d.m_77762_();
        return bonus;
    }
}
