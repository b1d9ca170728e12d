/* Stand-in for Brigadier, the command library, which can't be had here: holds the command tree,
 * runs a typed line through it and lists the completions of a partly typed one. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        StringReader reader = new StringReader(input);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) node = step(node, reader, context);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(context);
    }

    /** The completions for the last, partly typed word of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        StringReader reader = new StringReader(input);
        int last = input.lastIndexOf(' ') + 1;
        ArgumentBuilder<S, ?> node = root;
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(last));
        try {
            while (reader.getCursor() < last) node = step(node, reader, context);
            if (reader.getCursor() > last) return builder.buildFuture();
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (child.getRequirement().test(source)) child.listSuggestions(context, builder);
            }
        } catch (CommandSyntaxException e) {
            // a line that does not parse up to its last word has no completions
        }
        return builder.buildFuture();
    }

    /** Moves from a node to the child that reads the next word(s), and past the space after them. */
    private ArgumentBuilder<S, ?> step(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(context.getSource())) continue;
            reader.setCursor(start);
            try {
                if (child.parse(reader, context) && (!reader.canRead() || reader.peek() == ' ')) {
                    if (reader.canRead()) reader.skip();
                    return child;
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        if (error != null) throw error;
        reader.setCursor(start);
        throw new CommandSyntaxException("Unknown or incomplete command at '" + reader.readRemaining() + "'");
    }
}
