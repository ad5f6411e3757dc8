package net.privomex.kaisengrades.admin;

import net.minecraft.server.level.ServerPlayer;

/** The admin menu (C2SOpenMenu ADMIN). */
public final class KaisenAdminMenu {
    private KaisenAdminMenu() {}

    public static void open(ServerPlayer player) {
    }
}
