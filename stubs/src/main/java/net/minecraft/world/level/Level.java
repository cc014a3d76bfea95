// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * The common base of the server and client levels. Blocks live in chunks (made on first use through
 * {@link #createChunk}, which a level may override to generate terrain), entities in a plain list,
 * and time and weather in counters. Sounds and particles are hooks a subclass answers.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    /** Blocks can be placed from this height ... */
    public static final int MIN_BUILD_HEIGHT = -64;
    /** ... up to one below this one. */
    public static final int MAX_BUILD_HEIGHT = 320;
    /** How far from 0 a block may be horizontally. */
    public static final int MAX_LEVEL_SIZE = 30000000;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;

    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private Biome biome = new Biome(true, 0.8F);
    private volatile long gameTime;
    private volatile long dayTime;
    private float rainLevel;
    private float thunderLevel;

    /** An overworld on the server side. */
    protected Level() {
        this(OVERWORLD, false);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The server this level belongs to; null here (the server level answers it). */
    public MinecraftServer getServer() {
        return null;
    }

    // ---- height

    @Override
    public int getHeight() {
        return MAX_BUILD_HEIGHT - MIN_BUILD_HEIGHT;
    }

    @Override
    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public int getSeaLevel() {
        return 63;
    }

    private static boolean isInWorldBoundsHorizontal(BlockPos pos) {
        return pos.getX() >= -MAX_LEVEL_SIZE && pos.getZ() >= -MAX_LEVEL_SIZE
                && pos.getX() < MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && isInWorldBoundsHorizontal(pos);
    }

    // ---- chunks

    /** Makes the chunk at {@code pos} when it is first used; this one is all air. */
    protected LevelChunk createChunk(ChunkPos pos) {
        return new LevelChunk(this, pos);
    }

    /** The chunk at chunk coordinates {@code x, z}, made if it does not exist yet. */
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            synchronized (chunks) {
                chunk = chunks.get(key);
                if (chunk == null) {
                    chunk = createChunk(new ChunkPos(x, z));
                    chunks.put(key, chunk);
                }
            }
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether the chunk at chunk coordinates {@code x, z} has been made. */
    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }

    /** Every chunk made so far. */
    public Collection<LevelChunk> getLoadedChunks() {
        return Collections.unmodifiableCollection(chunks.values());
    }

    /** Whether blocks at {@code pos} can be read and written: inside the build height and the world border. */
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return null;
        }
        return getChunkAt(pos).getBlockEntity(pos);
    }

    /**
     * Sets a block ({@code flags} as in {@link Block}: UPDATE_CLIENTS sends it on through
     * {@link #sendBlockUpdated}); answers whether anything changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) {
            return false;
        }
        BlockState old = getChunkAt(pos).setBlockState(pos.immutable(), state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) {
            return false;
        }
        onBlockStateChange(pos.immutable(), old, state);
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos.immutable(), old, state, flags);
        }
        return true;
    }

    /** Breaks the block at {@code pos} into air; answers whether there was one. Drops are not made here. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Called after every block change made through {@link #setBlock}; nothing by default. */
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /** Passes a block change on to whoever watches it (the server sends it to players); nothing by default. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The first free height above the column's top block of kind {@code type}. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x < -MAX_LEVEL_SIZE || z < -MAX_LEVEL_SIZE || x >= MAX_LEVEL_SIZE || z >= MAX_LEVEL_SIZE) {
            return getSeaLevel() + 1;
        }
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    /** Whether nothing that stops light is above {@code pos}. */
    public boolean canSeeSky(BlockPos pos) {
        int top = getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        for (int y = Math.max(pos.getY() + 1, getMinBuildHeight()); y < top; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) {
                return false;
            }
        }
        return true;
    }

    // ---- entities

    /** Adds an entity to this level; answers false if it is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Every entity of this level that has not been removed. */
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return Collections.unmodifiableList(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** The entities of {@code type} whose bounding box meets {@code area} and that match {@code filter}. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.isRemoved() || !type.isInstance(entity)) {
                continue;
            }
            T typed = type.cast(entity);
            if (entity.getBoundingBox().intersects(area) && filter.test(typed)) {
                found.add(typed);
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getEntitiesOfClass(Entity.class, area)) {
            if (entity != except) {
                found.add(entity);
            }
        }
        return found;
    }

    /**
     * One tick of every entity of this level that has not been removed (fuses, falling blocks ...), in the order
     * they came; entities added meanwhile tick from the next call. Removed entities are dropped afterwards.
     * The host calls this once per tick.
     */
    public void tickEntities() {
        for (Entity entity : entities) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- explosions

    /** What an explosion set off by the game may do to blocks. */
    public enum ExplosionInteraction {
        NONE(Explosion.BlockInteraction.KEEP),
        BLOCK(Explosion.BlockInteraction.DESTROY_WITH_DECAY),
        MOB(Explosion.BlockInteraction.DESTROY_WITH_DECAY),
        TNT(Explosion.BlockInteraction.DESTROY);

        private final Explosion.BlockInteraction blockInteraction;

        ExplosionInteraction(Explosion.BlockInteraction blockInteraction) {
            this.blockInteraction = blockInteraction;
        }

        public Explosion.BlockInteraction blockInteraction() {
            return blockInteraction;
        }
    }

    /**
     * An explosion of power {@code radius} at x, y, z set off by {@code source} (may be null). On the server it fires
     * {@link ExplosionEvent.Start} (cancelled: nothing happens), works out the blocks and entities it reaches, fires
     * {@link ExplosionEvent.Detonate}, pushes the entities, plays the boom, shows the particle and breaks the blocks
     * still listed. On a client level it only answers the explosion (the server drives it).
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, false, interaction.blockInteraction());
        if (isClientSide) {
            return explosion;
        }
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) {
            return explosion;
        }
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    // ---- effects (hooks)

    /** Shows a particle; nothing by default (the client level draws it). */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    /** Shows a particle, also far away when {@code force} is set; nothing by default. */
    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
        addParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** Plays a sound at a block for everyone near but {@code except}; nothing by default. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Plays a sound at a point for everyone near but {@code except}; nothing by default (the server level sends it). */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    // ---- time and weather

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Moves the clocks on by one tick (the host calls it once per tick). */
    public void advanceGameTime() {
        gameTime++;
        dayTime++;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * rainLevel;
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2F;
    }

    public boolean isThundering() {
        return getThunderLevel(1.0F) > 0.9F;
    }

    /** The biome at {@code pos} (one biome for the whole level here). */
    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(biome);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
