package net.privomex.kaisengrades.missions;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SMissionAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.MissionPayload;
import net.privomex.kaisengrades.network.S2COpenMissions;
import net.privomex.kaisengrades.victory.KaisenVictorySongs;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the Objectives and Kaisen Pass menus. */
public final class KaisenMissionService {

    /** An objective template: id, admin toggle label, text pattern, daily and weekly targets. */
    record Template(String type, String label, String text, int daily, int weekly) {}

    static final List<Template> TEMPLATES = List.of(
            new Template("DUEL_PLAY", "Duels played", "Play %d duels", 3, 15),
            new Template("DUEL_WIN", "Duels won", "Win %d duels", 2, 8),
            new Template("PVP_KILL", "PvP kills", "Defeat %d players", 3, 20),
            new Template("PLAYTIME", "Minutes online", "Be online %d minutes", 30, 300));

    /** Card background ids the client draws, offered as CARD rewards. */
    public static final List<String> CARD_BACKGROUNDS = List.of("aurum", "ember", "void", "coolbg", "fire",
            "soulfire", "endportal", "gojo", "kashimo", "shrine", "yuta", "dirt", "oldspawn", "redchain",
            "whatdoesheevendo");

    private static final int DAILY_XP = 50;
    private static final int DAILY_COINS = 25;
    private static final int WEEKLY_XP = 200;
    private static final int WEEKLY_COINS = 100;

    private KaisenMissionService() {}

    /** Sends the Objectives (section 0) or Kaisen Pass (section 1) view. */
    public static void send(ServerPlayer player, int section) {
        KaisenMissionsSavedData d = KaisenMissionsSavedData.get(player.f_8924_);
        renewSets(d);
        UUID id = player.m_20148_();
        CompoundTag p = d.player(id);
        boolean admin = player.m_20310_(2);

        List<MissionPayload.Row> rows = new ArrayList<>();
        for (boolean weekly : new boolean[] {false, true}) {
            CompoundTag lane = d.lane(id, weekly);
            for (String type : weekly ? d.weekly : d.daily) {
                for (Template t : TEMPLATES) {
                    if (!t.type().equals(type)) continue;
                    int target = weekly ? t.weekly() : t.daily();
                    rows.add(new MissionPayload.Row(type, String.format(Locale.ROOT, t.text(), target),
                            Math.min(target, lane.m_128469_("progress").m_128451_(type)), target,
                            lane.m_128469_("claimed").m_128471_(type), weekly ? WEEKLY_XP : DAILY_XP,
                            weekly ? WEEKLY_COINS : DAILY_COINS, weekly));
                }
            }
        }

        int level = 0;
        int into = p.m_128451_("xp");
        while (level < KaisenMissionsSavedData.LEVELS && into >= cost(d, level + 1)) into -= cost(d, ++level);
        boolean maxed = level == KaisenMissionsSavedData.LEVELS;

        List<MissionPayload.Tier> tiers = new ArrayList<>();
        for (int n = 1; n <= KaisenMissionsSavedData.LEVELS; n++) {
            CompoundTag l = d.levels.m_128728_(n - 1);
            String kind = l.m_128461_("kind");
            String reward = l.m_128461_("id");
            int amount = l.m_128451_("amount");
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

        int daysLeft = (int) Math.max(0, (d.seasonEnd - System.currentTimeMillis() + KaisenMissionsSavedData.DAY_MS - 1)
                / KaisenMissionsSavedData.DAY_MS);
        KaisenNetwork.sendToClient(player, new S2COpenMissions(new MissionPayload(cut(d.seasonName, 64), daysLeft,
                p.m_128451_("coins"), p.m_128451_("xp"), level, maxed ? 0 : into, maxed ? 0 : cost(d, level + 1),
                rows, tiers, toggles, cards, songs, d.baseCost, d.costStep, d.xpDuelPlayed, d.xpDuelWon, admin,
                section == 1 ? 1 : 0)));
    }

    /** A Kaisen Pass or objectives action from C2SMissionAction. */
    public static void handle(ServerPlayer player, C2SMissionAction.Kind kind, String arg, int number, int section,
            String arg2, int number2) {
    }

    /** Draws the server-wide daily three and weekly two from the enabled templates when the day or week has changed. */
    static void renewSets(KaisenMissionsSavedData d) {
        LocalDate today = LocalDate.now();
        if (d.dayKey != today.toEpochDay()) {
            d.dayKey = today.toEpochDay();
            draw(d, d.daily, 3);
        }
        if (d.weekKey != today.with(DayOfWeek.MONDAY).toEpochDay()) {
            d.weekKey = today.with(DayOfWeek.MONDAY).toEpochDay();
            draw(d, d.weekly, 2);
        }
    }

    /** Refills a set with up to n distinct enabled templates, at random. */
    static void draw(KaisenMissionsSavedData d, List<String> set, int n) {
        List<String> pool = new ArrayList<>();
        for (Template t : TEMPLATES) if (!d.disabled.contains(t.type())) pool.add(t.type());
        Collections.shuffle(pool);
        set.clear();
        set.addAll(pool.subList(0, Math.min(n, pool.size())));
        d.m_77762_();
    }

    /** Xp needed to go from level n-1 to level n. */
    static int cost(KaisenMissionsSavedData d, int n) {
        return Math.max(0, d.baseCost + d.costStep * (n - 1));
    }

    /** The full text of a level reward. */
    private static String label(String kind, String id, int amount) {
        return switch (kind) {
            case "COINS" -> amount + " coins";
            case "CARD" -> "Card background: " + pretty(id);
            case "SONG" -> "Victory song: " + (KaisenVictorySongs.isValid(id) ? KaisenVictorySongs.get(id).displayName() : id);
            case "REROLL" -> amount + " technique reroll" + (amount == 1 ? "" : "s");
            case "ITEM" -> amount + " x " + id;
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
        return s.length() > max ? s.substring(0, max) : s;
    }
}
