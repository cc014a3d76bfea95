// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.level.ChunkEvent: a plain replacement written from this mod's callers.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

/** Game-bus events about a chunk of a level. */
public abstract class ChunkEvent extends Event {
    private final Level level;
    private final LevelChunk chunk;

    protected ChunkEvent(Level level, LevelChunk chunk) {
        this.level = level;
        this.chunk = chunk;
    }

    public Level getLevel() {
        return level;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    /** A chunk was loaded (newChunk: it was just generated). */
    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(Level level, LevelChunk chunk, boolean newChunk) {
            super(level, chunk);
            this.newChunk = newChunk;
        }
    }

    /** A chunk is being unloaded. */
    public static class Unload extends ChunkEvent {
        public Unload(Level level, LevelChunk chunk) {
            super(level, chunk);
        }
    }
}
