/*
 * Client-to-server request naming which menu the sending player wants opened. The client builds it
 * with a Target, encode writes that single value and decode rebuilds it on the server. handle then
 * queues a task that sends the target to the matching service's open or send call, always passing
 * the sender as the viewer. The packet carries only the target, so each service decides for itself
 * what to show.
 */
package net.privomex.kaisengrades.network;

import java.util.function.Supplier;

import net.privomex.kaisengrades.admin.KaisenAdminMenu;
import net.privomex.kaisengrades.clans.KaisenClanService;
import net.privomex.kaisengrades.duel.KaisenDuelService;
import net.privomex.kaisengrades.gifts.KaisenGiftService;
import net.privomex.kaisengrades.grades.KaisenGradeService;
import net.privomex.kaisengrades.missions.KaisenMissionService;
import net.privomex.kaisengrades.missions.KaisenShopService;
import net.privomex.kaisengrades.profiles.KaisenPlayerDirectoryService;
import net.privomex.kaisengrades.profiles.KaisenProfileService;
import net.privomex.kaisengrades.rolls.KaisenRollService;
import net.privomex.kaisengrades.rules.KaisenRulesService;
import net.privomex.kaisengrades.victory.KaisenOptionsService;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SOpenMenu {
    /**
     * Sixteen menu targets. GUIDE, MUSEUM and MUSEUM_EDIT are accepted by handle but open nothing
     * there.
     */
    public enum Target {
        PROFILE,
        PLAYERS,
        GRADES,
        DUELS,
        CLANS,
        GIFTS,
        ROLLS,
        OBJECTIVES,
        KAISEN_PASS,
        SHOP,
        OPTIONS,
        RULES,
        ADMIN,
        GUIDE,
        MUSEUM,
        MUSEUM_EDIT
    }

    public final Target target;

    public C2SOpenMenu(Target target) {
        this.target = target;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(target);
    }

    public static C2SOpenMenu decode(FriendlyByteBuf buf) {
        return new C2SOpenMenu(buf.m_130066_(Target.class));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The service call runs as queued work, not inline on the thread that decoded the packet.
        // If the context has no sending player, the task ends without doing anything.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }

            switch (target) {
                // The profile key comes from a value read off the sender, not from packet data, so
                // this path never opens a profile the client picked.
                case PROFILE -> KaisenProfileService.open(sender, sender.m_20148_());
                case PLAYERS -> KaisenPlayerDirectoryService.open(sender);
                case GRADES -> KaisenGradeService.open(sender);
                case DUELS -> KaisenDuelService.open(sender);
                case CLANS -> KaisenClanService.open(sender);
                case GIFTS -> KaisenGiftService.open(sender);
                case ROLLS -> KaisenRollService.open(sender);
                // OBJECTIVES and KAISEN_PASS use the same mission call and differ only in the
                // second argument, 0 or 1. SHOP follows the same pattern with 0.
                case OBJECTIVES -> KaisenMissionService.send(sender, 0);
                case KAISEN_PASS -> KaisenMissionService.send(sender, 1);
                case SHOP -> KaisenShopService.send(sender, 0);
                case OPTIONS -> KaisenOptionsService.open(sender);
                case RULES -> KaisenRulesService.open(sender);
                case ADMIN -> KaisenAdminMenu.open(sender);
                // These three targets reach an empty block, so the request is consumed and the
                // server sends nothing back.
                case GUIDE, MUSEUM, MUSEUM_EDIT -> {
                }
            }
        });
        // The packet is marked handled right away, before the queued task has run.
        context.setPacketHandled(true);
    }
}
