// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: a plain replacement written from this mod's callers.
package net.minecraft.client.renderer;

/**
 * Renders an item through a block-entity style model. Draws nothing here.
 */
public class BlockEntityWithoutLevelRenderer {
}
