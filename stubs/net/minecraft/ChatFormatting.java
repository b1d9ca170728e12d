/* Stand-in for the game, which can't be had here: chat colours and styles (text renders plain). */
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, GREEN, GOLD, LIGHT_PURPLE, RED, WHITE, YELLOW, ITALIC
}
