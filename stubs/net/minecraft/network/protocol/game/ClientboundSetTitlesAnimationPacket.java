/* Stand-in for the game, which can't be had here: the fade timing of a player's title. */
package net.minecraft.network.protocol.game;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {}
