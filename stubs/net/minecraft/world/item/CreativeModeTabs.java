/* Stand-in for the game, which can't be had here: the creative inventory tabs that the mod fills. */
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class CreativeModeTabs {
    public static final Identifier FUNCTIONAL_BLOCKS = Identifier.withDefaultNamespace("functional_blocks");

    private CreativeModeTabs() {}
}
