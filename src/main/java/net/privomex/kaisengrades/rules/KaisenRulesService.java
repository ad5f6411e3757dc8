package net.privomex.kaisengrades.rules;

import net.privomex.kaisengrades.network.KaisenNetwork;
import net.privomex.kaisengrades.network.S2COpenRules;
import net.minecraft.server.level.ServerPlayer;

/** The Rules menu; its text lives in the client's RulesScreen. */
public final class KaisenRulesService {
    private KaisenRulesService() {}

    public static void open(ServerPlayer player) {
        // No rules text is passed from here; the client supplies it.
        KaisenNetwork.sendToClient(player, new S2COpenRules());
    }
}
