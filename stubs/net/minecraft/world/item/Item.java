/* Stand-in for the game, which can't be had here: an item type. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    public Item(Properties properties) {}

    /** A player uses the item on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        public Properties setId(ResourceKey<Item> id) {
            return this;
        }

        public Properties stacksTo(int max) {
            return this;
        }
    }
}
