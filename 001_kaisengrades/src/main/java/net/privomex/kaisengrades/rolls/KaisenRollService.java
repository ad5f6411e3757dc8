package net.privomex.kaisengrades.rolls;

import java.util.UUID;

import net.privomex.kaisengrades.network.C2SRollAction;
import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.RollPayload;
import net.privomex.kaisengrades.network.S2COpenRolls;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the Rolls menu, and each player's rolled technique, trait and tier. */
public final class KaisenRollService {

    /** Online play that earns one reroll credit: 5 hours, in server ticks. */
    public static final int CREDIT_TICKS = 5 * 60 * 60 * 20;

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
        int minutes = (Math.max(0, CREDIT_TICKS - r.playTicks) + 1199) / 1200;
        payload.progressText = "next in " + minutes / 60 + "h " + minutes % 60 + "m of playtime";
        KaisenNetwork.sendToClient(player, new S2COpenRolls(payload));
    }

    /** A rolls-menu action from C2SRollAction. */
    public static void handleAction(ServerPlayer player, C2SRollAction.Type type) {
    }

    /** The player's technique id, "" before the first roll. */
    public static String technique(MinecraftServer server, UUID player) {
        return KaisenRollsSavedData.get(server).roll(player).technique;
    }

    /** The player's trait id, "None" when it has none. */
    public static String trait(MinecraftServer server, UUID player) {
        String trait = KaisenRollsSavedData.get(server).roll(player).trait;
        return trait.isEmpty() ? "None" : trait;
    }

    /** The technique's tier (COMMON ... MYTHIC), "COMMON" before the first roll. */
    public static String tier(MinecraftServer server, UUID player) {
        String tier = KaisenRollsSavedData.get(server).roll(player).tier;
        return tier.isEmpty() ? "COMMON" : tier;
    }
}
