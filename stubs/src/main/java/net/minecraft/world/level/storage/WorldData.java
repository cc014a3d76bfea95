// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.WorldData: a plain replacement written from this mod's callers.
package net.minecraft.world.level.storage;

/** What is saved about a world as a whole: here only its name. */
public interface WorldData {
    String getLevelName();

    /** World data with just a name. */
    static WorldData named(String levelName) {
        return () -> levelName;
    }
}
