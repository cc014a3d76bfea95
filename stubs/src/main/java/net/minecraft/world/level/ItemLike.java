// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ItemLike: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (a block answers its block item). */
public interface ItemLike {
    Item asItem();
}
