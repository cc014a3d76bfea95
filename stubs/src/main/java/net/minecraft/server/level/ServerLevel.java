// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: a plain replacement written from this mod's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A level on the server: its players, its chunk source, and particles and sounds sent to its players. */
public class ServerLevel extends Level {
    /** Players farther than this (in blocks) get no particles unless the limiter is overridden. */
    public static final double PARTICLE_RANGE = 32.0;
    public static final double PARTICLE_RANGE_OVERRIDE = 512.0;

    private static volatile BiConsumer<ServerPlayer, ParticleBatch> particleSink = (player, batch) -> { };

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    // ---- chunks: saved in region files, else generated

    private volatile java.util.function.Consumer<net.minecraft.world.level.chunk.LevelChunk> chunkGenerator = chunk -> { };

    /** What fills a chunk that is neither in memory nor saved (set by the host; all air by default). */
    public void setChunkGenerator(java.util.function.Consumer<net.minecraft.world.level.chunk.LevelChunk> generator) {
        this.chunkGenerator = generator == null ? chunk -> { } : generator;
    }

    /**
     * This level's region folder: "region" in the world folder for the overworld, "DIM-1/region" for the nether,
     * "DIM1/region" for the end, "dimensions/NAMESPACE/PATH/region" otherwise; null without a server.
     */
    public java.nio.file.Path getRegionFolder() {
        if (server == null) {
            return null;
        }
        java.nio.file.Path root = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
        if (root == null) {
            return null;
        }
        if (dimension() == Level.OVERWORLD) {
            return root.resolve("region");
        } else if (dimension() == Level.NETHER) {
            return root.resolve("DIM-1").resolve("region");
        } else if (dimension() == Level.END) {
            return root.resolve("DIM1").resolve("region");
        }
        return root.resolve("dimensions").resolve(dimension().location().getNamespace())
                .resolve(dimension().location().getPath()).resolve("region");
    }

    /** A chunk first used: read from its region file when saved there, else made by the chunk generator. */
    @Override
    protected net.minecraft.world.level.chunk.LevelChunk createChunk(net.minecraft.world.level.ChunkPos pos) {
        java.nio.file.Path folder = getRegionFolder();
        if (folder != null) {
            try {
                net.minecraft.nbt.CompoundTag tag = net.minecraft.world.level.chunk.storage.RegionFile.readChunk(folder, pos);
                if (tag != null) {
                    return net.minecraft.world.level.chunk.storage.ChunkSerializer.read(this, pos, tag);
                }
            } catch (java.io.IOException | RuntimeException e) {
                System.err.println("[ServerLevel] cannot read chunk " + pos + " of " + dimension().location()
                        + " from " + folder + ", generating it: " + e);
            }
        }
        net.minecraft.world.level.chunk.LevelChunk chunk = super.createChunk(pos);
        chunkGenerator.accept(chunk);
        chunk.setUnsaved(true);
        return chunk;
    }

    /**
     * Writes every chunk changed since it was made or last saved (a generated chunk counts as changed) to this
     * level's region files; answers how many chunks were written.
     */
    public int save() throws java.io.IOException {
        java.nio.file.Path folder = getRegionFolder();
        if (folder == null) {
            return 0;
        }
        java.util.Map<net.minecraft.world.level.ChunkPos, net.minecraft.nbt.CompoundTag> toWrite = new java.util.LinkedHashMap<>();
        List<net.minecraft.world.level.chunk.LevelChunk> saved = new ArrayList<>();
        for (net.minecraft.world.level.chunk.LevelChunk chunk : getLoadedChunks()) {
            if (chunk.isUnsaved()) {
                chunk.setUnsaved(false);
                toWrite.put(chunk.getPos(), net.minecraft.world.level.chunk.storage.ChunkSerializer.write(chunk, getGameTime()));
                saved.add(chunk);
            }
        }
        try {
            net.minecraft.world.level.chunk.storage.RegionFile.writeChunks(folder, toWrite, System.currentTimeMillis() / 1000L);
        } catch (java.io.IOException | RuntimeException e) {
            for (net.minecraft.world.level.chunk.LevelChunk chunk : saved) {
                chunk.setUnsaved(true);
            }
            throw e;
        }
        return toWrite.size();
    }

    // ---- players

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    /** Puts a player into this level (the host calls this at login and on a change of level). */
    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    // ---- particles

    /** Particles sent to a player: what, where, how many, spread and speed. */
    public record ParticleBatch(ParticleOptions options, boolean overrideLimiter, double x, double y, double z,
                                int count, double xDist, double yDist, double zDist, double speed) {
    }

    /** Where particles sent to players go (set by the host). */
    public static void setParticleSink(BiConsumer<ServerPlayer, ParticleBatch> sink) {
        particleSink = sink == null ? (player, batch) -> { } : sink;
    }

    /** Sends the particles to each player of this level within 32 blocks; answers how many players got them. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        ParticleBatch batch = new ParticleBatch(options, false, x, y, z, count, xDist, yDist, zDist, speed);
        int sent = 0;
        for (ServerPlayer player : players) {
            if (sendParticles(player, batch)) {
                sent++;
            }
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T options, boolean overrideLimiter,
                                                             double x, double y, double z, int count,
                                                             double xDist, double yDist, double zDist, double speed) {
        return sendParticles(player, new ParticleBatch(options, overrideLimiter, x, y, z, count, xDist, yDist, zDist, speed));
    }

    private boolean sendParticles(ServerPlayer player, ParticleBatch batch) {
        if (player.level() != this) {
            return false;
        }
        double range = batch.overrideLimiter() ? PARTICLE_RANGE_OVERRIDE : PARTICLE_RANGE;
        if (player.distanceToSqr(batch.x(), batch.y(), batch.z()) > range * range) {
            return false;
        }
        particleSink.accept(player, batch);
        return true;
    }

    // ---- sounds

    /** Sends the sound to every player of this level within its range, except the given player. */
    public void playSeededSound(Player except, double x, double y, double z, Holder<SoundEvent> sound,
                                SoundSource source, float volume, float pitch, long seed) {
        double range = sound.value().getRange(volume);
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch, seed);
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (player == except || player.connection == null) {
                continue;
            }
            if (player.distanceToSqr(x, y, z) < range * range) {
                player.connection.send(packet);
            }
        }
    }

    public void playSeededSound(Player except, double x, double y, double z, SoundEvent sound,
                                SoundSource source, float volume, float pitch, long seed) {
        playSeededSound(except, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch, seed);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        playSeededSound(except, x, y, z, sound, source, volume, pitch, getRandom().nextLong());
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
