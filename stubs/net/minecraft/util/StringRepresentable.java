/* Stand-in for the game, which can't be had here: a value with its name in saved block states. */
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
