// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack: a plain replacement written from this mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/** Some count of one item. A stack of air, of nothing or of count 0 is empty. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    /**
     * Copies item and count only; Minecraft's copy also carries the stack's data components.
     */
    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
