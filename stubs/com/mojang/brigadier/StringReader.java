/* Stand-in for Brigadier, the command library, which can't be had here: a cursor over a typed line. */
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /** Everything up to the next space. */
    public String readUnquotedString() {
        // Brigadier stops an unquoted string at any character other than letters, digits, _ - .
        // and +; this stub reads everything up to a space.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }

    public int readInt() throws CommandSyntaxException {
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected an integer, found '" + word + "'");
        }
    }
}
