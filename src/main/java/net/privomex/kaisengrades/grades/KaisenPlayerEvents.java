/*
 * Keeps player records up to date from Forge events. A login creates or refreshes the record and
 * applies any pending rating decay. A logout stamps the time. A death caused by another player is
 * passed on to the rating rules. Each change flags the server's KaisenGradesSavedData for saving.
 */
package net.privomex.kaisengrades.grades;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps each player's record: name and first join at login, last seen at login and logout, PvP kills. */
@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenPlayerEvents {
    private KaisenPlayerEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        KaisenGradesSavedData data = KaisenGradesSavedData.get(player.f_8924_.m_129783_());
        KaisenPlayerData p = data.getOrCreate(player.m_20148_(), player.m_36316_().getName());
        // Set even for an existing record, so a changed account name replaces the stored one.
        p.name = player.m_36316_().getName();
        // Runs while lastSeen still holds the previous visit's time, before it is overwritten with
        // now.
        data.applyDecayIfNeeded(p);
        p.lastSeen = System.currentTimeMillis();
        if (p.firstJoin == 0) p.firstJoin = p.lastSeen;
        data.m_77762_();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        KaisenGradesSavedData data = KaisenGradesSavedData.get(player.f_8924_.m_129783_());
        KaisenPlayerData p = data.get(player.m_20148_());
        // A logout with no record does not create one.
        if (p == null) return;
        p.lastSeen = System.currentTimeMillis();
        data.m_77762_();
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The killer != victim check drops self-inflicted deaths, and a death whose source is not
        // a player is ignored.
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().m_7639_() instanceof ServerPlayer killer
                && killer != victim) KaisenRatings.onPvpKill(killer, victim);
    }
}
