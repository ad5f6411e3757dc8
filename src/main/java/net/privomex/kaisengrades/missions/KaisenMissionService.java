/*
 * Runs the server side of the objectives and pass menus. Objective progress comes from PvP kills,
 * finished duels and a per-player minute counter. It is stored against the server-wide daily and
 * weekly sets, which renewSets redraws when the local day or week changes; send, handle and
 * progress each call it first. Claiming a finished objective pays fixed xp and coins, the cost
 * curve turns xp into a pass level, and each reached level grants its configured reward once.
 * handle applies a client action or an operator edit, saves, and always resends the full view.
 */
package net.privomex.kaisengrades.missions;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.privomex.kaisengrades.gifts.KaisenGiftService;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.network.C2SMissionAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.MissionPayload;
import net.privomex.kaisengrades.network.S2COpenMissions;
import net.privomex.kaisengrades.rolls.KaisenRollService;
import net.privomex.kaisengrades.victory.KaisenVictorySongs;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server side of the Objectives and Kaisen Pass menus, objective progress, and /missionadmin. */
@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenMissionService {

    /** An objective template: id, admin toggle label, text pattern, daily and weekly targets. */
    record Template(String type, String label, String text, int daily, int weekly) {}

    /**
     * The type strings are also the keys in each lane's progress and claimed tags and in the
     * disabled set, so renaming one leaves its stored progress behind.
     */
    static final List<Template> TEMPLATES = List.of(
            new Template("DUEL_PLAY", "Duels played", "Play %d duels", 3, 15),
            new Template("DUEL_WIN", "Duels won", "Win %d duels", 2, 8),
            new Template("PVP_KILL", "PvP kills", "Defeat %d players", 3, 20),
            new Template("PLAYTIME", "Minutes online", "Be online %d minutes", 30, 300));

    /** Card background ids the client draws, offered as CARD rewards. */
    public static final List<String> CARD_BACKGROUNDS = List.of("aurum", "ember", "void", "coolbg", "fire",
            "soulfire", "endportal", "gojo", "kashimo", "shrine", "yuta", "dirt", "oldspawn", "redchain",
            "whatdoesheevendo");

    /**
     * Flat payout per claimed objective, the same for every template within a lane.
     */
    private static final int DAILY_XP = 50;
    private static final int DAILY_COINS = 25;
    private static final int WEEKLY_XP = 200;
    private static final int WEEKLY_COINS = 100;
    /** Level reward kinds. */
    private static final String[] KINDS = {"COINS", "CARD", "SONG", "REROLL", "ITEM", "COMMAND"};

    private KaisenMissionService() {}

    /** Sends the Objectives (section 0) or Kaisen Pass (section 1) view. */
    public static void send(ServerPlayer player, int section) {
        // Renewing first means a menu opened just after the day or week turns shows the new set,
        // not the old one.
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        renewSets(d);
        UUID id = player.m_20148_();
        CompoundTag p = d.player(id);
        // Permission level 2 unlocks the admin controls and the raw command text of COMMAND
        // rewards.
        boolean admin = player.m_20310_(2);

        List<MissionPayload.Row> rows = new ArrayList<>();
        for (boolean weekly : new boolean[] {false, true}) {
            CompoundTag lane = d.lane(id, weekly);
            for (String type : weekly ? d.weekly : d.daily) {
                for (Template t : TEMPLATES) {
                    if (!t.type().equals(type)) continue;
                    int target = weekly ? t.weekly() : t.daily();
                    // The shown progress is capped at the target, while the stored count can keep
                    // rising past it.
                    rows.add(new MissionPayload.Row(type, String.format(Locale.ROOT, t.text(), target),
                            Math.min(target, lane.m_128469_("progress").m_128451_(type)), target,
                            lane.m_128469_("claimed").m_128471_(type), weekly ? WEEKLY_XP : DAILY_XP,
                            weekly ? WEEKLY_COINS : DAILY_COINS, weekly));
                }
            }
        }

        int level = level(d, p.m_128451_("xp"));
        // into ends as the xp already put toward the next level: with baseCost 100, costStep 50
        // and 320 xp, levels 1 and 2 cost 100 and 150, so level is 2 and into is 70 toward a cost
        // of 200.
        int into = p.m_128451_("xp");
        for (int n = 1; n <= level; n++) into -= cost(d, n);
        boolean maxed = level == KaisenMissionsSavedData.LEVELS;

        List<MissionPayload.Tier> tiers = new ArrayList<>();
        for (int n = 1; n <= KaisenMissionsSavedData.LEVELS; n++) {
            // Assumes levels holds at least LEVELS entries; tier n reads index n-1.
            CompoundTag l = d.levels.m_128728_(n - 1);
            String kind = l.m_128461_("kind");
            String reward = l.m_128461_("id");
            int amount = l.m_128451_("amount");
            // Non-operators get an empty reward id for COMMAND levels, so the command text is
            // never sent to them.
            tiers.add(new MissionPayload.Tier(n, cut(label(kind, reward, amount), 64), shortLabel(kind, amount),
                    level >= n, p.m_128469_("claimed").m_128471_(String.valueOf(n)), kind,
                    kind.equals("COMMAND") && !admin ? "" : reward, amount));
        }

        List<MissionPayload.Toggle> toggles = new ArrayList<>();
        for (Template t : TEMPLATES) toggles.add(new MissionPayload.Toggle(t.type(), t.label(), !d.disabled.contains(t.type())));
        List<MissionPayload.Option> cards = new ArrayList<>();
        for (String bg : CARD_BACKGROUNDS) cards.add(new MissionPayload.Option(bg, pretty(bg)));
        List<MissionPayload.Option> songs = new ArrayList<>();
        for (KaisenVictorySongs.Song s : KaisenVictorySongs.all()) songs.add(new MissionPayload.Option(s.id(), s.displayName()));

        // Rounds up to whole days: 1.5 days left shows 2, and an end already passed shows 0
        // instead of a negative count.
        int daysLeft = (int) Math.max(0, (d.seasonEnd - System.currentTimeMillis() + KaisenMissionsSavedData.DAY_MS - 1)
                / KaisenMissionsSavedData.DAY_MS);
        // Any section other than 1 is sent as 0, and at the top level both the progress and the
        // next cost are sent as 0.
        KaisenNetwork.sendToClient(player, new S2COpenMissions(new MissionPayload(cut(d.seasonName, 64), daysLeft,
                p.m_128451_("coins"), p.m_128451_("xp"), level, maxed ? 0 : into, maxed ? 0 : cost(d, level + 1),
                rows, tiers, toggles, cards, songs, d.baseCost, d.costStep, d.xpDuelPlayed, d.xpDuelWon, admin,
                section == 1 ? 1 : 0)));
    }

    /** A Kaisen Pass or objectives action from C2SMissionAction. */
    public static void handle(ServerPlayer player, C2SMissionAction.Kind kind, String arg, int number, int section,
            String arg2, int number2) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        renewSets(d);
        UUID id = player.m_20148_();
        CompoundTag p = d.player(id);
        CompoundTag claimed = p.m_128469_("claimed");
        int level = level(d, p.m_128451_("xp"));
        String msg = null;
        // Admin actions are recognised by the ADMIN_ prefix of the kind's name, so a new admin
        // kind must keep that prefix to stay operator-only.
        if (kind.name().startsWith("ADMIN_") && !player.m_20310_(2)) msg = "Only operators can do that.";
        else switch (kind) {
            case CLAIM_DAILY, CLAIM_WEEKLY -> {
                boolean weekly = kind == C2SMissionAction.Kind.CLAIM_WEEKLY;
                Template t = template(arg);
                CompoundTag lane = d.lane(id, weekly);
                // A claim needs a known template that is in the current set, is not yet claimed in
                // this lane, and has progress at or above the lane's target.
                if (t == null || !(weekly ? d.weekly : d.daily).contains(arg) || lane.m_128469_("claimed").m_128471_(arg)
                        || lane.m_128469_("progress").m_128451_(arg) < (weekly ? t.weekly() : t.daily())) {
                    msg = "That objective is not ready to claim.";
                } else {
                    // The claimed flag is set before paying and is checked on every claim, so an
                    // objective pays only once per lane.
                    lane.m_128469_("claimed").m_128379_(arg, true);
                    add(d, id, "xp", weekly ? WEEKLY_XP : DAILY_XP);
                    add(d, id, "coins", weekly ? WEEKLY_COINS : DAILY_COINS);
                }
            }
            case CLAIM_TIER -> {
                // level comes from the xp held before this action and is not recomputed after
                // grants.
                if (number < 1 || number > level || claimed.m_128471_(String.valueOf(number))) msg = "That level is not ready to claim.";
                else grant(player, d, number);
            }
            case CLAIM_ALL_TIERS -> {
                // Grants each reached, unclaimed level in order; levels with no reward set send
                // their own message and stay open.
                for (int n = 1; n <= level; n++) if (!claimed.m_128471_(String.valueOf(n))) grant(player, d, n);
            }
            case ADMIN_TOGGLE -> {
                // remove returns false when the type was enabled, so the same line switches it
                // off; unknown types are ignored.
                if (template(arg) != null && !d.disabled.remove(arg)) d.disabled.add(arg);
            }
            // Redraws only the daily set; the weekly set stays as it is.
            case ADMIN_REROLL -> draw(d, d.daily, 3);
            case ADMIN_SET_REWARD -> {
                // The kind must be one of KINDS; an empty id passes, which leaves a CARD, SONG or
                // ITEM level without a valid reward until it is set again.
                if (number < 1 || number > KaisenMissionsSavedData.LEVELS || !List.of(KINDS).contains(arg)
                        || !arg2.isEmpty() && !valid(arg, arg2)) {
                    msg = "Unknown reward: " + arg + " " + arg2;
                } else {
                    CompoundTag l = d.levels.m_128728_(number - 1);
                    l.m_128359_("kind", arg);
                    l.m_128359_("id", arg2);
                    // Negative amounts are stored as 0.
                    l.m_128405_("amount", Math.max(0, number2));
                }
            }
            case ADMIN_SET_CURVE -> {
                // Negative curve values are stored as 0, so values set here never make the
                // per-level cost shrink as levels rise.
                int v = Math.max(0, number);
                switch (arg) {
                    case "baseCost" -> d.baseCost = v;
                    case "costStep" -> d.costStep = v;
                    case "duelPlayed" -> d.xpDuelPlayed = v;
                    case "duelWon" -> d.xpDuelWon = v;
                    default -> msg = "Unknown curve value: " + arg;
                }
            }
            default -> {}
        }
        // Saves and resends even after a rejected action, so the client always redraws from the
        // server's state.
        d.m_77762_();
        if (msg != null) player.m_213846_(Component.m_237113_(msg));
        send(player, section);
    }

    /** Grants level n's reward and marks it claimed; an unset or unknown reward stays unclaimed. */
    static void grant(ServerPlayer player, KaisenMissionsSavedData d, int n) {
        CompoundTag l = d.levels.m_128728_(n - 1);
        String kind = l.m_128461_("kind");
        String reward = l.m_128461_("id");
        int amount = l.m_128451_("amount");
        MinecraftServer server = player.f_8924_;
        UUID id = player.m_20148_();
        // Returns before the claimed flag is written, so the level can still be claimed once an
        // operator sets a valid reward.
        if (!valid(kind, reward) || kind.equals("COMMAND") && reward.isBlank()) {
            player.m_213846_(Component.m_237113_("Level " + n + " has no reward set yet."));
            return;
        }
        switch (kind) {
            case "COINS" -> add(d, id, "coins", amount);
            case "CARD", "SONG" -> {
                // The cosmetics go into the grades record, whose sets ignore a second copy of an
                // id the player already owns.
                KaisenGradesSavedData grades = KaisenGradesSavedData.get(server.m_129783_());
                KaisenPlayerData pd = grades.getOrCreate(id, player.m_36316_().getName());
                (kind.equals("CARD") ? pd.cardBgs : pd.songs).add(reward);
                grades.m_77762_();
            }
            case "REROLL" -> KaisenRollService.addCredits(server, id, amount);
            // valid has already confirmed the item exists, so item(reward) is not null here.
            case "ITEM" -> KaisenGiftService.give(player, new ItemStack(item(reward), amount));
            // Runs as the server's command source, with each {player} replaced by the claiming
            // player's name.
            case "COMMAND" -> server.m_129892_().m_230957_(server.m_129893_().m_81324_(),
                    reward.replace("{player}", player.m_36316_().getName()));
        }
        // Marked as claimed only after the reward has been given.
        d.player(id).m_128469_("claimed").m_128379_(String.valueOf(n), true);
        d.m_77762_();
    }

    /** Whether a reward id fits its kind: a card id, a song id, an existing item, any command. */
    static boolean valid(String kind, String id) {
        // REROLL, COINS and COMMAND accept any id here; a blank COMMAND is caught in grant
        // instead.
        return switch (kind) {
            case "CARD" -> CARD_BACKGROUNDS.contains(id);
            case "SONG" -> KaisenVictorySongs.isValid(id);
            case "ITEM" -> item(id) != null;
            default -> true;
        };
    }

    /** The registered item of that id, null for air or an unknown or malformed id. */
    static Item item(String id) {
        try {
            ResourceLocation key = new ResourceLocation(id);
            Item item = BuiltInRegistries.f_257033_.m_7745_(key);
            // Both checks are needed: an id missing from the registry and the air id itself both
            // return null, and a malformed id makes ResourceLocation throw, which is caught below.
            return BuiltInRegistries.f_257033_.m_7804_(key) && item != Items.f_41852_ ? item : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Counts a minute of PLAYTIME for each player online for another 1200 server ticks. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick adds one.
        if (event.phase != TickEvent.Phase.END) return;
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(event.getServer());
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            CompoundTag p = d.player(player.m_20148_());
            // The counter wraps at 1200 ticks, one minute at the normal 20 ticks per second; it is
            // kept in the player's saved tag, so a partial minute carries over to the next
            // session.
            p.m_128405_("ticks", (p.m_128451_("ticks") + 1) % 1200);
            if (p.m_128451_("ticks") == 0) progress(event.getServer(), player.m_20148_(), "PLAYTIME", 1);
        }
    }

    /** /missionadmin season <name> <days> and /missionadmin coins <player> give|take|set <n>, for ops. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var target = Commands.m_82129_("player", EntityArgument.m_91466_());
        for (String op : new String[] {"give", "take", "set"}) {
            // The same player argument node gets one branch per operation, and each branch takes a
            // non-negative amount.
            target.then(Commands.m_82127_(op).then(Commands.m_82129_("n", IntegerArgumentType.integer(0))
                    .executes(c -> coins(c, op))));
        }
        // The whole command needs permission level 2; the season name is a single word, and the
        // length must be at least one day.
        event.getDispatcher().register(Commands.m_82127_("missionadmin").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("season").then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("days", IntegerArgumentType.integer(1)).executes(c -> season(c.getSource(),
                                StringArgumentType.getString(c, "name"), IntegerArgumentType.getInteger(c, "days"))))))
                .then(Commands.m_82127_("coins").then(target)));
    }

    /** Starts a season: its name and end, and every player's pass xp and claimed levels back to none. */
    private static int season(CommandSourceStack source, String name, int days) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(source.m_81377_());
        d.seasonName = cut(name, 64);
        // The end is counted from now, so starting a season again replaces the old end instead of
        // extending it.
        d.seasonEnd = System.currentTimeMillis() + days * KaisenMissionsSavedData.DAY_MS;
        // Only xp and claimed are reset for each stored player; coins and every other key stay.
        for (String key : d.players.m_128431_()) {
            CompoundTag p = d.players.m_128469_(key);
            p.m_128405_("xp", 0);
            p.m_128365_("claimed", new CompoundTag());
        }
        d.m_77762_();
        source.m_288197_(() -> Component.m_237113_("Season " + d.seasonName + " started for " + days + " days."), true);
        return 1;
    }

    /** Gives, takes (down to 0) or sets a player's coins. */
    private static int coins(CommandContext<CommandSourceStack> c, String op) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(c, "player");
        int n = IntegerArgumentType.getInteger(c, "n");
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        CompoundTag p = d.player(player.m_20148_());
        // Each operation becomes a delta for add: take subtracts and is floored at 0, and set adds
        // the difference, so 40 coins set to 10 adds -30.
        add(d, player.m_20148_(), "coins", op.equals("give") ? n : op.equals("take") ? -n : n - p.m_128451_("coins"));
        c.getSource().m_288197_(() -> Component.m_237113_(player.m_36316_().getName() + " has "
                + p.m_128451_("coins") + " coins."), true);
        return 1;
    }

    /** The template of that type, or null. */
    static Template template(String type) {
        for (Template t : TEMPLATES) if (t.type().equals(type)) return t;
        return null;
    }

    /** The pass level reached with that much xp. */
    static int level(KaisenMissionsSavedData d, int xp) {
        // Each pass pays the next level's cost while xp still covers it, stopping at LEVELS; with
        // a zero base and step, every level costs 0, so 0 xp already reaches the top and the cap
        // ends the loop.
        int level = 0;
        while (level < KaisenMissionsSavedData.LEVELS && xp >= cost(d, level + 1)) xp -= cost(d, ++level);
        return level;
    }

    /** A PvP kill by this player counts towards PVP_KILL. */
    public static void onPvpKill(ServerPlayer killer) {
        progress(killer.f_8924_, killer.m_20148_(), "PVP_KILL", 1);
    }

    /** A finished duel: DUEL_PLAY (and DUEL_WIN) progress, xpDuelPlayed (and xpDuelWon) pass xp. */
    public static void onDuel(ServerPlayer player, boolean won) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        UUID id = player.m_20148_();
        progress(player.f_8924_, id, "DUEL_PLAY", 1);
        if (won) progress(player.f_8924_, id, "DUEL_WIN", 1);
        // Pays pass xp directly, apart from objective claims: a won duel gives xpDuelPlayed plus
        // xpDuelWon.
        add(d, id, "xp", d.xpDuelPlayed + (won ? d.xpDuelWon : 0));
    }

    /** Counts n towards the type in today's and this week's set, where it is drawn. */
    static void progress(MinecraftServer server, UUID id, String type, int n) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(server);
        // Renewing first makes progress after the day or week turns count toward the new set.
        renewSets(d);
        for (boolean weekly : new boolean[] {false, true}) {
            // A type missing from a set earns nothing in that lane, and a type in both sets
            // advances both.
            if (!(weekly ? d.weekly : d.daily).contains(type)) continue;
            CompoundTag progress = d.lane(id, weekly).m_128469_("progress");
            progress.m_128405_(type, progress.m_128451_(type) + n);
        }
        d.m_77762_();
    }

    /** Adds n to the player's "xp" or "coins" (never below 0). */
    static void add(KaisenMissionsSavedData d, UUID id, String key, int n) {
        CompoundTag p = d.player(id);
        // Floored at 0, so taking more than the player has leaves exactly 0.
        p.m_128405_(key, Math.max(0, p.m_128451_(key) + n));
        d.m_77762_();
    }

    /** Draws the server-wide daily three and weekly two from the enabled templates when the day or week has changed. */
    static void renewSets(KaisenMissionsSavedData d) {
        // LocalDate.now() uses the server's default time zone, so the day turns at that zone's
        // midnight.
        LocalDate today = LocalDate.now();
        if (d.dayKey != today.toEpochDay()) {
            d.dayKey = today.toEpochDay();
            draw(d, d.daily, 3);
        }
        // The week key is the Monday of the current week, so the weekly set changes once, when
        // Monday begins.
        if (d.weekKey != today.with(DayOfWeek.MONDAY).toEpochDay()) {
            d.weekKey = today.with(DayOfWeek.MONDAY).toEpochDay();
            draw(d, d.weekly, 2);
        }
    }

    /** Refills a set with up to n distinct enabled templates, at random. */
    static void draw(KaisenMissionsSavedData d, List<String> set, int n) {
        List<String> pool = new ArrayList<>();
        // Disabled templates are left out, so with fewer than n enabled the set is shorter, and
        // with none enabled it is empty.
        for (Template t : TEMPLATES) if (!d.disabled.contains(t.type())) pool.add(t.type());
        Collections.shuffle(pool);
        // The list is cleared and refilled in place, so anything holding it sees the new draw.
        set.clear();
        set.addAll(pool.subList(0, Math.min(n, pool.size())));
        d.m_77762_();
    }

    /** Xp needed to go from level n-1 to level n. */
    static int cost(KaisenMissionsSavedData d, int n) {
        // Level n costs baseCost plus n-1 steps: with base 100 and step 50, level 3 costs 200.
        return Math.max(0, d.baseCost + d.costStep * (n - 1));
    }

    /** The full text of a level reward. */
    private static String label(String kind, String id, int amount) {
        return switch (kind) {
            case "COINS" -> amount + " coins";
            case "CARD" -> "Card background: " + pretty(id);
            // An unknown song id is shown as it is instead of being looked up.
            case "SONG" -> "Victory song: " + (KaisenVictorySongs.isValid(id) ? KaisenVictorySongs.get(id).displayName() : id);
            case "REROLL" -> amount + " technique reroll" + (amount == 1 ? "" : "s");
            case "ITEM" -> amount + " x " + id;
            // COMMAND and any unset kind show as Special reward, which keeps the command text
            // hidden.
            default -> "Special reward";
        };
    }

    /** The reward token on a level card. */
    private static String shortLabel(String kind, int amount) {
        return switch (kind) {
            case "COINS" -> amount + "c";
            case "CARD" -> "Card";
            case "SONG" -> "Song";
            case "REROLL" -> "Roll";
            case "ITEM" -> "x" + amount;
            default -> "Gift";
        };
    }

    /** "endportal" -> "Endportal". */
    static String pretty(String id) {
        return id.isEmpty() ? "" : Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }

    /** The string cut to a payload limit. */
    static String cut(String s, int max) {
        // Keeps the first max characters; shorter strings pass through unchanged.
        return s.length() > max ? s.substring(0, max) : s;
    }
}
