/* Stand-in for Brigadier, the command library, which can't be had here: a command error for the sender. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
