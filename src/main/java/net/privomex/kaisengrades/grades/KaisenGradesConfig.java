/*
 * Builds the mod's server configuration schema as a single ForgeConfigSpec. A static initializer
 * walks one builder through eleven named sections, from grades down to serverLock. Each key gets a
 * default, and numeric keys also get inclusive bounds. Every public static field is a typed handle
 * into that schema and is assigned once, inside the initializer, before SPEC is built from the
 * same builder. The handles are the only way this class exposes settings. The section each key
 * lands in depends on the order of the push and pop calls.
 */
package net.privomex.kaisengrades.grades;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Has no instance members, so the first touch of any field runs the static block once, and every
 * handle and SPEC are assigned together in that run.
 */
public class KaisenGradesConfig {
    /**
     * Built last, so it contains every key defined above it; a key defined on the builder after
     * build() would be missing from this spec.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each minimum is bounded only to 0..Integer.MAX_VALUE, so the spec does not keep the grades
     * in ascending order. The defaults happen to ascend: 300, 900, 2750, 7500, 17500, 25000,
     * 35000, 50000, 75000.
     */
    public static final ForgeConfigSpec.IntValue GRADE_3_MINIMUM;
    public static final ForgeConfigSpec.IntValue GRADE_2_MINIMUM;
    public static final ForgeConfigSpec.IntValue SEMI_GRADE_1_MINIMUM;
    public static final ForgeConfigSpec.IntValue GRADE_1_MINIMUM;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_CANDIDATE_MINIMUM;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_III_MINIMUM;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_II_MINIMUM;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_I_MINIMUM;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_APEX_MINIMUM;
    /**
     * Counts bounded to 1..1000, so none can be configured as zero. The defaults narrow from 15 to
     * 10, 5 and 3 as the names move toward Apex.
     */
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_III_TOP_ACTIVE_PLAYERS;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_II_TOP_ACTIVE_PLAYERS;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_I_TOP_ACTIVE_PLAYERS;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_APEX_TOP_ACTIVE_PLAYERS;
    /**
     * Bounded to 1..3650 days, so the value can be at most ten years of 365 days.
     */
    public static final ForgeConfigSpec.IntValue ACTIVE_PLAYER_DAYS;

    /**
     * Seven reward tiers keyed by grade gap, from three or more above down to three or more below.
     * The defaults fall steadily from 175 to 3, and each tier is only held non-negative.
     */
    public static final ForgeConfigSpec.IntValue KILL_REWARD_THREE_PLUS_GRADES_ABOVE;
    public static final ForgeConfigSpec.IntValue KILL_REWARD_TWO_GRADES_ABOVE;
    public static final ForgeConfigSpec.IntValue KILL_REWARD_ONE_GRADE_ABOVE;
    public static final ForgeConfigSpec.IntValue KILL_REWARD_SAME_GRADE;
    public static final ForgeConfigSpec.IntValue KILL_REWARD_ONE_GRADE_BELOW;
    public static final ForgeConfigSpec.IntValue KILL_REWARD_TWO_GRADES_BELOW;
    public static final ForgeConfigSpec.IntValue KILL_REWARD_THREE_PLUS_GRADES_BELOW;
    /**
     * Four penalty tiers named by the killer's strength relative to the victim. The defaults rise
     * from 10 to 75 as the killer's grade drops, and each is only held non-negative.
     */
    public static final ForgeConfigSpec.IntValue DEATH_PENALTY_STRONGER_KILLER;
    public static final ForgeConfigSpec.IntValue DEATH_PENALTY_SAME_GRADE;
    public static final ForgeConfigSpec.IntValue DEATH_PENALTY_ONE_GRADE_LOWER_KILLER;
    public static final ForgeConfigSpec.IntValue DEATH_PENALTY_MUCH_LOWER_KILLER;

    /**
     * Upper bound 7 * 24 * 60 = 10080 minutes, which is exactly one week. The lower bound of 1
     * keeps the window from being zero.
     */
    public static final ForgeConfigSpec.IntValue ANTI_FARM_WINDOW_MINUTES;
    /**
     * These three multipliers are bounded to 0.0..1.0, so a setting can shrink a value but never
     * enlarge it. The defaults fall 0.5, 0.25, 0.0 across the second, third and fourth-plus kill.
     */
    public static final ForgeConfigSpec.DoubleValue ANTI_FARM_SECOND_KILL_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue ANTI_FARM_THIRD_KILL_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue ANTI_FARM_FOURTH_PLUS_KILL_MULTIPLIER;
    /**
     * Flat bonuses named for the 3, 5, 10, 15 and 20 kill marks. The defaults are 25, 50, 100, 150
     * and 250, and each is bounded only to be non-negative.
     */
    public static final ForgeConfigSpec.IntValue STREAK_BONUS_3;
    public static final ForgeConfigSpec.IntValue STREAK_BONUS_5;
    public static final ForgeConfigSpec.IntValue STREAK_BONUS_10;
    public static final ForgeConfigSpec.IntValue STREAK_BONUS_15;
    public static final ForgeConfigSpec.IntValue STREAK_BONUS_20;

    /**
     * Grace periods bounded to 1..3650 days. The defaults shorten from 14 for the candidate tier
     * to 10, then 7 for the three highest tiers.
     */
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_CANDIDATE_DECAY_GRACE_DAYS;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_III_DECAY_GRACE_DAYS;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_II_DECAY_GRACE_DAYS;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_I_DECAY_GRACE_DAYS;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_APEX_DECAY_GRACE_DAYS;
    /**
     * Weekly amounts bounded only to be non-negative. The defaults grow 150, 250, 400, 650, 1000
     * toward Apex.
     */
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_CANDIDATE_WEEKLY_DECAY;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_III_WEEKLY_DECAY;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_II_WEEKLY_DECAY;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_I_WEEKLY_DECAY;
    public static final ForgeConfigSpec.IntValue SPECIAL_GRADE_APEX_WEEKLY_DECAY;
    /**
     * The default of 7500 equals the default grade1MinimumRating, but the two keys are separate
     * and can be set independently.
     */
    public static final ForgeConfigSpec.IntValue DECAY_FLOOR_RATING;

    /**
     * A plain string entry with no range or format validator. The spec only checks that the stored
     * value is a string.
     */
    public static final ForgeConfigSpec.ConfigValue<String> ACCESS_PRIVATE_KEY;

    /**
     * Four independent switches, all defaulting to true.
     */
    public static final ForgeConfigSpec.BooleanValue BROADCAST_GRADE_1_PLUS_PROMOTIONS;
    public static final ForgeConfigSpec.BooleanValue BROADCAST_SPECIAL_GRADE_PROMOTIONS;
    public static final ForgeConfigSpec.BooleanValue ACTION_BAR_RANK_CHANGE_NOTIFICATIONS;
    public static final ForgeConfigSpec.BooleanValue SOUND_RANK_CHANGE_NOTIFICATIONS;

    /**
     * The enabled flag, the 1..300 second window and the broadcast flag are separate keys, and
     * nothing in the spec ties one to another.
     */
    public static final ForgeConfigSpec.BooleanValue COMBAT_LOGGING_ENABLED;
    public static final ForgeConfigSpec.IntValue COMBAT_LOGGING_WINDOW_SECONDS;
    public static final ForgeConfigSpec.BooleanValue COMBAT_LOGGING_BROADCAST;

    /**
     * Clan counterparts of the player grade minimums, with larger defaults running from 500 up to
     * 125000. As with the player grades, each is only held non-negative, so their order is not
     * enforced.
     */
    public static final ForgeConfigSpec.IntValue CLAN_GRADE_3_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_GRADE_2_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_SEMI_GRADE_1_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_GRADE_1_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_SPECIAL_GRADE_CANDIDATE_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_SPECIAL_GRADE_III_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_SPECIAL_GRADE_II_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_SPECIAL_GRADE_I_MINIMUM;
    public static final ForgeConfigSpec.IntValue CLAN_APEX_MINIMUM;
    /**
     * Clan top-N counts bounded to 1..1000, with defaults 10, 7, 5, 3. CLAN_ACTIVE_DAYS is bounded
     * to 1..3650 and defaults to 14, while the player key defaults to 30.
     */
    public static final ForgeConfigSpec.IntValue CLAN_SPECIAL_GRADE_III_TOP_ACTIVE_CLANS;
    public static final ForgeConfigSpec.IntValue CLAN_SPECIAL_GRADE_II_TOP_ACTIVE_CLANS;
    public static final ForgeConfigSpec.IntValue CLAN_SPECIAL_GRADE_I_TOP_ACTIVE_CLANS;
    public static final ForgeConfigSpec.IntValue CLAN_APEX_TOP_ACTIVE_CLANS;
    public static final ForgeConfigSpec.IntValue CLAN_ACTIVE_DAYS;
    /**
     * Multipliers bounded to 0.0..10.0, so unlike the anti-farm multipliers these may exceed 1.
     * The recruit death multiplier defaults to 0.0.
     */
    public static final ForgeConfigSpec.DoubleValue CLAN_KILL_REWARD_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CLAN_DEATH_PENALTY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CLAN_RECRUIT_KILL_REWARD_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CLAN_RECRUIT_DEATH_PENALTY_MULTIPLIER;
    /**
     * A plain non-negative integer with default 500. No link to the recruit multipliers is
     * expressed in the spec.
     */
    public static final ForgeConfigSpec.IntValue CLAN_RECRUIT_CONTRIBUTION_CAP;
    /**
     * The general switch defaults to true, and the recruit-specific switch defaults to false.
     */
    public static final ForgeConfigSpec.BooleanValue CLAN_PERSONAL_GRADE_BONUS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue CLAN_RECRUITS_GET_PERSONAL_GRADE_BONUS;
    /**
     * Fractions bounded to 0.0..1.0, with defaults climbing by 0.01 per tier from 0.0 to 0.08 and
     * then 0.10 for Apex. A value of 0.05, for example, written as a percentage reads 5%.
     */
    public static final ForgeConfigSpec.DoubleValue CLAN_GRADE_4_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_GRADE_3_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_GRADE_2_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_SEMI_GRADE_1_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_GRADE_1_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_SPECIAL_GRADE_CANDIDATE_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_SPECIAL_GRADE_III_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_SPECIAL_GRADE_II_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_SPECIAL_GRADE_I_PERSONAL_REWARD_BONUS;
    public static final ForgeConfigSpec.DoubleValue CLAN_APEX_PERSONAL_REWARD_BONUS;
    /**
     * Each limit has its own bounds. The member limit runs 1..1000, the name length 3..32, the
     * invite expiry 1..1440 minutes (one day), and the MOTD length 0..256.
     */
    public static final ForgeConfigSpec.IntValue CLAN_MEMBER_LIMIT;
    public static final ForgeConfigSpec.IntValue CLAN_MAX_NAME_LENGTH;
    public static final ForgeConfigSpec.IntValue CLAN_INVITE_EXPIRY_MINUTES;
    public static final ForgeConfigSpec.IntValue CLAN_MAX_MOTD_LENGTH;
    /**
     * The mailbox cap runs 1..1000, the mail body length 0..1024, and the package slots 1..54 with
     * a default of 27.
     */
    public static final ForgeConfigSpec.IntValue CLAN_MAILBOX_CAP;
    public static final ForgeConfigSpec.IntValue CLAN_MAIL_BODY_LENGTH;
    public static final ForgeConfigSpec.IntValue CLAN_MAIL_PACKAGE_SLOTS;

    /**
     * Duel timings in seconds: the duration runs 30..7200 (up to two hours), the glow window
     * 0..3600, the challenge expiry 5..600, and the countdown 0..30.
     */
    public static final ForgeConfigSpec.IntValue DUEL_DURATION_SECONDS;
    public static final ForgeConfigSpec.IntValue DUEL_GLOW_WINDOW_SECONDS;
    public static final ForgeConfigSpec.IntValue DUEL_CHALLENGE_EXPIRY_SECONDS;
    public static final ForgeConfigSpec.IntValue DUEL_COUNTDOWN_SECONDS;
    /**
     * Bounded to 1..64 with a default of 4, so at least one is always configured.
     */
    public static final ForgeConfigSpec.IntValue DUEL_INSTANCES_DEFAULT;
    /**
     * The lower bound of 1.0 means this multiplier cannot be configured to reduce anything; the
     * default is 1.5.
     */
    public static final ForgeConfigSpec.DoubleValue DUEL_PERSONAL_REWARD_MULTIPLIER;
    /**
     * Bounded to 100..1000000 per tick with a default of 50000. The minimum of 100 keeps the rate
     * above zero.
     */
    public static final ForgeConfigSpec.IntValue DUEL_RESTORE_BLOCKS_PER_TICK;
    /**
     * Spacing bounded to 64..8192 blocks with a default of 512. The grace period runs 0..60
     * seconds and the intro 0..30 seconds, so both can be turned off with 0.
     */
    public static final ForgeConfigSpec.IntValue DUEL_SLOT_SPACING_BLOCKS;
    public static final ForgeConfigSpec.IntValue DUEL_OUT_OF_BOUNDS_GRACE_SECONDS;
    public static final ForgeConfigSpec.IntValue DUEL_INTRO_SECONDS;
    /**
     * Bounded only to be non-negative, with a default of 500.
     */
    public static final ForgeConfigSpec.IntValue TOURNAMENT_CHAMPION_RATING_BONUS;
    /**
     * A list value read as List<? extends String>. Its entries are checked one by one by the
     * validator given at definition.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DUEL_BLOCKED_COMMANDS;

    static {
        // The single builder shared by every define below. SPEC is produced from it at the end, so
        // all definitions must happen before build().
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Opens the grades section, so the keys defined until the matching pop are stored under
        // that section path. Every push in this block is paired with a pop before the next section
        // opens, which keeps every section at the top level.
        builder.push("grades");
        GRADE_3_MINIMUM = builder.defineInRange("grade3MinimumRating", 300, 0, Integer.MAX_VALUE);
        GRADE_2_MINIMUM = builder.defineInRange("grade2MinimumRating", 900, 0, Integer.MAX_VALUE);
        SEMI_GRADE_1_MINIMUM = builder.defineInRange("semiGrade1MinimumRating", 2750, 0, Integer.MAX_VALUE);
        GRADE_1_MINIMUM = builder.defineInRange("grade1MinimumRating", 7500, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_CANDIDATE_MINIMUM = builder.defineInRange("specialGradeCandidateMinimumRating", 17500, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_III_MINIMUM = builder.defineInRange("specialGradeIIIMinimumRating", 25000, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_II_MINIMUM = builder.defineInRange("specialGradeIIMinimumRating", 35000, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_I_MINIMUM = builder.defineInRange("specialGradeIMinimumRating", 50000, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_APEX_MINIMUM = builder.defineInRange("specialGradeApexMinimumRating", 75000, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_III_TOP_ACTIVE_PLAYERS = builder.defineInRange("specialGradeIIITopActivePlayers", 15, 1, 1000);
        SPECIAL_GRADE_II_TOP_ACTIVE_PLAYERS = builder.defineInRange("specialGradeIITopActivePlayers", 10, 1, 1000);
        SPECIAL_GRADE_I_TOP_ACTIVE_PLAYERS = builder.defineInRange("specialGradeITopActivePlayers", 5, 1, 1000);
        SPECIAL_GRADE_APEX_TOP_ACTIVE_PLAYERS = builder.defineInRange("specialGradeApexTopActivePlayers", 3, 1, 1000);
        ACTIVE_PLAYER_DAYS = builder.defineInRange("activePlayerDays", 30, 1, 3650);
        // Closes grades. If a pop were missing, the next push would nest pvpRewards inside grades
        // and change every following key's path.
        builder.pop();

        // The reward keys here are full descriptive names, while the antiFarm, combatLogging and
        // duels sections use short keys such as windowMinutes and windowSeconds that rely on their
        // section path to stay distinct.
        builder.push("pvpRewards");
        KILL_REWARD_THREE_PLUS_GRADES_ABOVE = builder.defineInRange("killRewardThreePlusGradesAbove", 175, 0, Integer.MAX_VALUE);
        KILL_REWARD_TWO_GRADES_ABOVE = builder.defineInRange("killRewardTwoGradesAbove", 110, 0, Integer.MAX_VALUE);
        KILL_REWARD_ONE_GRADE_ABOVE = builder.defineInRange("killRewardOneGradeAbove", 65, 0, Integer.MAX_VALUE);
        KILL_REWARD_SAME_GRADE = builder.defineInRange("killRewardSameGrade", 40, 0, Integer.MAX_VALUE);
        KILL_REWARD_ONE_GRADE_BELOW = builder.defineInRange("killRewardOneGradeBelow", 18, 0, Integer.MAX_VALUE);
        KILL_REWARD_TWO_GRADES_BELOW = builder.defineInRange("killRewardTwoGradesBelow", 7, 0, Integer.MAX_VALUE);
        KILL_REWARD_THREE_PLUS_GRADES_BELOW = builder.defineInRange("killRewardThreePlusGradesBelow", 3, 0, Integer.MAX_VALUE);
        DEATH_PENALTY_STRONGER_KILLER = builder.defineInRange("deathPenaltyStrongerKiller", 10, 0, Integer.MAX_VALUE);
        DEATH_PENALTY_SAME_GRADE = builder.defineInRange("deathPenaltySameGrade", 25, 0, Integer.MAX_VALUE);
        DEATH_PENALTY_ONE_GRADE_LOWER_KILLER = builder.defineInRange("deathPenaltyOneGradeLowerKiller", 50, 0, Integer.MAX_VALUE);
        DEATH_PENALTY_MUCH_LOWER_KILLER = builder.defineInRange("deathPenaltyMuchLowerKiller", 75, 0, Integer.MAX_VALUE);
        builder.pop();

        // The window key is named only windowMinutes, so moving it out of antiFarm would change
        // where it is read from in the file.
        builder.push("antiFarm");
        // The long value 7 * 24 * 60 is evaluated as an int at class initialisation, giving 10080.
        ANTI_FARM_WINDOW_MINUTES = builder.defineInRange("windowMinutes", 30, 1, 7 * 24 * 60);
        ANTI_FARM_SECOND_KILL_MULTIPLIER = builder.defineInRange("secondKillMultiplier", 0.5D, 0.0D, 1.0D);
        ANTI_FARM_THIRD_KILL_MULTIPLIER = builder.defineInRange("thirdKillMultiplier", 0.25D, 0.0D, 1.0D);
        ANTI_FARM_FOURTH_PLUS_KILL_MULTIPLIER = builder.defineInRange("fourthPlusKillMultiplier", 0.0D, 0.0D, 1.0D);
        builder.pop();

        // Keys are named by kill count rather than by tier, so adding a tier means adding both a
        // field and a key here.
        builder.push("streaks");
        STREAK_BONUS_3 = builder.defineInRange("bonusAt3Kills", 25, 0, Integer.MAX_VALUE);
        STREAK_BONUS_5 = builder.defineInRange("bonusAt5Kills", 50, 0, Integer.MAX_VALUE);
        STREAK_BONUS_10 = builder.defineInRange("bonusAt10Kills", 100, 0, Integer.MAX_VALUE);
        STREAK_BONUS_15 = builder.defineInRange("bonusAt15Kills", 150, 0, Integer.MAX_VALUE);
        STREAK_BONUS_20 = builder.defineInRange("bonusAt20Kills", 250, 0, Integer.MAX_VALUE);
        builder.pop();

        // All five grace-day keys share the 1..3650 bound, while the weekly decay keys share a
        // non-negative bound with no cap.
        builder.push("decay");
        SPECIAL_GRADE_CANDIDATE_DECAY_GRACE_DAYS = builder.defineInRange("specialGradeCandidateGraceDays", 14, 1, 3650);
        SPECIAL_GRADE_III_DECAY_GRACE_DAYS = builder.defineInRange("specialGradeIIIGraceDays", 10, 1, 3650);
        SPECIAL_GRADE_II_DECAY_GRACE_DAYS = builder.defineInRange("specialGradeIIGraceDays", 7, 1, 3650);
        SPECIAL_GRADE_I_DECAY_GRACE_DAYS = builder.defineInRange("specialGradeIGraceDays", 7, 1, 3650);
        SPECIAL_GRADE_APEX_DECAY_GRACE_DAYS = builder.defineInRange("specialGradeApexGraceDays", 7, 1, 3650);
        SPECIAL_GRADE_CANDIDATE_WEEKLY_DECAY = builder.defineInRange("specialGradeCandidateWeeklyDecay", 150, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_III_WEEKLY_DECAY = builder.defineInRange("specialGradeIIIWeeklyDecay", 250, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_II_WEEKLY_DECAY = builder.defineInRange("specialGradeIIWeeklyDecay", 400, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_I_WEEKLY_DECAY = builder.defineInRange("specialGradeIWeeklyDecay", 650, 0, Integer.MAX_VALUE);
        SPECIAL_GRADE_APEX_WEEKLY_DECAY = builder.defineInRange("specialGradeApexWeeklyDecay", 1000, 0, Integer.MAX_VALUE);
        // The floor is defined inside the decay section, so its path is decay.decayFloorRating.
        DECAY_FLOOR_RATING = builder.defineInRange("decayFloorRating", 7500, 0, Integer.MAX_VALUE);
        builder.pop();

        // These are boolean entries defined with define(), so any boolean is valid and no range
        // applies.
        builder.push("messages");
        BROADCAST_GRADE_1_PLUS_PROMOTIONS = builder.define("broadcastGrade1PlusPromotions", true);
        BROADCAST_SPECIAL_GRADE_PROMOTIONS = builder.define("broadcastSpecialGradePromotions", true);
        ACTION_BAR_RANK_CHANGE_NOTIFICATIONS = builder.define("actionBarRankChangeNotifications", true);
        SOUND_RANK_CHANGE_NOTIFICATIONS = builder.define("soundRankChangeNotifications", true);
        builder.pop();

        builder.push("combatLogging");
        // The short keys enabled, windowSeconds and broadcast are unique only because they sit
        // under combatLogging.
        COMBAT_LOGGING_ENABLED = builder.define("enabled", true);
        COMBAT_LOGGING_WINDOW_SECONDS = builder.defineInRange("windowSeconds", 15, 1, 300);
        COMBAT_LOGGING_BROADCAST = builder.define("broadcast", true);
        builder.pop();

        // The clan thresholds, multipliers, personal bonuses, membership limits and mail settings
        // all share this one section. Their key names carry the clan prefix, so they do not depend
        // on the path to stay readable.
        builder.push("clans");
        CLAN_GRADE_3_MINIMUM = builder.defineInRange("clanGrade3MinimumRating", 500, 0, Integer.MAX_VALUE);
        CLAN_GRADE_2_MINIMUM = builder.defineInRange("clanGrade2MinimumRating", 2000, 0, Integer.MAX_VALUE);
        CLAN_SEMI_GRADE_1_MINIMUM = builder.defineInRange("clanSemiGrade1MinimumRating", 6000, 0, Integer.MAX_VALUE);
        CLAN_GRADE_1_MINIMUM = builder.defineInRange("clanGrade1MinimumRating", 15000, 0, Integer.MAX_VALUE);
        CLAN_SPECIAL_GRADE_CANDIDATE_MINIMUM = builder.defineInRange("clanSpecialGradeCandidateMinimumRating", 30000, 0, Integer.MAX_VALUE);
        CLAN_SPECIAL_GRADE_III_MINIMUM = builder.defineInRange("clanSpecialGradeIIIMinimumRating", 45000, 0, Integer.MAX_VALUE);
        CLAN_SPECIAL_GRADE_II_MINIMUM = builder.defineInRange("clanSpecialGradeIIMinimumRating", 65000, 0, Integer.MAX_VALUE);
        CLAN_SPECIAL_GRADE_I_MINIMUM = builder.defineInRange("clanSpecialGradeIMinimumRating", 90000, 0, Integer.MAX_VALUE);
        CLAN_APEX_MINIMUM = builder.defineInRange("clanApexMinimumRating", 125000, 0, Integer.MAX_VALUE);
        CLAN_SPECIAL_GRADE_III_TOP_ACTIVE_CLANS = builder.defineInRange("clanSpecialGradeIIITopActiveClans", 10, 1, 1000);
        CLAN_SPECIAL_GRADE_II_TOP_ACTIVE_CLANS = builder.defineInRange("clanSpecialGradeIITopActiveClans", 7, 1, 1000);
        CLAN_SPECIAL_GRADE_I_TOP_ACTIVE_CLANS = builder.defineInRange("clanSpecialGradeITopActiveClans", 5, 1, 1000);
        CLAN_APEX_TOP_ACTIVE_CLANS = builder.defineInRange("clanApexTopActiveClans", 3, 1, 1000);
        CLAN_ACTIVE_DAYS = builder.defineInRange("clanActiveDays", 14, 1, 3650);

        // The double bounds are written with a D suffix, so the overload for doubles is chosen and
        // these handles are DoubleValue.
        CLAN_KILL_REWARD_MULTIPLIER = builder.defineInRange("clanKillRewardMultiplier", 0.3D, 0.0D, 10.0D);
        CLAN_DEATH_PENALTY_MULTIPLIER = builder.defineInRange("clanDeathPenaltyMultiplier", 0.3D, 0.0D, 10.0D);
        CLAN_RECRUIT_KILL_REWARD_MULTIPLIER = builder.defineInRange("clanRecruitKillRewardMultiplier", 0.1D, 0.0D, 10.0D);
        CLAN_RECRUIT_DEATH_PENALTY_MULTIPLIER = builder.defineInRange("clanRecruitDeathPenaltyMultiplier", 0.0D, 0.0D, 10.0D);
        CLAN_RECRUIT_CONTRIBUTION_CAP = builder.defineInRange("clanRecruitContributionCap", 500, 0, Integer.MAX_VALUE);
        CLAN_PERSONAL_GRADE_BONUS_ENABLED = builder.define("clanPersonalGradeBonusEnabled", true);
        CLAN_RECRUITS_GET_PERSONAL_GRADE_BONUS = builder.define("clanRecruitsGetPersonalGradeBonus", false);
        // The grade 4 bonus defaults to 0.0, so by default the lowest clan tier adds nothing.
        CLAN_GRADE_4_PERSONAL_REWARD_BONUS = builder.defineInRange("clanGrade4PersonalRewardBonus", 0.0D, 0.0D, 1.0D);
        CLAN_GRADE_3_PERSONAL_REWARD_BONUS = builder.defineInRange("clanGrade3PersonalRewardBonus", 0.01D, 0.0D, 1.0D);
        CLAN_GRADE_2_PERSONAL_REWARD_BONUS = builder.defineInRange("clanGrade2PersonalRewardBonus", 0.02D, 0.0D, 1.0D);
        CLAN_SEMI_GRADE_1_PERSONAL_REWARD_BONUS = builder.defineInRange("clanSemiGrade1PersonalRewardBonus", 0.03D, 0.0D, 1.0D);
        CLAN_GRADE_1_PERSONAL_REWARD_BONUS = builder.defineInRange("clanGrade1PersonalRewardBonus", 0.04D, 0.0D, 1.0D);
        CLAN_SPECIAL_GRADE_CANDIDATE_PERSONAL_REWARD_BONUS = builder.defineInRange("clanSpecialGradeCandidatePersonalRewardBonus", 0.05D, 0.0D, 1.0D);
        CLAN_SPECIAL_GRADE_III_PERSONAL_REWARD_BONUS = builder.defineInRange("clanSpecialGradeIIIPersonalRewardBonus", 0.06D, 0.0D, 1.0D);
        CLAN_SPECIAL_GRADE_II_PERSONAL_REWARD_BONUS = builder.defineInRange("clanSpecialGradeIIPersonalRewardBonus", 0.07D, 0.0D, 1.0D);
        CLAN_SPECIAL_GRADE_I_PERSONAL_REWARD_BONUS = builder.defineInRange("clanSpecialGradeIPersonalRewardBonus", 0.08D, 0.0D, 1.0D);
        CLAN_APEX_PERSONAL_REWARD_BONUS = builder.defineInRange("clanApexPersonalRewardBonus", 0.10D, 0.0D, 1.0D);

        // The member limit bound starts at 1, so a clan can never be configured to admit no one.
        CLAN_MEMBER_LIMIT = builder.defineInRange("clanMemberLimit", 50, 1, 1000);
        CLAN_MAX_NAME_LENGTH = builder.defineInRange("clanMaxNameLength", 16, 3, 32);
        CLAN_INVITE_EXPIRY_MINUTES = builder.defineInRange("clanInviteExpiryMinutes", 5, 1, 1440);
        CLAN_MAX_MOTD_LENGTH = builder.defineInRange("clanMaxMotdLength", 96, 0, 256);

        // The mail body bound starts at 0, while the mailbox cap and package slots start at 1.
        CLAN_MAILBOX_CAP = builder.defineInRange("clanMailboxCap", 50, 1, 1000);
        CLAN_MAIL_BODY_LENGTH = builder.defineInRange("clanMailBodyLength", 240, 0, 1024);
        CLAN_MAIL_PACKAGE_SLOTS = builder.defineInRange("clanMailPackageSlots", 27, 1, 54);
        builder.pop();

        builder.push("duels");
        // The duration lower bound of 30 seconds prevents very short duels from being configured.
        DUEL_DURATION_SECONDS = builder.defineInRange("durationSeconds", 600, 30, 7200);
        DUEL_GLOW_WINDOW_SECONDS = builder.defineInRange("glowWindowSeconds", 120, 0, 3600);
        DUEL_CHALLENGE_EXPIRY_SECONDS = builder.defineInRange("challengeExpirySeconds", 60, 5, 600);
        DUEL_COUNTDOWN_SECONDS = builder.defineInRange("countdownSeconds", 5, 0, 30);
        DUEL_INSTANCES_DEFAULT = builder.defineInRange("instancesDefault", 4, 1, 64);
        DUEL_PERSONAL_REWARD_MULTIPLIER = builder.defineInRange("personalRewardMultiplier", 1.5D, 1.0D, 10.0D);
        DUEL_RESTORE_BLOCKS_PER_TICK = builder.defineInRange("restoreBlocksPerTick", 50000, 100, 1000000);
        DUEL_SLOT_SPACING_BLOCKS = builder.defineInRange("slotSpacingBlocks", 512, 64, 8192);
        DUEL_OUT_OF_BOUNDS_GRACE_SECONDS = builder.defineInRange("outOfBoundsGraceSeconds", 5, 0, 60);
        DUEL_INTRO_SECONDS = builder.defineInRange("introSeconds", 4, 0, 30);
        // The default is an immutable List.of of 24 command names. The validator accepts an entry
        // only if it is a String, so any other entry fails validation when the file is checked.
        DUEL_BLOCKED_COMMANDS = builder.defineList("blockedCommandsDuringDuel",
                java.util.List.of("tp", "teleport", "tpa", "tpaccept", "tpahere", "tpyes", "tpaall",
                        "tpdeny", "tpno", "tpcancel", "home", "sethome", "delhome", "homes", "spawn", "setspawn",
                        "back", "return", "warp", "warps", "setwarp", "delwarp", "rtp", "wild"),
                obj -> obj instanceof String);
        builder.pop();

        builder.push("tournaments");
        // The tournaments section holds a single key, defined with the same non-negative integer
        // bound as the other rating values.
        TOURNAMENT_CHAMPION_RATING_BONUS = builder.defineInRange("championRatingBonus", 500, 0, Integer.MAX_VALUE);
        builder.pop();

        builder.push("serverLock");
        // The builder attaches this comment to the next entry defined, which here is
        // accessPrivateKey, and the two strings become separate comment lines.
        builder.comment(
                "Paste your MCKAISEN CORE private key here (base64, PKCS8). Keep this SECRET and never",
                "distribute it. Without it the client GUIs stay locked, so a copied jar is useless on other servers.");
        // Defined with define() rather than a range or list, so only its type is checked when the
        // file loads.
        ACCESS_PRIVATE_KEY = builder.define("accessPrivateKey", "");
        builder.pop();

        // Freezes every definition made above into the spec object. A key renamed in this block no
        // longer matches the stored entry in an existing file, so it is read as missing and takes
        // its default.
        SPEC = builder.build();
    }
}
