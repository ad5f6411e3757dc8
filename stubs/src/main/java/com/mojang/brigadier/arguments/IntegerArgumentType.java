// Stand-in for Brigadier's IntegerArgumentType (host API), for running the mod without the game.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor(), v = reader.readInt();
        if (v >= min && v <= max) return v;
        reader.setCursor(start);
        // Brigadier's message for this error also carries the reader's position and input; this
        // stub's message is only the text.
        throw new CommandSyntaxException(() -> "Integer must not be " + (v < min ? "less than " + min : "more than " + max) + ", found " + v);
    }
}
