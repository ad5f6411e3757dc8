// Stand-in for Brigadier's CommandDispatcher (host API): registers and runs commands, for running the mod without the game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node the literal ended up in, which is the existing one after a merge, where
        // Brigadier returns the freshly built node.
        return root.getChildren().get(node.getName());
    }

    /** Parses the line down the tree (a matching literal beats arguments) and runs the command it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        Command<S> command = parse(root, reader, source, args);
        // The context here holds only the source and argument values; Brigadier's also carries the
        // input, the parsed nodes and their ranges.
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException(() -> "Unknown or incomplete command");
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') throw new CommandSyntaxException(() -> "Expected whitespace to end one argument");
            reader.skip();
        }
        int start = reader.getCursor();
        int end = reader.getString().indexOf(' ', start);
        CommandNode<S> literal = node.getChildren().get(reader.getString().substring(start, end < 0 ? reader.getString().length() : end));
        Collection<CommandNode<S>> candidates = literal != null && literal.isLiteral() && literal.canUse(source)
                ? List.of(literal) : node.getChildren().values();
        CommandSyntaxException error = new CommandSyntaxException(() -> "Unknown or incomplete command");
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Map<String, Object> sub = new HashMap<>(args);
                Object value = child.parse(reader);
                if (!child.isLiteral()) sub.put(child.getName(), value);
                Command<S> command = parse(child, reader, source, sub);
                args.putAll(sub);
                return command;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }
}
