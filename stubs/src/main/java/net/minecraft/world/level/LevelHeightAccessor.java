// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelHeightAccessor: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The vertical extent of a level or chunk, and the 16-high sections it splits into. */
public interface LevelHeightAccessor {
    /** How many blocks high the world is. */
    int getHeight();

    /** The lowest y a block can be at. */
    int getMinBuildHeight();

    /** One above the highest y a block can be at. */
    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int getSectionsCount() {
        return getMaxSection() - getMinSection();
    }

    default int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    default int getMaxSection() {
        return ((getMaxBuildHeight() - 1) >> 4) + 1;
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    /** The index of the section holding block height {@code y}. */
    default int getSectionIndex(int y) {
        return getSectionIndexFromSectionY(y >> 4);
    }

    default int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSection();
    }

    default int getSectionYFromSectionIndex(int index) {
        return index + getMinSection();
    }
}
