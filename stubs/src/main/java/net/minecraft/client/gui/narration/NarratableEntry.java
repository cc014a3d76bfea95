// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.narration.NarratableEntry: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.narration;

/**
 * Something the narrator can read. Narration is not done here.
 */
public interface NarratableEntry {
    default boolean isActive() {
        return true;
    }
}
