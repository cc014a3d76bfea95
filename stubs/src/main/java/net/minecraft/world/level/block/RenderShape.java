// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.RenderShape: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

/** How a block is drawn: not at all, as a block model, or by its block entity's renderer. */
public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
