// Stand-in for Brigadier (small working replacement)'s com.mojang.brigadier.CommandDispatcher: a plain replacement written from this mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Holds the command tree and runs typed lines against it: words separated by single spaces are matched
 * node by node (a literal that matches the word exactly wins over argument nodes), each node's requirement
 * is checked against the source, and the command of the last node runs with the parsed arguments.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (a leading '/' is skipped) and runs the matched command; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(input, source);
        return context.getCommand().run(context);
    }

    /** Parses the line against the tree for this source, without running it. */
    public CommandContext<S> parse(StringReader input, S source) throws CommandSyntaxException {
        // Brigadier's parse returns ParseResults holding the errors and only execute throws; this
        // one throws the error that got furthest into the line, or returns the matched context.
        StringReader reader = new StringReader(input);
        // Skipping a leading slash is this stub's own step; Brigadier's dispatcher reads the slash
        // as part of the first word.
        if (reader.canRead() && reader.peek() == '/') {
            reader.skip();
        }
        if (!reader.canRead()) {
            throw CommandSyntaxException.at(reader, "Unknown command: the line is empty");
        }
        return parseChildren(root, reader, source, new LinkedHashMap<>(), new ArrayList<>());
    }

    private CommandContext<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
                                            Map<String, Object> arguments, List<CommandNode<S>> path)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : candidates(node, reader)) {
            reader.setCursor(start);
            // Brigadier skips a node its source may not use, as if it were absent; this stub gives
            // a permission error instead.
            if (!child.canUse(source)) {
                best = deeper(best, CommandSyntaxException.at(reader,
                        "You do not have permission to use '" + child.getUsageText() + "' here"));
                continue;
            }
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
            } catch (CommandSyntaxException e) {
                best = deeper(best, e);
                continue;
            }
            if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                best = deeper(best, CommandSyntaxException.at(reader,
                        "Expected whitespace to end one argument, but found trailing data"));
                continue;
            }
            List<CommandNode<S>> childPath = new ArrayList<>(path);
            childPath.add(child);
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new CommandContext<>(source, reader.getString(), childArguments, child.getCommand(), childPath);
                }
                best = deeper(best, CommandSyntaxException.at(reader,
                        "Incomplete command, expected " + usageOfChildren(child, source)));
                continue;
            }
            reader.skip();
            if (child.getChildren().isEmpty()) {
                best = deeper(best, CommandSyntaxException.at(reader, "Incorrect argument for command: too many arguments"));
                continue;
            }
            try {
                return parseChildren(child, reader, source, childArguments, childPath);
            } catch (CommandSyntaxException e) {
                best = deeper(best, e);
            }
        }
        if (best == null) {
            reader.setCursor(start);
            String word = nextWord(reader);
            best = CommandSyntaxException.at(reader, node == root
                    ? "Unknown command '" + word + "'"
                    : "Incorrect argument for command '" + word + "', expected " + usageOfChildren(node, source));
        }
        throw best;
    }

    /** A literal child that matches the next word exactly is the only candidate; else the argument children. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode) {
                if (((LiteralCommandNode<S>) child).matches(reader)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private static CommandSyntaxException deeper(CommandSyntaxException best, CommandSyntaxException candidate) {
        if (best == null || candidate.getCursor() > best.getCursor()) {
            return candidate;
        }
        return best;
    }

    private static String nextWord(StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(ARGUMENT_SEPARATOR);
        return space < 0 ? rest : rest.substring(0, space);
    }

    private String usageOfChildren(CommandNode<S> node, S source) {
        StringJoiner joiner = new StringJoiner(" | ");
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                joiner.add(child.getUsageText());
            }
        }
        String usage = joiner.toString();
        return usage.isEmpty() ? "nothing more" : usage;
    }

    private void collectUsage(CommandNode<S> node, S source, String prefix, List<String> result) {
        if (!node.canUse(source)) {
            return;
        }
        if (node != root && node.getCommand() != null) {
            result.add(prefix.trim());
        }
        for (CommandNode<S> child : node.getChildren()) {
            collectUsage(child, source, prefix + child.getUsageText() + ARGUMENT_SEPARATOR, result);
        }
    }
}
