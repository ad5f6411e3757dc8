/*
 * Runs periodic upkeep on the server. A counter advanced once per server tick fires every 6000
 * ticks, about five minutes at 20 ticks per second. Each run then applies grade decay to offline
 * players and purges or reconciles anti-farm, clan, title and tournament state in a fixed order.
 */
package net.privomex.kaisengrades.maintenance;

import net.privomex.kaisengrades.clans.KaisenClansSavedData;
import net.privomex.kaisengrades.grades.KaisenGradesSavedData;
import net.privomex.kaisengrades.grades.KaisenPlayerData;
import net.privomex.kaisengrades.titles.KaisenTitleAwards;
import net.privomex.kaisengrades.tournament.KaisenTournamentManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaisengradesui")
public class KaisenMaintenanceEvents {

    private static final int MAINTENANCE_INTERVAL_TICKS = 6000;
    private static int tickCounter = 0;

    private KaisenMaintenanceEvents() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both phases, so counting only END keeps one increment per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickCounter++;
        if (tickCounter < MAINTENANCE_INTERVAL_TICKS) {
            return;
        }
        // The counter is reset before the null checks, so a run skipped for a missing server or
        // overworld waits a full interval.
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        ServerLevel overworld = server.m_129783_();
        if (overworld == null) {
            return;
        }

        KaisenGradesSavedData grades = KaisenGradesSavedData.get(overworld);
        for (KaisenPlayerData player : grades.getAllPlayers()) {
            ServerPlayer online = server.m_6846_().m_11259_(player.uuid);
            // Decay is only applied to players who are not currently online.
            if (online == null) {
                grades.applyDecayIfNeeded(player);
            }
        }
        grades.purgeExpiredAntiFarmEntries();

        KaisenClansSavedData.get(overworld).purgeExpired();
        KaisenTitleAwards.reconcileStrongest(overworld);
        KaisenTournamentManager.runMaintenance(server);
    }
}
