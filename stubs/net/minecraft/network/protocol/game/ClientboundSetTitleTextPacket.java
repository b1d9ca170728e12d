/* Stand-in for the game, which can't be had here: the title shown to a player. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) {}
