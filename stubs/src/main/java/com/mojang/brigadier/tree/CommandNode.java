// Stand-in for Brigadier's CommandNode (host API), for running the mod without the game.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal (type null) or an argument in the command tree. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }

    public Command<S> getCommand() { return command; }

    public boolean canUse(S source) { return requirement.test(source); }

    public boolean isLiteral() { return type == null; }

    public Map<String, CommandNode<S>> getChildren() { return children; }

    /** Adds a child; one with the same name is merged into the existing node. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        node.children.values().forEach(old::addChild);
    }

    /** Reads this node's text: the literal itself, or the argument's value (null for a literal). */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) return type.parse(reader);
        int start = reader.getCursor();
        if (!reader.getString().startsWith(name, start)) throw new CommandSyntaxException(() -> "Unknown or incomplete command");
        reader.setCursor(start + name.length());
        return null;
    }
}
