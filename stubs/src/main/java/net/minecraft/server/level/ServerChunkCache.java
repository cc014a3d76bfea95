// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerChunkCache: a plain replacement written from this mod's callers.
package net.minecraft.server.level;

/** A server level's chunk source; here it only holds the level's light engine. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
