/*
 * Turns a PvP kill into rating changes for both players. The grade gap between killer and victim
 * picks configured reward and penalty values. A per-pair kill count scales the reward down, and
 * streak milestones add a bonus. onPvpKill combines these with a clan adjustment, updates the
 * kill, death and streak counts, writes both ratings through addRating and messages both players.
 */
package net.privomex.kaisengrades.grades;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import static net.privomex.kaisengrades.grades.KaisenGradesConfig.*;

/** The rating rules: kill rewards, death penalties, anti-farm, streak bonuses. */
public final class KaisenRatings {
    private KaisenRatings() {}

    /** Grade index of a player (0 for an unknown one). */
    public static int grade(MinecraftServer s, UUID player) {
        KaisenPlayerData p = KaisenGradesSavedData.get(s.m_129783_()).get(player);
        return p == null ? 0 : KaisenGradeService.gradeIndex(s, p);
    }

    /** Kill reward for the grade gap times the anti-farm multiplier; records the kill for anti-farm. */
    public static int reward(MinecraftServer s, UUID killer, UUID victim) {
        // The gap is victim grade minus killer grade, clamped to -3..3: a grade 1 killer taking a
        // grade 5 victim gives 4, which is clamped to 3 and pays the largest reward; any gap of -3
        // or less falls to the default branch.
        int base = switch (Math.max(-3, Math.min(3, grade(s, victim) - grade(s, killer)))) {
            case 3 -> KILL_REWARD_THREE_PLUS_GRADES_ABOVE.get();
            case 2 -> KILL_REWARD_TWO_GRADES_ABOVE.get();
            case 1 -> KILL_REWARD_ONE_GRADE_ABOVE.get();
            case 0 -> KILL_REWARD_SAME_GRADE.get();
            case -1 -> KILL_REWARD_ONE_GRADE_BELOW.get();
            case -2 -> KILL_REWARD_TWO_GRADES_BELOW.get();
            default -> KILL_REWARD_THREE_PLUS_GRADES_BELOW.get();
        };
        // recordKill changes stored state, so reward must be called only once per kill; the count
        // n it returns picks the multiplier below.
        int n = KaisenGradesSavedData.get(s.m_129783_()).recordKill(killer, victim);
        double m = n <= 1 ? 1 : n == 2 ? ANTI_FARM_SECOND_KILL_MULTIPLIER.get()
                : n == 3 ? ANTI_FARM_THIRD_KILL_MULTIPLIER.get() : ANTI_FARM_FOURTH_PLUS_KILL_MULTIPLIER.get();
        // Rounded to the nearest int: a base of 15 with a 0.5 multiplier gives 7.5, which rounds
        // to 8.
        return (int) Math.round(base * m);
    }

    /** Death penalty of the victim for the killer's strength. */
    public static int penalty(MinecraftServer s, UUID killer, UUID victim) {
        int gap = grade(s, killer) - grade(s, victim);
        // Any positive gap uses the stronger-killer value; a killer exactly one grade lower has
        // its own value, and two or more grades lower share the last one.
        return (gap > 0 ? DEATH_PENALTY_STRONGER_KILLER : gap == 0 ? DEATH_PENALTY_SAME_GRADE
                : gap == -1 ? DEATH_PENALTY_ONE_GRADE_LOWER_KILLER : DEATH_PENALTY_MUCH_LOWER_KILLER).get();
    }

    /** Bonus for reaching a kill streak of 3, 5, 10, 15 or 20. */
    public static int streakBonus(int streak) {
        // Only the exact milestone values pay, so a streak of 4 or 25 gets 0.
        return switch (streak) {
            case 3 -> STREAK_BONUS_3.get();
            case 5 -> STREAK_BONUS_5.get();
            case 10 -> STREAK_BONUS_10.get();
            case 15 -> STREAK_BONUS_15.get();
            case 20 -> STREAK_BONUS_20.get();
            default -> 0;
        };
    }

    /** Adds delta (never below 0), keeps the highest rating; returns the applied delta. */
    public static int addRating(MinecraftServer s, UUID player, int delta) {
        KaisenGradesSavedData data = KaisenGradesSavedData.get(s.m_129783_());
        KaisenPlayerData p = data.get(player);
        if (p == null) return 0;
        int before = p.rating;
        // The floor at 0 means the applied change can be smaller than asked: rating 5 with delta
        // -20 becomes 0, and the method returns -5.
        p.rating = Math.max(0, before + delta);
        p.highestRating = Math.max(p.highestRating, p.rating);
        data.m_77762_();
        return p.rating - before;
    }

    /** A player killed by a player: reward, streak bonus, penalty, kills, deaths and streaks. */
    public static void onPvpKill(ServerPlayer killer, ServerPlayer victim) {
        MinecraftServer s = killer.f_8924_;
        KaisenGradesSavedData data = KaisenGradesSavedData.get(s.m_129783_());
        KaisenPlayerData k = data.getOrCreate(killer.m_20148_(), killer.m_36316_().getName());
        // Both records exist before reward and penalty are worked out, since grade falls back to 0
        // only when a record is missing.
        KaisenPlayerData v = data.getOrCreate(victim.m_20148_(), victim.m_36316_().getName());
        // Both amounts use the grades from before this kill's rating changes.
        int reward = reward(s, k.uuid, v.uuid), penalty = penalty(s, k.uuid, v.uuid);
        // The clan service receives the base reward and the penalty, and its return value is added
        // to the killer's reward.
        reward += net.privomex.kaisengrades.clans.KaisenClanService.onPvpKill(s, k.uuid, v.uuid, reward, penalty);
        k.kills++;
        // The streak is incremented here, before streakBonus reads it, so a third kill in a row
        // pays STREAK_BONUS_3.
        k.bestKillStreak = Math.max(k.bestKillStreak, ++k.killStreak);
        v.deaths++;
        v.killStreak = 0;
        int gained = addRating(s, k.uuid, reward + streakBonus(k.killStreak));
        // Negating the applied delta gives the amount actually lost, which is less than the
        // penalty when the victim's rating reaches 0.
        int lost = -addRating(s, v.uuid, -penalty);
        killer.m_213846_(Component.m_237113_("+" + gained + " JR for killing " + v.name));
        victim.m_213846_(Component.m_237113_("-" + lost + " JR, killed by " + k.name));
        net.privomex.kaisengrades.missions.KaisenMissionService.onPvpKill(killer);
    }
}
