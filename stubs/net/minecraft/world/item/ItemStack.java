/* Stand-in for the game, which can't be had here: a number of one item. */
package net.minecraft.world.item;

public final class ItemStack {
    private int count;

    public ItemStack(Item item, int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void shrink(int amount) {
        count -= amount;
    }
}
