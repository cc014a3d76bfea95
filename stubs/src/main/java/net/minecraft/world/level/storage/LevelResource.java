// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.LevelResource: a plain replacement written from this mod's callers.
package net.minecraft.world.level.storage;

/** A named place inside a world's save folder ("." is the folder itself). */
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
