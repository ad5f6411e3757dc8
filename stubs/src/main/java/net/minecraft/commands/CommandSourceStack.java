// Stand-in for Minecraft's CommandSourceStack (host API), for running the mod without the game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: where replies go, the entity (if any), the permission level, whether replies are muted. */
public class CommandSourceStack {
    private final CommandSource source;
    private final Entity entity;
    private final MinecraftServer server;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Entity entity, MinecraftServer server, int permission, boolean silent) {
        this.source = source;
        this.entity = entity;
        this.server = server;
        this.permission = permission;
        this.silent = silent;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException(Component.m_237113_("A player is required to run this command here"));
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }

    /** getTextName: the entity's name, "Server" for the console */
    public String m_81357_() { return entity == null ? "Server" : entity.m_7755_().getString(); }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() { return new CommandSourceStack(source, entity, server, permission, true); }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(source, entity, server, level, silent); }

    /** sendSuccess, unless silent */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        if (!silent) source.m_213846_(message.get());
    }

    /** sendFailure in red, unless silent */
    public void m_81352_(Component message) {
        if (!silent) source.m_213846_(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

}
