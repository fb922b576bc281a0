// Stand-in for Brigadier's CommandDispatcher: registers command trees and parses/runs input lines against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    /** Walks literal and argument nodes (whose requirements the source meets) and runs the command at the end. */
    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        String text = input.getString();
        CommandSyntaxException[] failure = new CommandSyntaxException[1];
        Command<S> command = walk(root, input, source, arguments, failure);
        if (command == null) {
            if (failure[0] != null) throw failure[0];
            throw new CommandSyntaxException("Unknown or incomplete command: " + text);
        }
        return command.run(new CommandContext<>(source, text, arguments));
    }

    private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                            CommandSyntaxException[] failure) {
        if (!reader.canRead()) return node.getCommand();
        if (node != root) {
            if (reader.peek() != ARGUMENT_SEPARATOR_CHAR) return null;
            reader.skip();
        }
        int start = reader.getCursor();
        // Children are tried in the order getChildren gives them, and the first branch that
        // reaches a command wins; real Brigadier tries only the matching literal child when one
        // matches the next word, and otherwise the argument children.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            if (child instanceof LiteralCommandNode<S> literal) {
                String word = literal.getLiteral();
                if (!reader.getRemaining().startsWith(word)) continue;
                int end = start + word.length();
                if (end < reader.getString().length() && reader.getString().charAt(end) != ARGUMENT_SEPARATOR_CHAR) continue;
                reader.setCursor(end);
                Command<S> found = walk(child, reader, source, arguments, failure);
                if (found != null) return found;
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                Object value;
                try {
                    value = argument.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    if (failure[0] == null) failure[0] = e;
                    continue;
                }
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    if (failure[0] == null) failure[0] = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                    continue;
                }
                Object previous = arguments.put(argument.getName(), value);
                Command<S> found = walk(child, reader, source, arguments, failure);
                if (found != null) return found;
                if (previous != null) arguments.put(argument.getName(), previous);
                else arguments.remove(argument.getName());
            }
        }
        reader.setCursor(start);
        return null;
    }
}
