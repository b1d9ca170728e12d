/* Stand-in for the game, which can't be had here: a text style, not kept (text renders plain). */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}

    public Style withColor(ChatFormatting color) {
        return this;
    }

    public Style withClickEvent(ClickEvent event) {
        return this;
    }

    public Style withHoverEvent(HoverEvent event) {
        return this;
    }
}
