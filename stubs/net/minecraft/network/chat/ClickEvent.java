/* Stand-in for the game, which can't be had here: what clicking a text does. */
package net.minecraft.network.chat;

public interface ClickEvent {
    record SuggestCommand(String command) implements ClickEvent {}
}
