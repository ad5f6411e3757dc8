// Stand-in for Minecraft's EntityArgument (host API): a player by name or @s, for running the mod without the game.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /** player: one player, named or @s/@p (the source itself) */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer: the online player the argument names */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer p = target.equals("@s") || target.equals("@p") ? source.m_81375_()
                : source.m_81377_().m_6846_().m_11255_(target);
        if (p == null) throw new CommandSyntaxException(Component.m_237113_("No player was found"));
        return p;
    }

    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        reader.readUnquotedString();
        if (reader.getCursor() == start) throw new CommandSyntaxException(() -> "Expected name or selector");
        return reader.getString().substring(start, reader.getCursor());
    }
}
