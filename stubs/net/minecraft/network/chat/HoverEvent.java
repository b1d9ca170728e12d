/* Stand-in for the game, which can't be had here: what hovering over a text shows. */
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
