// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.extensions.common.IClientItemExtensions: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Client-side hooks an item provides through Item.initializeClient. */
public interface IClientItemExtensions {
    /** The item's own renderer, or null when the item has none. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
