// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderer: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Draws one kind of block entity. Drawing is not done here.
 */
public interface BlockEntityRenderer<T extends BlockEntity> {
}
