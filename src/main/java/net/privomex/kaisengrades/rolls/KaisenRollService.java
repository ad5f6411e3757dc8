package net.privomex.kaisengrades.rolls;

import java.util.Random;
import java.util.UUID;

import net.privomex.kaisengrades.gifts.KaisenGiftService;
import net.privomex.kaisengrades.network.C2SRollAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.RollPayload;
import net.privomex.kaisengrades.network.S2COpenRolls;
import net.privomex.kaisengrades.network.S2CRollReveal;
import net.privomex.kaisengrades.network.S2CToast;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server side of the Rolls menu, and each player's rolled technique, trait and tier. */
@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenRollService {

    /** Online play that earns one reroll credit: 5 hours, in server ticks. */
    public static final int CREDIT_TICKS = 5 * 60 * 60 * 20;
    /** The NBT marker of a "Reroll Credit" voucher. */
    public static final String VOUCHER_TAG = "KaisenRerollCredit";

    /** Tiers from common to mythic, their weights (of 100) and their techniques (the reveal overlay's list). */
    private static final String[] TIERS = {"COMMON", "RARE", "VERY_RARE", "ULTRA_RARE", "MYTHIC"};
    /**
     * Sums to 100 (50+28+14+6+2), which pick relies on. Entries match TIERS by index.
     */
    private static final int[] TIER_WEIGHTS = {50, 28, 14, 6, 2};
    /**
     * Rows match TIERS by index. A row must not be empty, because nextInt(0) throws.
     */
    private static final String[][] TECHNIQUES = {
        {"Ratio", "BlackBirdManipulation", "PuppetManipulation", "WitherRose", "HarmonyAndChaos"},
        {"CursedSpeech", "BoogieWoogie", "DisasterFlames", "DisasterPlants", "Phoenix", "BombDevil", "MaliceAndLight"},
        {"PrivatePureLoveTrain", "ProjectionSorcery", "BloodManipulation", "AntigravitySystem", "TechniqueExtinguishment", "Perfection"},
        {"Vessel", "HeavenlyRestriction", "MythicalAmberBeast", "CursedPartners", "StarRage"},
        {"LimitLess", "Shrine"}};
    private static final String[] TRAITS = {"None", "FleshArms", "PerfectBody", "BlessedByTheSpark", "SixEyes"};
    /**
     * Sums to 100 (80+8+6+4+2) and matches TRAITS by index.
     */
    private static final int[] TRAIT_WEIGHTS = {80, 8, 6, 4, 2};
    private static final Random RANDOM = new Random();

    private KaisenRollService() {}

    /** Sends the player's roll and credits. */
    public static void open(ServerPlayer player) {
        KaisenRollsSavedData.Roll r = KaisenRollsSavedData.get(player.f_8924_).roll(player.m_20148_());
        RollPayload payload = new RollPayload();
        payload.hasRoll = !r.technique.isEmpty();
        payload.technique = r.technique;
        payload.trait = trait(player.f_8924_, player.m_20148_());
        payload.tier = tier(player.f_8924_, player.m_20148_());
        payload.credits = r.credits;
        // Remaining ticks are rounded up to whole minutes at 1,200 ticks each. 1 tick left shows
        // "0h 1m"; a fresh 360,000 ticks shows "5h 0m".
        int minutes = (Math.max(0, CREDIT_TICKS - r.playTicks) + 1199) / 1200;
        payload.progressText = "next in " + minutes / 60 + "h " + minutes % 60 + "m of playtime";
        KaisenNetwork.sendToClient(player, new S2COpenRolls(payload));
    }

    /** A rolls-menu action from C2SRollAction: REROLL plays the reveal, GIFT gives a voucher; each spends a credit. */
    public static void handleAction(ServerPlayer player, C2SRollAction.Type type) {
        KaisenRollsSavedData data = KaisenRollsSavedData.get(player.f_8924_);
        KaisenRollsSavedData.Roll r = data.roll(player.m_20148_());
        // && binds tighter than ||. Any action is refused with no credits, and a REROLL is also
        // refused before the first roll, while a GIFT is not.
        if (r.credits <= 0 || r.technique.isEmpty() && type == C2SRollAction.Type.REROLL) {
            player.m_213846_(Component.m_237113_("You have no reroll credits."));
            open(player);
            return;
        }
        // The credit is spent and saved before the reveal or the voucher.
        r.credits--;
        data.m_77762_();
        if (type == C2SRollAction.Type.REROLL) {
            reveal(player, r, true);
            return;
        }
        // Only the VOUCHER_TAG flag makes this a voucher; onUse ignores the item type and name.
        ItemStack voucher = new ItemStack(Items.f_42516_);
        voucher.m_41714_(Component.m_237113_("Reroll Credit"));
        voucher.m_41784_().m_128379_(VOUCHER_TAG, true);
        KaisenGiftService.give(player, voucher);
        S2CToast.send(player, "Reroll Credit", "Voucher added to your inventory", 0xFFE7CE8C);
        open(player);
    }

    /** Rolls a new technique (tier by weighted odds) and trait, saves and plays the reveal. */
    private static void reveal(ServerPlayer player, KaisenRollsSavedData.Roll r, boolean reroll) {
        // The tier is drawn first, then a technique uniformly within it. For example, MYTHIC is 2
        // in 100, so each of its two techniques is 1 in 100.
        int tier = pick(TIER_WEIGHTS);
        r.tier = TIERS[tier];
        r.technique = TECHNIQUES[tier][RANDOM.nextInt(TECHNIQUES[tier].length)];
        r.trait = TRAITS[pick(TRAIT_WEIGHTS)];
        KaisenRollsSavedData.get(player.f_8924_).m_77762_();
        KaisenNetwork.sendToClient(player, new S2CRollReveal(r.technique, r.trait, r.tier, reroll));
    }

    /** An index drawn by weights that sum to 100. */
    private static int pick(int[] weights) {
        // The weights must sum to 100; with a smaller sum, a high draw would run past the array.
        // For n = 60: 60−50 = 10 ≥ 0, then 10−28 < 0, so index 1 (RARE).
        int n = RANDOM.nextInt(100), i = 0;
        while ((n -= weights[i]) >= 0) i++;
        return i;
    }

    /** The first roll happens at a player's first login. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        KaisenRollsSavedData.Roll r = KaisenRollsSavedData.get(player.f_8924_).roll(player.m_20148_());
        // Only when there is no technique yet, so logging in again never rerolls.
        if (r.technique.isEmpty()) reveal(player, r, false);
    }

    /** Online play earns one credit per CREDIT_TICKS. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // END phase only, so each server player counts once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        KaisenRollsSavedData data = KaisenRollsSavedData.get(player.f_8924_);
        KaisenRollsSavedData.Roll r = data.roll(player.m_20148_());
        // The remainder carries over, so a credit is earned every 360,000 ticks of online time.
        if (++r.playTicks >= CREDIT_TICKS) {
            r.playTicks -= CREDIT_TICKS;
            r.credits++;
            S2CToast.send(player, "Reroll credit earned", "Spend it in the Rolls menu", 0xFF7FD17F);
        }
        // Marks the data dirty on every tick, not only when a credit is earned.
        data.m_77762_();
    }

    /** Using a "Reroll Credit" voucher redeems it for one credit. */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        CompoundTag tag = stack.m_41783_();
        // Stacks with no tag or without the flag are skipped.
        if (!(event.getEntity() instanceof ServerPlayer player) || tag == null || !tag.m_128471_(VOUCHER_TAG)) return;
        // One voucher is consumed per use. Cancelling stops the item's normal right-click use.
        stack.m_41774_(1);
        addCredits(player.f_8924_, player.m_20148_(), 1);
        S2CToast.send(player, "Reroll credit redeemed", "+1 reroll credit", 0xFF7FD17F);
        event.setCanceled(true);
    }

    /** Adds n reroll credits to a player (online or not); missions and vouchers call this. */
    public static void addCredits(MinecraftServer server, UUID player, int n) {
        KaisenRollsSavedData data = KaisenRollsSavedData.get(server);
        // n is not range-checked, so a negative n removes credits.
        data.roll(player).credits += n;
        data.m_77762_();
    }

    /** The player's technique id, "" before the first roll. */
    public static String technique(MinecraftServer server, UUID player) {
        return KaisenRollsSavedData.get(server).roll(player).technique;
    }

    /** The player's trait id, "None" when it has none. */
    public static String trait(MinecraftServer server, UUID player) {
        String trait = KaisenRollsSavedData.get(server).roll(player).trait;
        // An empty stored trait is reported as "None", and an empty tier below as "COMMON".
        return trait.isEmpty() ? "None" : trait;
    }

    /** The technique's tier (COMMON ... MYTHIC), "COMMON" before the first roll. */
    public static String tier(MinecraftServer server, UUID player) {
        String tier = KaisenRollsSavedData.get(server).roll(player).tier;
        return tier.isEmpty() ? "COMMON" : tier;
    }
}
