// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BlockItem: a plain replacement written from this mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item of a block (Item.byBlock answers it for the block). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        Item.BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }
}
