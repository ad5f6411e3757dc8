/*
 * On each player login on the server side, signs the player's m_20148_() string with the
 * configured access key and sends the result to that client as an S2CServerAuth packet. Nothing is
 * sent when the key is unset or blank, or when signing returns an empty string.
 */
package net.privomex.kaisengrades.network;

import net.privomex.kaisengrades.grades.KaisenGradesConfig;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenServerLockEvents {
    private KaisenServerLockEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login events whose entity is not a ServerPlayer are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String key = KaisenGradesConfig.ACCESS_PRIVATE_KEY.get();
        if (key == null || key.isBlank()) return;
        String token = KaisenServerLock.sign(key, player.m_20148_().toString());
        if (!token.isEmpty()) {
            KaisenNetwork.sendToClient(player, new S2CServerAuth(token));
        }
    }
}
