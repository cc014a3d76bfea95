// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.WorldData: a plain replacement written from this mod's callers.
package net.minecraft.world.level.storage;

/** What is saved about a world as a whole: here only its name. */
public interface WorldData {
    String getLevelName();

    /** World data with just a name. */
    static WorldData named(String levelName) {
        return () -> levelName;
    }

    /**
     * The world data saved in "level.dat" of the world folder {@code worldRoot} (gzip NBT, Data.LevelName),
     * or a world named {@code fallbackName} when there is none yet or it cannot be read.
     */
    static WorldData load(java.nio.file.Path worldRoot, String fallbackName) {
        java.nio.file.Path file = worldRoot.resolve(LevelResource.LEVEL_DATA_FILE.getId());
        if (java.nio.file.Files.isRegularFile(file)) {
            try {
                net.minecraft.nbt.CompoundTag root = net.minecraft.nbt.NbtIo.readCompressed(file,
                        net.minecraft.nbt.NbtAccounter.unlimitedHeap());
                String name = root.getCompound("Data").getString("LevelName");
                if (!name.isEmpty()) {
                    return named(name);
                }
            } catch (java.io.IOException | RuntimeException e) {
                System.err.println("[WorldData] cannot read " + file + ": " + e);
            }
        }
        return named(fallbackName);
    }
}
