/* Stand-in for the game, which can't be had here: the subtitle shown to a player. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetSubtitleTextPacket(Component text) {}
