/* Stand-in for the game, which can't be had here: the volume slider a sound belongs to. */
package net.minecraft.sounds;

public enum SoundSource {
    AMBIENT, BLOCKS, PLAYERS
}
