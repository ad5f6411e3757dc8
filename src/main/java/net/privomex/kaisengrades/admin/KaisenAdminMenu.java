/*
 * Shows operators the admin command list in chat and refuses everyone else with a single message.
 */
package net.privomex.kaisengrades.admin;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The admin menu (C2SOpenMenu ADMIN). */
public final class KaisenAdminMenu {
    private KaisenAdminMenu() {}

    /** The admin commands as a chat list for an op (level 2); a refusal for anyone else. */
    public static void open(ServerPlayer player) {
        // Level 2 is the operator level; below it the player gets one refusal line and no list.
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("Only operators can open the admin menu."));
            return;
        }
        // Each string is sent as its own chat message in array order, so a new command is listed
        // by adding a string here; the first entry serves as the heading.
        for (String line : new String[] {"Kaisen admin commands:",
                "/tournamentadmin create <name> - open a tournament",
                "/missionadmin season <name> <days> - start a Kaisen Pass season",
                "/missionadmin coins <player> give|take|set <n> - shop coins",
                "/giftadmin items <player> - gift your held items",
                "/giftadmin title <player> <RRGGBB> <name> - gift a title",
                "/giftadmin effect <player> <name> <pattern> - gift an effect",
                "/giftadmin command <player> <command> - run on claim ({player})"}) {
            player.m_213846_(Component.m_237113_(line));
        }
    }
}
