// Stand-in for Brigadier (small working replacement)'s com.mojang.brigadier.context.CommandContext: a plain replacement written from this mod's callers.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a command sees when it runs: the source, the typed line and the parsed arguments by name. */
public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> BOXES = Map.of(
            int.class, Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class,
            boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class, char.class, Character.class);

    private final S source;
    private final String input;
    /**
     * Holds bare parsed values by name, unlike Brigadier, whose context holds ParsedArgument
     * entries with their input ranges. This stub has no range, child context or root node.
     */
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, List<CommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments));
        this.command = command;
        this.nodes = List.copyOf(nodes);
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        Class<?> wanted = BOXES.getOrDefault(clazz, clazz);
        if (value != null && !wanted.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + clazz);
        }
        return (V) value;
    }
}
