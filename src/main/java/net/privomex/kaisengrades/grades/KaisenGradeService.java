/*
 * Maps a player's rating and place among active players to one of ten grades, and builds the
 * Grades menu. Grade 0 needs no rating. Grades 1 to 9 take their minimums from KaisenGradesConfig,
 * and grades 6 to 9 also need a rank inside a configured top-N of the ranking. ranking() filters
 * the stored records to active players and sorts them with BY_RATING, and gradeIndex() combines
 * rating and rank. open() uses both for the player's card, the top-100 leaderboard and the Info
 * tab text.
 */
package net.privomex.kaisengrades.grades;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.privomex.kaisengrades.network.C2SGradeAction;
import net.privomex.kaisengrades.network.GradesPayload;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenGrades;
import net.privomex.kaisengrades.profiles.KaisenProfileService;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;

import static net.privomex.kaisengrades.grades.KaisenGradesConfig.*;

/** The grade ladder, the one ranking of active players, and the Grades menu. */
public final class KaisenGradeService {
    private KaisenGradeService() {}

    /**
     * Parallel arrays indexed by grade, with 0 the lowest; an index outside 0..APEX throws.
     */
    private static final String[] NAMES = {"Grade 4", "Grade 3", "Grade 2", "Semi-Grade 1", "Grade 1",
            "Special Grade Candidate", "Special Grade III", "Special Grade II", "Special Grade I", "Special Grade Apex"};
    private static final int[] COLORS = {0x9E9E9E, 0x93C98E, 0x6FA8DC, 0x6FD3D8, 0xE7CE8C,
            0xE7A86A, 0xE08AD0, 0xD38B8B, 0xB46BE0, 0xFF5555};
    /**
     * Nine minimums for grades 1 to 9, read through idx - 1 since grade 0 has none.
     */
    private static final List<ForgeConfigSpec.IntValue> MINIMUMS = List.of(KaisenGradesConfig.GRADE_3_MINIMUM,
            KaisenGradesConfig.GRADE_2_MINIMUM, KaisenGradesConfig.SEMI_GRADE_1_MINIMUM, KaisenGradesConfig.GRADE_1_MINIMUM,
            KaisenGradesConfig.SPECIAL_GRADE_CANDIDATE_MINIMUM, KaisenGradesConfig.SPECIAL_GRADE_III_MINIMUM,
            KaisenGradesConfig.SPECIAL_GRADE_II_MINIMUM, KaisenGradesConfig.SPECIAL_GRADE_I_MINIMUM,
            KaisenGradesConfig.SPECIAL_GRADE_APEX_MINIMUM);
    /**
     * Top-N limits for grades 6 to 9 only, read through idx - 6.
     */
    private static final List<ForgeConfigSpec.IntValue> TOP_N = List.of(KaisenGradesConfig.SPECIAL_GRADE_III_TOP_ACTIVE_PLAYERS,
            KaisenGradesConfig.SPECIAL_GRADE_II_TOP_ACTIVE_PLAYERS, KaisenGradesConfig.SPECIAL_GRADE_I_TOP_ACTIVE_PLAYERS,
            KaisenGradesConfig.SPECIAL_GRADE_APEX_TOP_ACTIVE_PLAYERS);
    /** Index of the highest grade. */
    public static final int APEX = 9;
    /** Best rating first, ties by name. */
    public static final Comparator<KaisenPlayerData> BY_RATING = Comparator.comparingInt((KaisenPlayerData p) -> -p.rating)
            .thenComparing(p -> p.name, String.CASE_INSENSITIVE_ORDER).thenComparing(p -> p.uuid);

    public static String gradeName(int idx) { return NAMES[idx]; }

    /** RGB colour of a grade. */
    public static int gradeColor(int idx) { return COLORS[idx]; }

    /** Minimum rating of a grade, from the config. */
    public static int minRating(int idx) { return idx == 0 ? 0 : MINIMUMS.get(idx - 1).get(); }

    /** Active rank a grade also needs (0 = none). */
    public static int topN(int idx) { return idx < 6 ? 0 : TOP_N.get(idx - 6).get(); }

    /** Highest grade whose minimum is met and, for the top grades, whose top-N holds the rank (0 = unranked). */
    public static int gradeIndex(int rating, int rank) {
        // Scans from the top down and returns the first grade both checks allow. Rank 0 fails
        // every top-N check, so an unranked player lands at most on grade 5, the highest grade
        // that needs no rank.
        for (int i = APEX; i > 0; i--) {
            // && binds tighter than ||, so a grade with a top-N needs 1 <= rank <= N. A rating
            // that meets grade 8 but a rank of 7 under a top-5 limit falls to grade 7 if that
            // grade allows rank 7.
            if (rating >= minRating(i) && (topN(i) == 0 || rank > 0 && rank <= topN(i))) return i;
        }
        return 0;
    }

    /** Grade of a player by its rating and its place in the ranking. */
    public static int gradeIndex(MinecraftServer server, KaisenPlayerData p) {
        // A record missing from the ranking gives indexOf -1, hence rank 0.
        return gradeIndex(p.rating, ranking(server).indexOf(p) + 1);
    }

    /** Online, or seen within activePlayerDays. */
    public static boolean isActive(MinecraftServer server, KaisenPlayerData p) {
        // Days become milliseconds as a long, so 14 days is 1,209,600,000 ms without int overflow.
        return server.m_6846_().m_11259_(p.uuid) != null
                || System.currentTimeMillis() - p.lastSeen <= KaisenGradesConfig.ACTIVE_PLAYER_DAYS.get() * 86_400_000L;
    }

    /** The one ranking: active players, best first. */
    public static List<KaisenPlayerData> ranking(MinecraftServer server) {
        // Rebuilt on every call from a copy of the store, so each call re-filters and re-sorts all
        // records.
        return KaisenGradesSavedData.get(server.m_129783_()).getAllPlayers().stream()
                .filter(p -> isActive(server, p)).sorted(BY_RATING).toList();
    }

    /** Kills per death as shown on the cards. */
    public static String kd(int kills, int deaths) {
        // With no deaths the kill count shows alone. 7 kills and 2 deaths show "3.50", and
        // Locale.ROOT keeps the decimal point a dot.
        return deaths == 0 ? String.valueOf(kills) : String.format(Locale.ROOT, "%.2f", kills / (double) deaths);
    }

    /** Sends the Grades menu to the player. */
    public static void open(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        // getOrCreate makes a record for a first-time opener, so the menu never works on null.
        KaisenPlayerData me = KaisenGradesSavedData.get(server.m_129783_()).getOrCreate(player.m_20148_(), player.m_36316_().getName());
        List<KaisenPlayerData> ranking = ranking(server);
        int rank = ranking.indexOf(me) + 1;
        int idx = gradeIndex(me.rating, rank);
        GradesPayload p = new GradesPayload();
        p.gradeName = NAMES[idx];
        p.gradeColor = COLORS[idx];
        p.rating = me.rating;
        p.highestRating = me.highestRating;
        p.rank = rank;
        p.apex = idx == APEX;
        p.gradeMin = minRating(idx);
        // Clamped so that at the apex grade nextMin reads its own minimum instead of indexing past
        // the lists.
        p.nextMin = minRating(Math.min(idx + 1, APEX));
        if (p.apex) {
            p.nextGradeName = "\u2014";
            p.neededText = "Highest grade reached";
        } else {
            p.nextGradeName = NAMES[idx + 1];
            // With a next minimum of 1500 and a rating of 1320, need is 180, and the text asks for
            // 180 more JR. When need is 0 or less, gradeIndex already rejected the next grade
            // despite its rating, so the missing piece is its top-N rank.
            int need = p.nextMin - me.rating, top = topN(idx + 1);
            p.neededText = need > 0 ? "Need " + need + " more JR" + (top > 0 ? " and a top-" + top + " active rank" : "")
                    : "Rating met: reach the top " + top + " active players (now " + (rank > 0 ? "#" + rank : "unranked") + ")";
        }
        // At most 100 rows; each row's grade uses its own list position as rank.
        for (int i = 0; i < Math.min(100, ranking.size()); i++) {
            KaisenPlayerData e = ranking.get(i);
            int g = gradeIndex(e.rating, i + 1);
            p.leaderboard.add(new GradesPayload.LbEntry(i + 1, e.uuid, e.name, NAMES[g], COLORS[g], e.rating,
                    e.kills, e.deaths, kd(e.kills, e.deaths), e.selectedCardBg));
        }
        p.info.add(new GradesPayload.InfoLine("Grades", 0xFFC9A85C, true));
        for (int i = 0; i <= APEX; i++) {
            // ORing in 0xFF000000 adds a full alpha byte to the RGB colour.
            p.info.add(new GradesPayload.InfoLine(NAMES[i] + ": " + minRating(i) + "+ JR"
                    + (topN(i) > 0 ? ", top " + topN(i) + " active" : ""), 0xFF000000 | COLORS[i], false));
        }
        info(p, "Activity", "Active = online or seen in the last " + ACTIVE_PLAYER_DAYS.get() + " days");
        info(p, "Kill rewards (by the victim's grade)",
                "3+ above +" + KILL_REWARD_THREE_PLUS_GRADES_ABOVE.get() + ", 2 above +" + KILL_REWARD_TWO_GRADES_ABOVE.get()
                        + ", 1 above +" + KILL_REWARD_ONE_GRADE_ABOVE.get(),
                "Same grade +" + KILL_REWARD_SAME_GRADE.get() + ", 1 below +" + KILL_REWARD_ONE_GRADE_BELOW.get()
                        + ", 2 below +" + KILL_REWARD_TWO_GRADES_BELOW.get() + ", 3+ below +" + KILL_REWARD_THREE_PLUS_GRADES_BELOW.get());
        info(p, "Death penalties (by the killer's grade)",
                "Stronger -" + DEATH_PENALTY_STRONGER_KILLER.get() + ", same grade -" + DEATH_PENALTY_SAME_GRADE.get(),
                "One grade lower -" + DEATH_PENALTY_ONE_GRADE_LOWER_KILLER.get() + ", much lower -" + DEATH_PENALTY_MUCH_LOWER_KILLER.get());
        info(p, "Anti-farm", "Same victim within " + ANTI_FARM_WINDOW_MINUTES.get() + " min: 2nd x" + ANTI_FARM_SECOND_KILL_MULTIPLIER.get()
                + ", 3rd x" + ANTI_FARM_THIRD_KILL_MULTIPLIER.get() + ", 4th+ x" + ANTI_FARM_FOURTH_PLUS_KILL_MULTIPLIER.get());
        info(p, "Streak bonuses (kills without dying)", "3: +" + STREAK_BONUS_3.get() + ", 5: +" + STREAK_BONUS_5.get()
                + ", 10: +" + STREAK_BONUS_10.get() + ", 15: +" + STREAK_BONUS_15.get() + ", 20: +" + STREAK_BONUS_20.get());
        info(p, "Decay (special grades offline)");
        // Grades 5 to 9 map to index i - 5 of the decay lists in KaisenGradesSavedData.
        for (int i = 5; i <= APEX; i++) {
            info(p, null, NAMES[i] + ": -" + KaisenGradesSavedData.WEEKLY_DECAY.get(i - 5).get() + "/week after "
                    + KaisenGradesSavedData.DECAY_GRACE.get(i - 5).get() + " days");
        }
        info(p, null, "Never below " + DECAY_FLOOR_RATING.get() + " JR");
        KaisenNetwork.sendToClient(player, new S2COpenGrades(p));
    }

    /** Adds a header (unless null) and its lines to the Info tab. */
    private static void info(GradesPayload p, String header, String... lines) {
        // A null header adds only body lines under the previous header.
        if (header != null) p.info.add(new GradesPayload.InfoLine(header, 0xFFC9A85C, true));
        for (String l : lines) p.info.add(new GradesPayload.InfoLine(l, 0xFF9B8FB5, false));
    }

    /** VIEW_PROFILE from the leaderboard opens that player's profile. */
    public static void handleAction(ServerPlayer player, C2SGradeAction.Type type, UUID target) {
        // Every action type opens the target's profile; type is not read.
        KaisenProfileService.open(player, target);
    }
}
