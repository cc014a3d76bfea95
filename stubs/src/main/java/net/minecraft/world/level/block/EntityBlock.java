// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.EntityBlock: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that carries a block entity; the level makes it through {@link #newBlockEntity} when the block is set. */
public interface EntityBlock {
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
