/* Stand-in for Brigadier, the command library, which can't be had here: a node matching one fixed word. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * In Brigadier, parsing and suggesting belong to the node that build() makes; this stub
     * builder does both itself.
     */
    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        builder.suggest(literal);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) {
        return reader.readUnquotedString().equals(literal);
    }
}
