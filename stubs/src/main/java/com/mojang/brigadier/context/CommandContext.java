// Stand-in for Brigadier's CommandContext (host API), for running the mod without the game.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    /** The parsed value of a named argument. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> type) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // The type goes unchecked here, unlike Brigadier, which throws IllegalArgumentException on
        // a mismatch; here it fails at the caller's cast instead.
        return (V) v;
    }
}
