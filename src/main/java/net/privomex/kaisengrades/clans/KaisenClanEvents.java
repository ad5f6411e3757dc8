/*
 * Connects Forge server events to KaisenClanService. Chat lines the service uses are cancelled,
 * and attacks it blocks between clan mates are cancelled unless the two players are duel
 * opponents. Logins refresh clan data and logouts close any open menu. It also registers the /clan
 * command tree, whose handlers turn a service refusal into a failed command.
 */
package net.privomex.kaisengrades.clans;

import net.privomex.kaisengrades.duel.KaisenDuelService;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Clan chat and prompts, friendly PvP (a duel between clan mates still lands its hits), login upkeep, and the /clan command. */
@Mod.EventBusSubscriber(modid = "kaisengradesui")
public final class KaisenClanEvents {
    private KaisenClanEvents() {}

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Cancelling keeps a prompt answer or a clan chat line from also going to public chat.
        if (KaisenClanService.onChat(event.getPlayer(), event.getRawText())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Only player-on-player hits are checked, with the attacker taken as the entity the damage
        // source credits with the hit.
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().m_7639_() instanceof ServerPlayer attacker
                && KaisenClanService.blocksAttack(attacker, victim)
                && !KaisenDuelService.opponents(attacker.m_20148_(), victim.m_20148_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Entities that are not server players are ignored.
        if (event.getEntity() instanceof ServerPlayer player) KaisenClanService.onLogin(player);
    }

    /** Closes an open package chest before the player is saved, so its items go back or out. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Closing here runs the open container's close hook, which for a clan package mails or
        // hands back its contents.
        if (event.getEntity() instanceof ServerPlayer player && player.f_36096_ != null) player.m_6915_();
    }

    /** /clan decline <clan>, /clan base, /clan base set|remove. */
    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Every branch resolves the command source to a player; "base" alone passes an empty mode
        // for teleporting, while set and remove pass their own word.
        event.getDispatcher().register(Commands.m_82127_("clan")
                .then(Commands.m_82127_("decline").then(Commands.m_82129_("clan", StringArgumentType.word())
                        .executes(c -> reply(c, KaisenClanService.decline(c.getSource().m_81375_(), StringArgumentType.getString(c, "clan"))))))
                .then(Commands.m_82127_("base").executes(c -> reply(c, KaisenClanService.base(c.getSource().m_81375_(), "")))
                        .then(Commands.m_82127_("set").executes(c -> reply(c, KaisenClanService.base(c.getSource().m_81375_(), "set"))))
                        .then(Commands.m_82127_("remove").executes(c -> reply(c, KaisenClanService.base(c.getSource().m_81375_(), "remove"))))));
    }

    /**
     * A null refusal means success with result 1; otherwise the text goes back as a command
     * failure and the result is 0.
     */
    private static int reply(CommandContext<CommandSourceStack> context, String refusal) {
        if (refusal == null) return 1;
        context.getSource().m_81352_(Component.m_237113_(refusal));
        return 0;
    }
}
