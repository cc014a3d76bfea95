/*
 * Keeps a per-dimension index of redstone lamp, pointed dripstone and glass positions, grouped by
 * chunk, so getNearby can find them around a point without scanning the world. The index is filled
 * in one of two ways: a background HyperScanner decodes region files on a thread pool, or a queue
 * of chunk tasks is drained in onServerTick through scanChunk. Block place and break events keep
 * the index current. Authorized players joining the server are asked through packets whether to
 * load a saved index or to scan, and startManualScan, loadExistingData, startNewScan and
 * cancelManualScan resolve those prompts. A complete index is saved as JSON per world, and a JSON
 * glass blacklist keeps protected glass ids out of every glass check.
 */
package com.eldedor.explosionoverhaul;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * EventBusSubscriber registers the static SubscribeEvent methods below with the event bus, so
 * every handler and every field here is static and shared by all levels and players of the running
 * server.
 */
@EventBusSubscriber
public class BlockIndexManager {
    /**
     * Set in onServerStarted and cleared in onServerStopped; the other methods get the server from
     * ServerLifecycleHooks or from their arguments instead.
     */
    private static volatile net.minecraft.server.MinecraftServer currentServer;

    /**
     * Kinds passed to register, unregister and getNearby. The index keeps all three kinds together
     * in one set per chunk, and getNearby tells them apart by rereading the block state.
     */
    public enum BlockType { LAMP, DRIPSTONE, GLASS }

    /**
     * Dimension to chunk key (see chunkKey) to set of BlockPos.asLong values. The outer and inner
     * maps are concurrent types, which lets HyperScanner worker threads put chunk entries while
     * the server thread reads and edits the same maps.
     */
    private static final Map<ResourceKey<Level>, ConcurrentHashMap<Long, Set<Long>>> indexByDimension =
            new ConcurrentHashMap<>();
    /**
     * Chunk tasks drained by onServerTick. onChunkLoad and scanWithSingleThread fill it; the
     * clears, cancelManualScan and scanExistingChunksOnServer empty it.
     */
    private static final ConcurrentLinkedQueue<ScanTask> chunkScanQueue = new ConcurrentLinkedQueue<>();
    /**
     * Per-dimension keys of chunks that onChunkLoad has queued, so a chunk loaded again before it
     * is scanned is not queued twice. A key leaves when the tick scans its chunk or when the chunk
     * unloads.
     */
    private static final Map<ResourceKey<Level>, Set<Long>> pendingChunkKeys = new ConcurrentHashMap<>();
    /**
     * When false, the chunk, block, player and server lifecycle events here return at once.
     * onServerTick does not check this flag.
     */
    public static volatile boolean ENABLED = true;
    private static final boolean SCAN_ONLY_ON_START = true;
    /**
     * Once true, onChunkLoad stops queuing chunks and removeChunk keeps a chunk's index entry when
     * the chunk unloads. onServerStarted and scanExistingChunksOnServer set it; resetScanState and
     * onServerStopped clear it.
     */
    private static volatile boolean INITIAL_SCAN_ENQUEUED = false;
    /**
     * Progress counters that the getters read and ScanProgressPacket carries. scanChunk raises
     * them one chunk at a time. The HyperScanner path leaves chunksScanned and the found counts at
     * zero until its run finishes, and then copies its own totals in.
     */
    private static volatile int totalChunksToScan = 0;
    private static volatile int chunksScanned = 0;
    private static volatile boolean scanningComplete = false;
    /**
     * HyperScanner workers check this between regions and between chunks. It is set on server stop
     * and on a singleplayer logout, and cleared on server start.
     */
    private static volatile boolean abortCurrentScan = false;
    private static volatile int lampsFound = 0;
    private static volatile int dripstonesFound = 0;
    private static volatile int glassBlocksFound = 0;
    /**
     * Set by scanSingleWorld. While it is non-null, onChunkLoad ignores chunks from any other
     * dimension.
     */
    private static volatile ResourceKey<Level> lastScannedDimension = null;
    /**
     * True while the scan prompt is open. startManualScan and cancelManualScan act only when it is
     * set.
     */
    private static volatile boolean waitingForUserInput = false;
    /**
     * Level stored when a prompt opens. Its server is used once the user answers, and
     * startManualScan and loadExistingData do nothing while it is null.
     */
    private static volatile ServerLevel pendingScanLevel = null;
    private static volatile ResourceKey<Level> currentScannedWorld = null;
    /**
     * Copied from the server in onServerStarted. In singleplayer every player counts as
     * authorized, and the tick and chunk-load gates skip the serverScanDecisionMade check.
     */
    private static volatile boolean isSingleplayer = false;
    private static volatile boolean serverScanPromptShown = false;
    /**
     * Multiplayer gate. Until a prompt is answered, onChunkLoad and onServerTick return early, and
     * each operator who joins is shown the pending prompt again.
     */
    private static volatile boolean serverScanDecisionMade = false;
    /**
     * Set by showRescanPrompt. It makes startManualScan clear the index and delete the save file,
     * and it sends startManualScan down the startSingleplayerScan branch.
     */
    private static volatile boolean isRescanMode = false;
    private static volatile net.minecraft.server.level.ServerPlayer rescanRequestingPlayer = null;
    /**
     * Set when the scan prompt is cancelled. It stops chunk-load queuing and tick scanning, and it
     * keeps new prompts from opening. A reset, a singleplayer logout or a server stop clears it.
     */
    private static volatile boolean userDeclinedScan = false;
    /**
     * True while the load-or-scan prompt is open. loadExistingData and startNewScan act only when
     * it is set.
     */
    private static volatile boolean waitingForLoadDecision = false;
    private static volatile boolean hasSaveFile = false;
    private static volatile String currentWorldId = null;

    /**
     * Queued unit for the tick scanner. onServerTick looks the level up from dim and drops the
     * task when that dimension is not loaded.
     */
    private record ScanTask(ResourceKey<Level> dim, ChunkPos chunkPos) {}

    /**
     * Readers such as getNearby and removeChunk also call this, so a lookup alone leaves an empty
     * map for that dimension in indexByDimension.
     */
    private static ConcurrentHashMap<Long, Set<Long>> getOrCreateDimIndex(ServerLevel level) {
        ResourceKey<Level> dim = level.dimension();
        return indexByDimension.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
    }

    private static Set<Long> getOrCreatePendingSet(ServerLevel level) {
        ResourceKey<Level> dim = level.dimension();
        return pendingChunkKeys.computeIfAbsent(dim, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
    }

    /**
     * Packs x into the low 32 bits and z into the high 32 bits. Each value is masked so that a
     * negative x does not fill the upper half. Example: x = -1 and z = 2 give 0x00000002FFFFFFFF.
     * The decimal form of this key is also the chunk key stored in the save file.
     */
    private static long chunkKey(ChunkPos cp) {
        return ((long) cp.x & 0xFFFFFFFFL) | (((long) cp.z & 0xFFFFFFFFL) << 32);
    }

    /**
     * BlockPos.asLong packs the coordinates in a way that BlockPos.of reverses in unpackPos.
     * HyperScanner stores positions with the static BlockPos.asLong(x, y, z), which gives the same
     * value, so both scan paths share one set format.
     */
    private static long packPos(BlockPos pos) {
        return pos.asLong();
    }

    private static BlockPos unpackPos(long packed) {
        return BlockPos.of(packed);
    }

    public static int getTotalChunksToScan() {
        return totalChunksToScan;
    }

    public static int getChunksScanned() {
        return chunksScanned;
    }

    /**
     * Returns 1.0 when no total is known, so an idle state or a loaded index shows as finished.
     * Example: 250 of 1000 chunks gives 0.25. The min caps the result at 1.0 if chunksScanned ever
     * exceeds the total.
     */
    public static float getScanProgress() {
        if (totalChunksToScan == 0) return 1.0f;
        return Math.min(1.0f, (float) chunksScanned / totalChunksToScan);
    }

    public static boolean isScanningComplete() {
        return scanningComplete;
    }

    public static int getLampsFound() {
        return lampsFound;
    }

    public static int getDripstonesFound() {
        return dripstonesFound;
    }

    public static int getGlassBlocksFound() {
        return glassBlocksFound;
    }

    /**
     * Resets the index, the queue, the pending keys and the counters without sending any packet.
     * Callers that start a new scan send their own progress update afterwards.
     */
    private static void clearScanDataSilent() {
        indexByDimension.clear();
        chunkScanQueue.clear();
        pendingChunkKeys.clear();
        totalChunksToScan = 0;
        chunksScanned = 0;
        scanningComplete = false;
        currentScannedWorld = null;
        lastScannedDimension = null;
        lampsFound = 0;
        dripstonesFound = 0;
        glassBlocksFound = 0;
    }

    /**
     * Same reset followed by a progress packet, so authorized clients see the zeroed counters.
     */
    private static void clearScanData() {
        clearScanDataSilent();
        sendProgressUpdate();
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: cleared all scan data for world switch");
    }

    /**
     * The save must come before the clear because saveIndexData reads indexByDimension and
     * scanningComplete, and clearScanData resets both. An incomplete or empty index is not
     * written. A save error is logged and the clear still runs.
     */
    private static void clearAndSaveData() {
        if (!indexByDimension.isEmpty() && scanningComplete) {
            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    saveIndexData(server);
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: saved data before clearing");
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to save data before clearing: {}", e.getMessage());
            }
        }
        clearScanData();
    }

    /**
     * Although it takes a single level, it scans every dimension of that level's server through
     * scanExistingChunksOnServer.
     */
    private static void startSingleplayerScan(ServerLevel level) {
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: starting singleplayer scan for ALL dimensions");
        clearScanDataSilent();
        MinecraftServer server = level.getServer();
        scanExistingChunksOnServer(server);
    }

    /**
     * Same as startSingleplayerScan, but takes the server directly. Both clear silently first, so
     * the new totals start from zero.
     */
    private static void startServerScan(MinecraftServer server) {
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: starting server-wide scan for all dimensions");
        clearScanDataSilent();
        scanExistingChunksOnServer(server);
    }

    /**
     * Queue-based scan of one dimension. It finds chunks from the region file headers, sets
     * totalChunksToScan to their count and enqueues one task per chunk; onServerTick then scans
     * those tasks through scanChunk. Setting lastScannedDimension makes onChunkLoad ignore other
     * dimensions during this scan.
     */
    private static void scanSingleWorld(ServerLevel level) {
        try {
            chunksScanned = 0;
            scanningComplete = false;
            lastScannedDimension = level.dimension();
            lampsFound = 0;
            dripstonesFound = 0;
            glassBlocksFound = 0;
            String dimensionName = level.dimension().location().toString();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning existing chunks in world: {}", dimensionName);

            Set<ChunkPos> existingChunks = getAllExistingChunks(level);
            totalChunksToScan = existingChunks.size();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: found {} chunks to scan", totalChunksToScan);

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: using safe server-thread scanning for live chunks");
            scanWithSingleThread(level, existingChunks);

        } catch (Exception ex) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to start scan: {}", ex.toString());
        }
    }

    /**
     * Only enqueues tasks. The scanning itself happens on the server thread in onServerTick, up to
     * getChunksToScanPerTick chunks per tick.
     */
    private static void scanWithSingleThread(ServerLevel level, Set<ChunkPos> existingChunks) {
        for (ChunkPos cp : existingChunks) {
            chunkScanQueue.add(new ScanTask(level.dimension(), cp));
        }
        sendProgressUpdate();
    }

    /**
     * Lists the chunk positions present in the dimension's region files by reading each file's 4
     * KiB header. Region files are read in parallel, so the results go into a concurrent set.
     */
    private static Set<ChunkPos> getAllExistingChunks(ServerLevel level) {
        Set<ChunkPos> existingChunks = Collections.newSetFromMap(new ConcurrentHashMap<>());

        try {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning for all existing chunks...");

            MinecraftServer server = level.getServer();

            String dimPath = level.dimension().location().getPath();

            Path worldPath = server.getWorldPath(LevelResource.ROOT);
            Path regionPath;

            // Maps the dimension to the vanilla folder layout by its path alone. Overworld maps to
            // region, the_nether to DIM-1/region, the_end to DIM1/region, and any other dimension
            // to dimensions/<namespace>/<path>/region.
            if ("overworld".equals(dimPath)) {
                regionPath = worldPath.resolve("region");
            } else if ("the_nether".equals(dimPath)) {
                regionPath = worldPath.resolve("DIM-1").resolve("region");
            } else if ("the_end".equals(dimPath)) {
                regionPath = worldPath.resolve("DIM1").resolve("region");
            } else {
                regionPath = worldPath.resolve("dimensions")
                        .resolve(level.dimension().location().getNamespace())
                        .resolve(level.dimension().location().getPath())
                        .resolve("region");
            }

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning region files in: {}", regionPath);

            if (Files.exists(regionPath)) {
                try (Stream<Path> regionFiles = Files.list(regionPath)) {
                    List<Path> mcaFiles = regionFiles
                        .filter(path -> path.toString().endsWith(".mca"))
                        .collect(Collectors.toList());

                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: found {} .mca files in region directory", mcaFiles.size());

                    mcaFiles.parallelStream().forEach(regionFile -> {
                        try {
                            String fileName = regionFile.getFileName().toString();
                            if (fileName.startsWith("r.") && fileName.endsWith(".mca")) {
                                // Strips the leading r. and the trailing .mca and splits the rest
                                // on dots, so r.-1.2.mca yields regionX = -1 and regionZ = 2.
                                // Other names either fail the length check or throw in parseInt
                                // and are logged.
                                String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
                                if (parts.length == 2) {
                                    int regionX = Integer.parseInt(parts[0]);
                                    int regionZ = Integer.parseInt(parts[1]);

                                    int chunksInThisRegion = 0;

                                    try (java.io.InputStream is = Files.newInputStream(regionFile)) {

                                        // The first 4 KiB of a region file hold 1024 chunk location entries
                                        byte[] header = new byte[4096];
                                        // A single read may return fewer than 4096 bytes. In that
                                        // case the check below fails and this region contributes
                                        // no chunks.
                                        int bytesRead = is.read(header);

                                        if (bytesRead >= 4096) {

                                            for (int i = 0; i < 1024; i++) {
                                                int offset = i * 4;
                                                // Each 4-byte header entry holds a 3-byte sector
                                                // offset followed by a 1-byte sector count. A zero
                                                // offset means the chunk was never written. Only the
                                                // offset is checked here.
                                                int chunkOffset = ((header[offset] & 0xFF) << 16) |
                                                                 ((header[offset + 1] & 0xFF) << 8) |
                                                                 (header[offset + 2] & 0xFF);

                                                if (chunkOffset > 0) {
                                                    // The entry index runs x first. Example: i = 33
                                                    // gives local (1, 1), which in region (-1, 2) is
                                                    // chunk (-31, 65).
                                                    int cx = i % 32;
                                                    int cz = i / 32;
                                                    int chunkX = regionX * 32 + cx;
                                                    int chunkZ = regionZ * 32 + cz;

                                                    ChunkPos cp = new ChunkPos(chunkX, chunkZ);
                                                    existingChunks.add(cp);
                                                    chunksInThisRegion++;
                                                }
                                            }
                                        }
                                    } catch (Exception readEx) {
                                        ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to read region file {}: {}", fileName, readEx.getMessage());

                                        // If the header cannot be read, all 1024 positions of the
                                        // region are assumed present, so the total can exceed the
                                        // real chunk count.
                                        for (int cx = 0; cx < 32; cx++) {
                                            for (int cz = 0; cz < 32; cz++) {
                                                int chunkX = regionX * 32 + cx;
                                                int chunkZ = regionZ * 32 + cz;
                                                ChunkPos cp = new ChunkPos(chunkX, chunkZ);
                                                existingChunks.add(cp);
                                                chunksInThisRegion++;
                                            }
                                        }
                                    }

                                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: region {},{} - found {} existing chunks (read from .mca header)", regionX, regionZ, chunksInThisRegion);
                                }
                            }
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to parse region file {}: {}",
                                regionFile.getFileName(), e.getMessage());
                        }
                    });
                }

                ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanned region files and found {} existing chunks", existingChunks.size());
            } else {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: region directory not found: {}", regionPath);
            }

        } catch (Exception e) {
            // Reached only when resolving or listing the region folder throws. It lists the files
            // again and assumes every region is full, 1024 chunks each, without reading any
            // header.
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: failed to scan world storage: {}", e.getMessage());
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: using fallback - estimate chunks from .mca files");
            
            try {
                String dimPath = level.dimension().location().getPath();
                MinecraftServer server = level.getServer();
                Path worldPath = server.getWorldPath(LevelResource.ROOT);
                Path regionPath;

                if ("overworld".equals(dimPath)) {
                    regionPath = worldPath.resolve("region");
                } else if ("the_nether".equals(dimPath)) {
                    regionPath = worldPath.resolve("DIM-1").resolve("region");
                } else if ("the_end".equals(dimPath)) {
                    regionPath = worldPath.resolve("DIM1").resolve("region");
                } else {
                    regionPath = worldPath.resolve("dimensions")
                            .resolve(level.dimension().location().getNamespace())
                            .resolve(level.dimension().location().getPath())
                            .resolve("region");
                }

                if (Files.exists(regionPath)) {
                    try (Stream<Path> regionFiles = Files.list(regionPath)) {
                        regionFiles.filter(path -> path.toString().endsWith(".mca"))
                                .forEach(regionFile -> {
                                    String fileName = regionFile.getFileName().toString();
                                    if (fileName.startsWith("r.") && fileName.endsWith(".mca")) {
                                        String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
                                        if (parts.length == 2) {
                                            int regionX = Integer.parseInt(parts[0]);
                                            int regionZ = Integer.parseInt(parts[1]);
                                            
                                            for (int cx = 0; cx < 32; cx++) {
                                                for (int cz = 0; cz < 32; cz++) {
                                                    int chunkX = regionX * 32 + cx;
                                                    int chunkZ = regionZ * 32 + cz;
                                                    ChunkPos cp = new ChunkPos(chunkX, chunkZ);
                                                    existingChunks.add(cp);
                                                }
                                            }
                                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: fallback added ~1024 chunks from region {},{}", 
                                                regionX, regionZ);
                                        }
                                    }
                                });
                    }
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: fallback found {} estimated chunks", existingChunks.size());
                }
            } catch (Exception fallbackEx) {
                ExplosionOverhaul.LOGGER.error("BlockIndexManager: fallback also failed: {}", fallbackEx.getMessage());
            }
        }

        return existingChunks;
    }

    /**
     * Called on the server thread from scanExistingChunksOnServer after the background scan has
     * set scanningComplete, which saveIndexData requires before it writes anything.
     */
    private static void saveIndexDataAfterScan(MinecraftServer server) {
        try {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Starting auto-save after scan completion...");
            saveIndexData(server);
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to auto-save scan data: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds one packet from the shared counters and sends it to every authorized online player.
     * Errors are logged and never thrown, so callers in the middle of a scan keep going.
     */
    private static void sendProgressUpdate() {
        try {
            ExplosionOverhaul.LOGGER.debug("sendProgressUpdate: {}/{} chunks, complete={}, L:{} D:{} G:{}",
                chunksScanned, totalChunksToScan, scanningComplete, lampsFound, dripstonesFound, glassBlocksFound);

            if (scanningComplete) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: sending final progress update to OP players - {}/{} chunks, lamps={}, dripstones={}, glass={}",
                    chunksScanned, totalChunksToScan, lampsFound, dripstonesFound, glassBlocksFound);
            }

            ScanProgressPacket packet = new ScanProgressPacket(totalChunksToScan, chunksScanned, scanningComplete, lampsFound, dripstonesFound, glassBlocksFound);
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    if (isPlayerAuthorized(player)) {
                        PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan progress update: {}", e.getMessage());
        }
    }

    /**
     * Used by HyperScanner, which passes its own snapshot of processed chunks and finds because
     * the shared counters stay at zero until the background scan ends. The packet always reports
     * the scan as incomplete.
     */
    private static void sendMultiThreadProgressUpdate(int currentProcessed, int currentLamps, int currentDripstones, int currentGlass) {
        try {
            ScanProgressPacket packet = new ScanProgressPacket(totalChunksToScan, currentProcessed, false, currentLamps, currentDripstones, currentGlass);
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    if (isPlayerAuthorized(player)) {
                        PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send multi-thread progress update: {}", e.getMessage());
        }
    }
    /**
     * Opens the scan prompt for a single player.
     */
    private static void sendScanPromptPacket(ServerPlayer player) {
        try {
            ScanPromptPacket packet = new ScanPromptPacket(true);
            PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
            ExplosionOverhaul.LOGGER.info("Sent scan prompt to authorized player: {}", player.getName().getString());
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt: {}", e.getMessage());
        }
    }
    /**
     * Answer to the scan prompt. When scanning is disabled in config, it closes the prompt through
     * cancelManualScan instead. Otherwise it acts only while a prompt is open and starts the scan
     * through startServerScan or startSingleplayerScan. It then closes the prompt for the
     * requesting player or, when there is none or that player is dead, for every authorized
     * player.
     */
    public static void startManualScan() {
        if (isChunkScanningDisabled()) {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: manual scan cancelled - chunk scanning is disabled in config");
            cancelManualScan();
            return;
        }

        if (waitingForUserInput && pendingScanLevel != null) {
            waitingForUserInput = false;
            serverScanDecisionMade = true;
            userDeclinedScan = false;

            // A rescan clears the index first and deletes the save file, so the old data cannot be
            // reloaded. A failed delete is logged and the scan still starts.
            if (isRescanMode) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: clearing data for rescan as user confirmed");
                clearScanDataSilent();
                try {
                    MinecraftServer server = pendingScanLevel.getServer();
                    java.nio.file.Path saveFile = getSaveFilePath(server);
                    if (Files.exists(saveFile)) {
                        Files.delete(saveFile);
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: deleted old save file for rescan");
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to delete old save file: {}", e.getMessage());
                }
            }

            // Both branches end in scanExistingChunksOnServer, so every dimension is scanned
            // either way. A rescan always takes the singleplayer branch.
            if (!isSingleplayer && !isRescanMode) {
                startServerScan(pendingScanLevel.getServer());
            } else {
                startSingleplayerScan(pendingScanLevel);
            }

            // The requester is read before the fields are cleared, so the prompt can still be
            // closed for that player below.
            ServerPlayer requestingPlayer = rescanRequestingPlayer;
            pendingScanLevel = null;
            isRescanMode = false;
            rescanRequestingPlayer = null;

            try {
                if (requestingPlayer != null && requestingPlayer.isAlive()) {
                    ScanPromptPacket packet = new ScanPromptPacket(false);
                    PacketHandler.INSTANCE.send(PacketHandler.player(requestingPlayer), packet);
                } else {
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    if (server != null) {
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            if (isPlayerAuthorized(player)) {
                                ScanPromptPacket packet = new ScanPromptPacket(false);
                                PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to hide scan prompt: {}", e.getMessage());
            }
        }
    }

    /**
     * Answer to the load prompt. On success the index comes from the save file, and the load
     * prompt is closed for authorized players. On failure it sets waitingForLoadDecision back to
     * true so that startNewScan, which requires that flag, runs and swaps the prompts.
     * pendingScanLevel is kept for the scan prompt that follows.
     */
    public static void loadExistingData() {
        if (waitingForLoadDecision && pendingScanLevel != null) {
            waitingForLoadDecision = false;
            serverScanDecisionMade = true;

            MinecraftServer server = pendingScanLevel.getServer();

            boolean loaded = loadIndexData(server);
            if (loaded) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Successfully loaded existing scan data");
                sendProgressUpdate();


                try {
                    MinecraftServer currentServer = ServerLifecycleHooks.getCurrentServer();
                    if (currentServer != null) {
                        for (ServerPlayer serverPlayer : currentServer.getPlayerList().getPlayers()) {
                            if (isPlayerAuthorized(serverPlayer)) {
                                ScanLoadPromptPacket packet = new ScanLoadPromptPacket(false);
                                PacketHandler.INSTANCE.send(PacketHandler.player(serverPlayer), packet);
                                ExplosionOverhaul.LOGGER.debug("Hidden load prompt for authorized player: {}", serverPlayer.getName().getString());
                            }
                        }
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to hide load prompt: {}", e.getMessage());
                }
            } else {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Failed to load existing data, falling back to new scan");
                waitingForLoadDecision = true;
                startNewScan();
                return;
            }
            // Only reached after a successful load. Clearing the level ends the pending decision.
            pendingScanLevel = null;
        }
    }

    /**
     * Answer to the load prompt that asks for a fresh scan. It closes the load prompt and opens
     * the scan prompt for every authorized player. It then sets waitingForUserInput again, so
     * nothing is scanned until startManualScan is called.
     */
    public static void startNewScan() {
        if (waitingForLoadDecision && pendingScanLevel != null) {
            waitingForLoadDecision = false;
            serverScanDecisionMade = true;
            userDeclinedScan = false;

            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    for (ServerPlayer serverPlayer : server.getPlayerList().getPlayers()) {
                        if (isPlayerAuthorized(serverPlayer)) {
                            ScanLoadPromptPacket hideLoadPacket = new ScanLoadPromptPacket(false);
                            PacketHandler.INSTANCE.send(PacketHandler.player(serverPlayer), hideLoadPacket);
                            ScanPromptPacket showScanPacket = new ScanPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketHandler.player(serverPlayer), showScanPacket);
                            ExplosionOverhaul.LOGGER.debug("Switched prompts for authorized player: {}", serverPlayer.getName().getString());
                        }
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to switch prompts: {}", e.getMessage());
            }
            waitingForUserInput = true;
            // serverScanDecisionMade was set to true above and goes back to false here. This keeps
            // the multiplayer gates in onChunkLoad and onServerTick closed while the scan prompt
            // is open.
            serverScanDecisionMade = false;
        }
    }

    /**
     * Acts only while the scan prompt is open. Setting userDeclinedScan makes onChunkLoad and
     * onServerTick return early, and the queue and totals are zeroed; indexByDimension is left
     * unchanged. As in startManualScan, the prompt is closed for the requester or for all
     * authorized players.
     */
    public static void cancelManualScan() {
        if (waitingForUserInput) {
            waitingForUserInput = false;
            serverScanDecisionMade = true;
            userDeclinedScan = true;
            pendingScanLevel = null;
            ServerPlayer requestingPlayer = rescanRequestingPlayer;
            isRescanMode = false;
            rescanRequestingPlayer = null;
            chunkScanQueue.clear();
            
            totalChunksToScan = 0;
            chunksScanned = 0;
            scanningComplete = false;
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: manual scan cancelled by user - cleared scan queue");

            try {
                if (requestingPlayer != null && requestingPlayer.isAlive()) {
                    ScanPromptPacket packet = new ScanPromptPacket(false);
                    PacketHandler.INSTANCE.send(PacketHandler.player(requestingPlayer), packet);
                } else {
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    if (server != null) {
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            if (isPlayerAuthorized(player)) {
                                ScanPromptPacket packet = new ScanPromptPacket(false);
                                PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to hide scan prompt: {}", e.getMessage());
            }
        }
    }

    /**
     * Clears every prompt flag, including INITIAL_SCAN_ENQUEUED and userDeclinedScan. It then
     * saves a complete index and clears all scan data through clearAndSaveData. isSingleplayer is
     * left unchanged.
     */
    public static void resetScanState() {
        waitingForUserInput = false;
        waitingForLoadDecision = false;
        pendingScanLevel = null;
        serverScanPromptShown = false;
        serverScanDecisionMade = false;
        isRescanMode = false;
        rescanRequestingPlayer = null;
        userDeclinedScan = false;
        hasSaveFile = false;
        INITIAL_SCAN_ENQUEUED = false;

        clearAndSaveData();

        ExplosionOverhaul.LOGGER.info("BlockIndexManager: scan state reset by command");
    }
    /**
     * Resets first, so a complete old index is saved and cleared. It then starts a scan of every
     * dimension without prompting anyone.
     */
    public static void forceServerScan(MinecraftServer server) {

        resetScanState();
        startServerScan(server);
    }
    public static void forceSingleplayerScan(ServerLevel level) {

        resetScanState();
        startSingleplayerScan(level);
    }
    /**
     * Opens a rescan prompt for this one player and records them as the requester. The answer
     * comes through startManualScan or cancelManualScan. isRescanMode makes startManualScan wipe
     * the index and the save file before scanning.
     */
    public static void showRescanPrompt(ServerPlayer player) {
        isRescanMode = true;
        waitingForUserInput = true;
        pendingScanLevel = player.serverLevel();
        rescanRequestingPlayer = player;
        serverScanPromptShown = true;
        serverScanDecisionMade = false;

        try {
            ScanPromptPacket packet = new ScanPromptPacket(true);
            PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing rescan prompt to player: {}", player.getName().getString());
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send rescan prompt: {}", e.getMessage());
        }
    }

    /**
     * Shows or hides the scan prompt for every authorized online player.
     */
    private static void sendScanPromptPacket(boolean show) {
        try {
            net.minecraft.server.MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
                    if (isPlayerAuthorized(player)) {
                        ScanPromptPacket packet = new ScanPromptPacket(show);
                        PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                        if (show) {
                            ExplosionOverhaul.LOGGER.debug("Sent scan prompt to authorized player: {}", player.getName().getString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt packet: {}", e.getMessage());
        }
    }

    /**
     * Default ids whose names contain glass but are kept out of the index, so the glass checks
     * below treat them as not glass. Entries are lower case and namespaced as in the block
     * registry.
     */
    private static final java.util.List<String> DEFAULT_REINFORCED_GLASS_BLACKLIST = java.util.List.of(
        "securitycraft:reinforced_white_stained_glass",
        "securitycraft:reinforced_orange_stained_glass",
        "securitycraft:reinforced_magenta_stained_glass",
        "securitycraft:reinforced_light_blue_stained_glass",
        "securitycraft:reinforced_yellow_stained_glass",
        "securitycraft:reinforced_lime_stained_glass",
        "securitycraft:reinforced_pink_stained_glass",
        "securitycraft:reinforced_gray_stained_glass",
        "securitycraft:reinforced_light_gray_stained_glass",
        "securitycraft:reinforced_cyan_stained_glass",
        "securitycraft:reinforced_purple_stained_glass",
        "securitycraft:reinforced_blue_stained_glass",
        "securitycraft:reinforced_brown_stained_glass",
        "securitycraft:reinforced_green_stained_glass",
        "securitycraft:reinforced_red_stained_glass",
        "securitycraft:reinforced_black_stained_glass",
        "securitycraft:reinforced_white_stained_glass_pane",
        "securitycraft:reinforced_orange_stained_glass_pane",
        "securitycraft:reinforced_magenta_stained_glass_pane",
        "securitycraft:reinforced_light_blue_stained_glass_pane",
        "securitycraft:reinforced_yellow_stained_glass_pane",
        "securitycraft:reinforced_lime_stained_glass_pane",
        "securitycraft:reinforced_pink_stained_glass_pane",
        "securitycraft:reinforced_gray_stained_glass_pane",
        "securitycraft:reinforced_light_gray_stained_glass_pane",
        "securitycraft:reinforced_cyan_stained_glass_pane",
        "securitycraft:reinforced_purple_stained_glass_pane",
        "securitycraft:reinforced_blue_stained_glass_pane",
        "securitycraft:reinforced_brown_stained_glass_pane",
        "securitycraft:reinforced_green_stained_glass_pane",
        "securitycraft:reinforced_red_stained_glass_pane",
        "securitycraft:reinforced_black_stained_glass_pane",
        "securitycraft:reinforced_glass",
        "securitycraft:reinforced_glass_pane",
        "create_tank_defenses:titanium_morning_reinforced_blast_glass",
        "mofus_better_end_:reinforced_glass",
        "crusty_chunks:reinforced_glass",
        "createnuclear:reinforced_glass",
        "mekanismgenerators:reactor_glass",
        "mekanism:structural_glass"
    );

    /**
     * A relative path, so it resolves against the process working directory. getSaveFilePath
     * instead builds its path from the world folder.
     */
    private static final java.nio.file.Path MOD_CONFIG_DIRECTORY = java.nio.file.Paths.get("config", "explosionoverhaul");
    private static final java.nio.file.Path GLASS_BLACKLIST_FILE = MOD_CONFIG_DIRECTORY.resolve("GlassBlacklist.json");
    /**
     * Two views of the same blacklist. The ordered list is what getReinforcedGlassBlacklist copies
     * and what the JSON file stores. The set, replaced as a whole through the AtomicReference,
     * serves the isGlassProtected lookups.
     */
    private static final java.util.concurrent.CopyOnWriteArrayList<String> GLASS_BLACKLIST =
        new java.util.concurrent.CopyOnWriteArrayList<>(DEFAULT_REINFORCED_GLASS_BLACKLIST);
    private static final java.util.concurrent.atomic.AtomicReference<java.util.Set<String>> GLASS_BLACKLIST_LOOKUP =
        new java.util.concurrent.atomic.AtomicReference<>(new java.util.HashSet<>(DEFAULT_REINFORCED_GLASS_BLACKLIST));

    static {
        // Runs when the class initializes, after the fields above, because static initializers run
        // in source order. Moving this block above those fields would make it reach null fields.
        // It may write the default JSON file as a side effect.
        loadGlassBlacklistFromJson();
    }

    /**
     * Any registry id that contains glass counts unless it is blacklisted, so minecraft:glass_pane
     * and minecraft:red_stained_glass both match. If the registry lookup throws, only vanilla
     * glass and tinted glass count.
     */
    private static boolean isGlassBlock(BlockState state) {
        try {
            String blockName = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().toLowerCase(java.util.Locale.ROOT);
            if (isGlassProtected(blockName)) {
                return false;
            }
            return blockName.contains("glass");
        } catch (Exception e) {
            return state.is(Blocks.GLASS) || state.is(Blocks.TINTED_GLASS);
        }
    }

    private static boolean isLampName(String name) {
        return "minecraft:redstone_lamp".equals(name);
    }

    private static boolean isDripstoneName(String name) {
        return "minecraft:pointed_dripstone".equals(name);
    }

    /**
     * Applies the same substring rule to a raw name. A null name gives false, and the name is
     * lower-cased before the blacklist lookup.
     */
    private static boolean isGlassName(String name) {
        if (name == null) return false;
        String normalized = name.toLowerCase(java.util.Locale.ROOT);
        return normalized.contains("glass") && !isGlassProtected(normalized);
    }

    /**
     * True only for blacklisted ids. Any lookup failure gives false.
     */
    public static boolean isReinforcedGlass(BlockState state) {
        try {
            String blockName = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().toLowerCase(java.util.Locale.ROOT);
            return isGlassProtected(blockName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a copy, so callers cannot change the live list.
     */
    public static java.util.List<String> getReinforcedGlassBlacklist() {
        return new java.util.ArrayList<>(GLASS_BLACKLIST);
    }

    public static java.util.List<String> getDefaultReinforcedGlassBlacklist() {
        return new java.util.ArrayList<>(DEFAULT_REINFORCED_GLASS_BLACKLIST);
    }

    /**
     * Normalizes and installs the list, then writes it to GlassBlacklist.json. A write failure is
     * only logged, so the in-memory list still changes.
     */
    public static void setReinforcedGlassBlacklistFromList(java.util.List<String> list) {
        applyGlassBlacklistList(list);
        saveGlassBlacklistToJson();
    }

    private static void ensureModConfigDirectory() {
        try {
            java.nio.file.Files.createDirectories(MOD_CONFIG_DIRECTORY);
        } catch (java.io.IOException e) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to create config directory for glass blacklist", e);
        }
    }

    /**
     * A missing file is created with the defaults. A JSON null falls back to the defaults without
     * rewriting the file. A read or parse error is logged and the defaults are used.
     */
    private static void loadGlassBlacklistFromJson() {
        ensureModConfigDirectory();
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
        if (!java.nio.file.Files.exists(GLASS_BLACKLIST_FILE)) {
            applyGlassBlacklistList(DEFAULT_REINFORCED_GLASS_BLACKLIST);
            saveGlassBlacklistToJson();
            return;
        }
        try (java.io.Reader reader = java.nio.file.Files.newBufferedReader(GLASS_BLACKLIST_FILE)) {
            java.util.List<String> list = gson.fromJson(reader, new com.google.gson.reflect.TypeToken<java.util.List<String>>() {}.getType());
            if (list == null) {
                applyGlassBlacklistList(DEFAULT_REINFORCED_GLASS_BLACKLIST);
            } else {
                applyGlassBlacklistList(list);
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to load GlassBlacklist.json, falling back to defaults", e);
            applyGlassBlacklistList(DEFAULT_REINFORCED_GLASS_BLACKLIST);
        }
    }

    private static void saveGlassBlacklistToJson() {
        ensureModConfigDirectory();
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
        try (java.io.Writer writer = java.nio.file.Files.newBufferedWriter(GLASS_BLACKLIST_FILE)) {
            gson.toJson(new java.util.ArrayList<>(GLASS_BLACKLIST), writer);
        } catch (java.io.IOException e) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to save GlassBlacklist.json", e);
        }
    }

    /**
     * The list and the lookup set are replaced separately. The set swap is a single reference
     * assignment, so isGlassProtected sees either the whole old set or the whole new one.
     */
    private static void applyGlassBlacklistList(java.util.List<String> list) {
        java.util.List<String> normalized = normalizeBlacklist(list);
        GLASS_BLACKLIST.clear();
        GLASS_BLACKLIST.addAll(normalized);
        GLASS_BLACKLIST_LOOKUP.set(new java.util.HashSet<>(normalized));
    }

    /**
     * Trims and lower-cases each entry, drops nulls and blanks, and keeps the first of any
     * duplicates in their original order. Example: the entries ' Mod:Glass ', 'mod:glass', null
     * and an empty string become the single entry mod:glass.
     */
    private static java.util.List<String> normalizeBlacklist(java.util.List<String> entries) {
        if (entries == null) {
            return new java.util.ArrayList<>();
        }
        java.util.List<String> result = new java.util.ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String raw : entries) {
            if (raw == null) continue;
            String candidate = raw.trim().toLowerCase(java.util.Locale.ROOT);
            if (candidate.isEmpty()) continue;
            if (seen.add(candidate)) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Exact match against the normalized set, so a caller must pass a lower-cased id for it to
     * match.
     */
    private static boolean isGlassProtected(String name) {
        return GLASS_BLACKLIST_LOOKUP.get().contains(name);
    }

    /**
     * Joins the world folder name and the level name with an underscore, replaces every character
     * other than letters, digits, underscore and hyphen with an underscore, and lower-cases the
     * result. Example: folder My World and level name Test#1 give my_world_test_1. A blank part
     * first becomes world or Unknown.
     */
    private static String generateWorldId(MinecraftServer server) {
        try {
            java.nio.file.Path worldPath = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);

            String worldName = server.getWorldData().getLevelName();
            String folderName = worldPath.getFileName().toString();

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: World path: {}", worldPath);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: World name from level.dat: '{}'", worldName);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Folder name: '{}'", folderName);

            if (folderName == null || folderName.trim().isEmpty()) {
                folderName = "world";
            }
            if (worldName == null || worldName.trim().isEmpty()) {
                worldName = "Unknown";
            }

            String combined = folderName + "_" + worldName;

            String result = combined.replaceAll("[^a-zA-Z0-9_-]", "_").toLowerCase();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Generated world ID: '{}'", result);
            return result;
        } catch (Exception e) {
            // The fallback id includes the current time in milliseconds, so two calls that reach
            // it produce different ids and therefore different save file paths.
            ExplosionOverhaul.LOGGER.warn("Failed to generate world ID, using fallback: {}", e.getMessage());
            String fallback = "unknown_world_" + System.currentTimeMillis();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Using fallback ID: '{}'", fallback);
            return fallback;
        }
    }

    /**
     * Resolves config/explosionoverhaul under the parent of the world root and names the file
     * block_index_<world id>.json. It creates the directory on every call, including calls from
     * hasSaveFile. If creating the directory fails, the error is logged and the path is still
     * returned.
     */
    private static java.nio.file.Path getSaveFilePath(MinecraftServer server) {
        String worldId = generateWorldId(server);
        java.nio.file.Path configDir = server.getWorldPath(LevelResource.ROOT).getParent().resolve("config").resolve("explosionoverhaul");

        try {
            Files.createDirectories(configDir);
            ExplosionOverhaul.LOGGER.debug("BlockIndexManager: Using config directory: {}", configDir);
        } catch (java.io.IOException e) {
            ExplosionOverhaul.LOGGER.error("Failed to create config directory: {}", e.getMessage());
        }

        java.nio.file.Path saveFile = configDir.resolve("block_index_" + worldId + ".json");
        ExplosionOverhaul.LOGGER.debug("BlockIndexManager: Save file path: {}", saveFile);
        return saveFile;
    }

    /**
     * Writes only a complete index. While scanningComplete is false it deletes any existing save
     * file instead, and an empty index writes nothing. The JSON maps each dimension id to chunk
     * keys, written as decimal strings, and each chunk key to its set of packed positions; chunks
     * with no positions are left out.
     */
    public static void saveIndexData(MinecraftServer server) {
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: Attempting to save data...");
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: IndexByDimension size: {}", indexByDimension.size());

        try {
            java.nio.file.Path saveFile = getSaveFilePath(server);

            if (!scanningComplete) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Scan incomplete - deleting save file instead of saving corrupted data");
                if (java.nio.file.Files.exists(saveFile)) {
                    java.nio.file.Files.delete(saveFile);
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: Deleted incomplete save file: {}", saveFile);
                }
                return;
            }

            if (indexByDimension.isEmpty()) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: No data to save - index is empty!");
                return;
            }

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Saving to file: {}", saveFile);

            Map<String, Map<String, Set<Long>>> saveData = new HashMap<>();
            int totalBlocks = 0;

            for (Map.Entry<ResourceKey<Level>, ConcurrentHashMap<Long, Set<Long>>> dimEntry : indexByDimension.entrySet()) {
                String dimKey = dimEntry.getKey().location().toString();
                Map<String, Set<Long>> chunkMap = new HashMap<>();

                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Processing dimension: {}", dimKey);
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Chunks in dimension: {}", dimEntry.getValue().size());

                for (Map.Entry<Long, Set<Long>> chunkEntry : dimEntry.getValue().entrySet()) {
                    Set<Long> blocks = chunkEntry.getValue();
                    if (!blocks.isEmpty()) {
                        chunkMap.put(String.valueOf(chunkEntry.getKey()), blocks);
                        totalBlocks += blocks.size();
                    }
                }
                if (!chunkMap.isEmpty()) {
                    saveData.put(dimKey, chunkMap);
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: Added {} chunks with blocks to save data for dimension {}", chunkMap.size(), dimKey);
                }
            }

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Total blocks to save: {}", totalBlocks);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Dimensions to save: {}", saveData.size());

            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(saveData);

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: JSON length: {}", json.length());

            // Below twenty characters the JSON is treated as too small to hold any data, and the
            // existing file is left as it is.
            if (json.length() < 20) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: JSON too small ({} bytes) - skipping save to prevent corruption", json.length());
                return;
            }

            // getBytes uses the platform default charset, and loadIndexData decodes with new
            // String(bytes), which uses the same default.
            java.nio.file.Files.write(saveFile, json.getBytes());
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Successfully saved index data to {}", saveFile);

        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: Failed to save index data: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the file is absent, empty or unreadable, and leaves the index untouched
     * in those cases. Otherwise it replaces the whole index, rebuilding each chunk's positions as
     * a concurrent set. A dimension entry whose id or chunk keys fail to parse is logged and
     * skipped.
     */
    public static boolean loadIndexData(MinecraftServer server) {
        try {
            java.nio.file.Path saveFile = getSaveFilePath(server);

            if (!java.nio.file.Files.exists(saveFile)) {
                ExplosionOverhaul.LOGGER.debug("BlockIndexManager: No save file found at {}", saveFile);
                return false;
            }

            String json = new String(java.nio.file.Files.readAllBytes(saveFile));
            com.google.gson.Gson gson = new com.google.gson.Gson();
            java.lang.reflect.Type saveDataType = new com.google.gson.reflect.TypeToken<Map<String, Map<String, Set<Long>>>>(){}.getType();
            Map<String, Map<String, Set<Long>>> saveData = gson.fromJson(json, saveDataType);

            if (saveData == null || saveData.isEmpty()) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Save file is empty or corrupted");
                return false;
            }

            // The clear happens only after the JSON has parsed to a non-empty map, so a bad file
            // does not wipe the current index.
            indexByDimension.clear();

            for (Map.Entry<String, Map<String, Set<Long>>> dimEntry : saveData.entrySet()) {
                try {
                    ResourceKey<Level> dimKey = ResourceKey.create(
                        net.minecraft.core.registries.Registries.DIMENSION,
                        ResourceLocation.parse(dimEntry.getKey())
                    );
                    ConcurrentHashMap<Long, Set<Long>> chunkMap = new ConcurrentHashMap<>();

                    for (Map.Entry<String, Set<Long>> chunkEntry : dimEntry.getValue().entrySet()) {
                        Long chunkKey = Long.parseLong(chunkEntry.getKey());
                        Set<Long> blockSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
                        blockSet.addAll(chunkEntry.getValue());
                        chunkMap.put(chunkKey, blockSet);
                    }

                    indexByDimension.put(dimKey, chunkMap);
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Failed to load dimension {}: {}", dimEntry.getKey(), e.getMessage());
                }
            }

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Successfully loaded index data from {}", saveFile);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Loaded {} dimensions with indexed blocks", indexByDimension.size());

            // Marks the scan complete with zero totals, so after a load the progress shows as
            // finished and the found counts read zero.
            scanningComplete = true;
            totalChunksToScan = 0;
            chunksScanned = 0;
            lampsFound = 0;
            dripstonesFound = 0;
            glassBlocksFound = 0;

            return true;

        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: Failed to load index data: {}", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The path must also be a regular file, so a directory with the save file's name counts as
     * absent.
     */
    public static boolean hasSaveFile(MinecraftServer server) {
        java.nio.file.Path saveFile = getSaveFilePath(server);
        return java.nio.file.Files.exists(saveFile) && java.nio.file.Files.isRegularFile(saveFile);
    }

    /**
     * Scales 500 chunks by the configured CPU percentage, with a floor of one. Example: 25 percent
     * gives 125 chunks per tick, and 0 percent gives 1.
     */
    private static int getChunksToScanPerTick() {
        int cpuPercent = Config.COMMON.scan.cpuUsagePercent.get();
        int baseChunks = 500;
        return Math.max(1, (baseChunks * cpuPercent) / 100);
    }

    private static boolean isChunkScanningDisabled() {
        return !Config.COMMON.scan.enableBlockIndexing.get();
    }

    /**
     * True only between a known total and completion. A loaded index has a total of zero, so it
     * counts as not scanning.
     */
    private static boolean isScanning() {
        return totalChunksToScan > 0 && !scanningComplete;
    }

    public static boolean isRescanMode() {
        return isRescanMode;
    }

    /**
     * Adds the position to its chunk's set and creates that set on first use. The type argument
     * does not choose a set, because all three kinds share one. Adding a position that is already
     * indexed changes nothing.
     */
    public static void register(ServerLevel level, BlockPos pos, BlockType type) {
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        ChunkPos cp = new ChunkPos(pos);
        long ck = chunkKey(cp);
        dimIndex.computeIfAbsent(ck, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()))
                .add(packPos(pos));
    }

    /**
     * Removes the position and drops the chunk entry once its set is empty. Removing a position
     * that is not there does nothing, which lets onBlockBroken call this once for every kind.
     */
    public static void unregister(ServerLevel level, BlockPos pos, BlockType type) {
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        ChunkPos cp = new ChunkPos(pos);
        long ck = chunkKey(cp);
        Set<Long> set = dimIndex.get(ck);
        if (set != null) {
            set.remove(packPos(pos));
            if (set.isEmpty()) {
                dimIndex.remove(ck);
            }
        }
    }

    /**
     * Tick-path scanner for one live chunk. It reads every block from the minimum to the maximum
     * build height, skips positions whose chunk is not loaded, and stores lamps, dripstone and
     * glass under the chunk key. A chunk already in the index returns at once without counting
     * toward chunksScanned.
     */
    public static void scanChunk(ServerLevel level, ChunkPos cp) {
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        long ck = chunkKey(cp);
        if (dimIndex.containsKey(ck)) {
            return;
        }
        int baseX = cp.getMinBlockX();
        int baseZ = cp.getMinBlockZ();
        Set<Long> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
        int chunkLamps = 0;
        int chunkDripstones = 0;
        int chunkGlass = 0;

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // For a build range of -64 to 320, that is 16 times 16 times 384, or 98,304 state
                // reads per chunk.
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    BlockPos pos = new BlockPos(baseX + lx, y, baseZ + lz);
                    if (!level.isLoaded(pos)) {
                        continue;
                    }

                    BlockState state = level.getBlockState(pos);

                    if (state.is(Blocks.REDSTONE_LAMP)) {
                        set.add(packPos(pos));
                        chunkLamps++;
                    } else if (state.is(Blocks.POINTED_DRIPSTONE)) {
                        set.add(packPos(pos));
                        chunkDripstones++;
                    } else if (isGlassBlock(state)) {
                        set.add(packPos(pos));
                        chunkGlass++;
                    }
                }
            }
        }

        lampsFound += chunkLamps;
        dripstonesFound += chunkDripstones;
        glassBlocksFound += chunkGlass;

        // A chunk with no matches gets no entry, so the containsKey check above does not skip it
        // if it is queued again.
        if (!set.isEmpty()) {
            dimIndex.put(ck, set);

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Found {} blocks in chunk {} {}: {}",
                set.size(), cp.x, cp.z, set.size() > 10 ? set.size() + " blocks" : set);
        }

        chunksScanned++;

        // Completion needs a positive total. When chunksScanned reaches the total, this sums every
        // indexed position across dimensions for the log, saves through saveIndexData now that
        // scanningComplete is true, and queues a final progress packet on the server thread.
        if (chunksScanned >= totalChunksToScan && totalChunksToScan > 0) {
            scanningComplete = true;

            int totalBlocksFound = 0;
            for (Map.Entry<ResourceKey<Level>, ConcurrentHashMap<Long, Set<Long>>> dimEntry : indexByDimension.entrySet()) {
                for (Map.Entry<Long, Set<Long>> chunkEntry : dimEntry.getValue().entrySet()) {
                    totalBlocksFound += chunkEntry.getValue().size();
                }
            }

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: chunk scanning completed! Scanned {}/{} chunks", chunksScanned, totalChunksToScan);

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Found {} total blocks across {} dimensions", totalBlocksFound, indexByDimension.size());

            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: Starting auto-save after scan completion...");
                    saveIndexData(server);
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to auto-save scan data: {}", e.getMessage());
                e.printStackTrace();
            }

            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    server.execute(() -> sendProgressUpdate());
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to enqueue final progress update: {}", e.getMessage());
            }
        }

        // Progress goes out every tenth chunk and on completion. At completion a second packet is
        // also queued through server.execute above.
        if (chunksScanned % 10 == 0 || scanningComplete) {
            sendProgressUpdate();
        }
    }

    /**
     * Before the initial scan is enqueued, unloading a chunk drops its index entry. Afterwards,
     * entries survive an unload, so getNearby still finds them. The pending key is always removed,
     * so a later load can queue the chunk again.
     */
    public static void removeChunk(ServerLevel level, ChunkPos cp) {
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        long ck = chunkKey(cp);
        if (!INITIAL_SCAN_ENQUEUED) {
            dimIndex.remove(ck);
        }

        Set<Long> pending = getOrCreatePendingSet(level);
        pending.remove(ck);
    }

    /**
     * Visits every chunk touching the square of side 2 times radius plus 1 around center. It keeps
     * positions inside the sphere of that radius whose current block is still of the requested
     * kind, so stale entries are filtered out at lookup. Example: center x = 5 with radius 20
     * spans x -15 to 25, which is chunks -1 to 1, because >> 4 rounds down for negative values.
     */
    public static List<BlockPos> getNearby(ServerLevel level, BlockPos center, int radius, BlockType type) {
        List<BlockPos> result = new ArrayList<>();
        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;

        int minChunkX = minX >> 4;
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;

        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        // Distances use longs so that large radii and offsets do not overflow int when squared.
        long r2 = (long) radius * (long) radius;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                long ck = chunkKey(new ChunkPos(cx, cz));
                Set<Long> set = dimIndex.get(ck);
                if (set == null || set.isEmpty()) {
                    continue;
                }
                for (long packed : set) {
                    BlockPos pos = unpackPos(packed);
                    long dx = pos.getX() - center.getX();
                    long dy = pos.getY() - center.getY();
                    long dz = pos.getZ() - center.getZ();
                    // The vertical offset counts too, so matches lie within a sphere. Example:
                    // with radius 20, a block 16 across and 16 up is out, since 256 plus 256 is
                    // 512, which exceeds 400.
                    if (dx * dx + dy * dy + dz * dz <= r2) {
                        BlockState state = level.getBlockState(pos);
                        if (type == BlockType.LAMP && state.is(Blocks.REDSTONE_LAMP)) result.add(pos);
                        if (type == BlockType.DRIPSTONE && state.is(Blocks.POINTED_DRIPSTONE)) result.add(pos);
                        if (type == BlockType.GLASS && isGlassBlock(state)) result.add(pos);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Queues a newly loaded chunk for the tick scanner, and the pending set keeps it to one queue
     * entry per chunk. It returns early when indexing is disabled, the scan was declined, no
     * multiplayer decision exists, the initial scan is already enqueued, the chunk is in a
     * dimension other than lastScannedDimension, or scanning is complete. Because onServerStarted
     * sets INITIAL_SCAN_ENQUEUED, chunks are queued only before that point or after a reset clears
     * the flag.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!ENABLED) return;
        if (isChunkScanningDisabled()) {
            return;
        }

        if (event.getLevel() instanceof ServerLevel level) {
            if (userDeclinedScan) {
                return;
            }

            // In multiplayer nothing is queued until an operator answers a prompt.
            if (!isSingleplayer && !serverScanDecisionMade) {
                return;
            }

            if (INITIAL_SCAN_ENQUEUED) {
                return;
            }

            ResourceKey<Level> chunkDimension = level.dimension();

            if (lastScannedDimension != null && !lastScannedDimension.equals(chunkDimension)) {
                return;
            }

            if (scanningComplete) {
                return;
            }

            long ck = chunkKey(event.getChunk().getPos());
            Set<Long> pending = getOrCreatePendingSet(level);
            if (pending.add(ck)) {
                chunkScanQueue.add(new ScanTask(level.dimension(), event.getChunk().getPos()));
            }
        }
    }

    /**
     * Drops the chunk from the pending set and from the queue, so the tick scanner does not read
     * an unloaded chunk. removeIf walks the whole queue on every unload.
     */
    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!ENABLED) return;

        if (event.getLevel() instanceof ServerLevel level) {
            removeChunk(level, event.getChunk().getPos());
            chunkScanQueue.removeIf(t -> t.dim().equals(level.dimension()) && t.chunkPos().equals(event.getChunk().getPos()));
        }
    }

    /**
     * Reads the state now at the position rather than taking it from the event, then registers it
     * under the first kind that matches.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!ENABLED) return;

        if (event.getLevel() instanceof ServerLevel level) {
            BlockPos pos = event.getPos();
            BlockState state = level.getBlockState(pos);

            if (state.is(Blocks.REDSTONE_LAMP)) {
                register(level, pos, BlockType.LAMP);
            } else if (state.is(Blocks.POINTED_DRIPSTONE)) {
                register(level, pos, BlockType.DRIPSTONE);
            } else if (isGlassBlock(state)) {
                register(level, pos, BlockType.GLASS);
            }
        }
    }

    /**
     * Unregisters all three kinds whatever block was broken. With one shared set per chunk, the
     * first call removes the position and the other two find nothing.
     */
    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!ENABLED) return;

        if (event.getLevel() instanceof ServerLevel level) {
            BlockPos pos = event.getPos();

            unregister(level, pos, BlockType.LAMP);
            unregister(level, pos, BlockType.DRIPSTONE);
            unregister(level, pos, BlockType.GLASS);
        }
    }

    /**
     * A player qualifies with permission level 2 or higher, and every player qualifies in
     * singleplayer.
     */
    public static boolean isPlayerAuthorized(ServerPlayer player) {
        if (player == null) return false;
        return player.hasPermissions(2) || isSingleplayer;
    }

    /**
     * Decides what an authorized joining player sees. In singleplayer, if nothing is pending,
     * running or finished and the scan was not declined, it opens the load prompt when a save file
     * exists and the scan prompt otherwise; during a scan it sends the current progress. In
     * multiplayer it opens the same prompts for this player while no decision exists, so every
     * operator who joins before the answer gets them; during a scan it sends progress.
     */
    @SubscribeEvent
    public static void onPlayerJoinServer(PlayerEvent.PlayerLoggedInEvent event) {
        if (!ENABLED) return;
        if (isChunkScanningDisabled()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            if (!isPlayerAuthorized(player)) {
                return;
            }

            ServerLevel level = player.serverLevel();
            MinecraftServer server = level.getServer();
            boolean saveFileExists = hasSaveFile(server);

            if (isSingleplayer) {
                // Clears a leftover queue and leftover counters before the prompt, so a fresh
                // decision starts from zero.
                if (!waitingForUserInput && !waitingForLoadDecision && !scanningComplete && !isScanning()) {
                    chunkScanQueue.clear();
                    totalChunksToScan = 0;
                    chunksScanned = 0;
                }

                if (!waitingForUserInput && !waitingForLoadDecision && !isScanning() && !scanningComplete && !userDeclinedScan) {
                    pendingScanLevel = level;
                    if (saveFileExists) {
                        waitingForLoadDecision = true;
                        hasSaveFile = true;

                        try {
                            ScanLoadPromptPacket packet = new ScanLoadPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing load prompt for existing save file in world: {}", level.dimension().location());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send load prompt: {}", e.getMessage());
                        }
                    } else {
                        waitingForUserInput = true;
                        hasSaveFile = false;
                        // Goes to every authorized player, which in singleplayer is everyone
                        // online.
                        sendScanPromptPacket(true);

                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: waiting for user input to start scan in world: {}", level.dimension().location());
                    }
                } else if (isScanning() || (!chunkScanQueue.isEmpty() && totalChunksToScan > 0)) {
                    try {
                        ScanProgressPacket packet = new ScanProgressPacket(
                            totalChunksToScan,
                            chunksScanned,
                            scanningComplete,
                            lampsFound,
                            dripstonesFound,
                            glassBlocksFound
                        );
                        PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                        ExplosionOverhaul.LOGGER.debug("Sent scan progress to rejoining OP player: {}/{} chunks", chunksScanned, totalChunksToScan);
                    } catch (Exception e) {
                        ExplosionOverhaul.LOGGER.warn("Failed to send scan progress to rejoining OP player: {}", e.getMessage());
                    }
                }
            } else {
                if (!serverScanDecisionMade && !userDeclinedScan) {
                    if (!serverScanPromptShown) {
                        serverScanPromptShown = true;
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: first OP joined server, waiting for scan decision from: {}", player.getName().getString());
                    } else {
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: additional OP joined server, showing pending decision to: {}", player.getName().getString());
                    }

                    pendingScanLevel = level;

                    if (saveFileExists) {
                        waitingForLoadDecision = true;
                        hasSaveFile = true;

                        try {
                            ScanLoadPromptPacket packet = new ScanLoadPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing load prompt for existing save file to OP: {}", player.getName().getString());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send load prompt: {}", e.getMessage());
                        }
                    } else {
                        waitingForUserInput = true;
                        hasSaveFile = false;

                        try {
                            ScanPromptPacket packet = new ScanPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing scan prompt to OP: {}", player.getName().getString());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt: {}", e.getMessage());
                        }
                    }
                } else if (totalChunksToScan > 0 && !scanningComplete) {
                    try {
                        ScanProgressPacket packet = new ScanProgressPacket(
                            totalChunksToScan,
                            chunksScanned,
                            scanningComplete,
                            lampsFound,
                            dripstonesFound,
                            glassBlocksFound
                        );
                        PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
                        ExplosionOverhaul.LOGGER.debug("Sent scan progress to joining OP player: {}/{} chunks", chunksScanned, totalChunksToScan);
                    } catch (Exception e) {
                        ExplosionOverhaul.LOGGER.warn("Failed to send scan progress to joining OP player: {}", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Drains up to getChunksToScanPerTick tasks on the server thread each tick. A task for a
     * dimension that is not loaded is dropped but still counts toward the per-tick limit. A
     * failing chunk is logged and its pending key stays set, so onChunkLoad will not queue it
     * again until it unloads.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {

        if (isChunkScanningDisabled()) {
            return;
        }

        if (userDeclinedScan) {
            return;
        }

        if (!isSingleplayer && !serverScanDecisionMade) {
            return;
        }

        int chunksToScan = getChunksToScanPerTick();
        for (int processed = 0; processed < chunksToScan; processed++) {
            ScanTask task = chunkScanQueue.poll();
            if (task == null) break;
            MinecraftServer server = event.getServer();
            ServerLevel level = server.getLevel(task.dim());
            // getLevel returns null for a dimension that is not loaded.
            if (level == null) continue;
            try {
                scanChunk(level, task.chunkPos());
                long ck = chunkKey(task.chunkPos());
                Set<Long> pending = getOrCreatePendingSet(level);
                pending.remove(ck);
            } catch (Exception ex) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: error scanning chunk {} {}: {}", task.chunkPos().x, task.chunkPos().z, ex.toString());
            }
        }
    }

    /**
     * Records the server and clears abortCurrentScan before any early return. Both branches set
     * INITIAL_SCAN_ENQUEUED, so from here on scanning starts only through the prompts or the force
     * methods. In singleplayer, userDeclinedScan carries over from an earlier decline; in
     * multiplayer it is cleared.
     */
    @SubscribeEvent
    public static void onServerStarted(net.neoforged.neoforge.event.server.ServerStartedEvent event) {
        currentServer = event.getServer();
        abortCurrentScan = false;
        if (!ENABLED) return;

        if (isChunkScanningDisabled()) {
            return;
        }

        if (INITIAL_SCAN_ENQUEUED) {
            return;
        }

        MinecraftServer server = event.getServer();
        isSingleplayer = server.isSingleplayer();
        if (!isSingleplayer) {
            userDeclinedScan = false;
        }
        serverScanPromptShown = false;
        serverScanDecisionMade = false;

        if (isSingleplayer) {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: singleplayer detected, will scan on world entry");
            INITIAL_SCAN_ENQUEUED = true;
        } else {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: multiplayer server detected, will wait for user decision before scanning");
            INITIAL_SCAN_ENQUEUED = true;
        }
    }

    /**
     * Starts the region-file scan of every dimension. The tasks and the chunk total are prepared
     * on the calling thread, which reads every region header. scanner.run then executes on
     * CompletableFuture's default async executor while its own worker threads do the work. On
     * success the final counts are copied in, scanningComplete is set, and the progress packet and
     * the save are handed back to the server thread. An abort skips all of that, so
     * scanningComplete stays false.
     */
    private static void scanExistingChunksOnServer(MinecraftServer server) {
        try {
            chunksScanned = 0;
            scanningComplete = false;
            lampsFound = 0;
            dripstonesFound = 0;
            glassBlocksFound = 0;
            chunkScanQueue.clear();
            pendingChunkKeys.clear();
            HyperScanner scanner = new HyperScanner(server);
            int totalChunks = scanner.prepareTasks();
            totalChunksToScan = totalChunks;
            // Setting this stops onChunkLoad from queuing tick tasks alongside the background
            // scan, and it keeps index entries through chunk unloads.
            INITIAL_SCAN_ENQUEUED = true;
            sendProgressUpdate();
            CompletableFuture.runAsync(() -> {
                try {
                    scanner.run();
                    if (abortCurrentScan) {
                        return;
                    }
                    chunksScanned = scanner.getProcessedChunks();
                    lampsFound = scanner.getLampsFound();
                    dripstonesFound = scanner.getDripstonesFound();
                    glassBlocksFound = scanner.getGlassFound();
                    scanningComplete = true;
                    server.execute(() -> {
                        sendProgressUpdate();
                        saveIndexDataAfterScan(server);
                        ExplosionOverhaul.LOGGER.info("HyperScanner: background scan complete. Found {} lamps, {} dripstones, {} glass.", lampsFound, dripstonesFound, glassBlocksFound);
                    });
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.error("HyperScanner: background scan failed", e);
                }
            });
        } catch (Exception ex) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to start scan: {}", ex.toString());
        }
    }

    /**
     * Signals the workers to stop and saves a complete index. It then resets every prompt flag and
     * counter and tells all clients the scan is done with zero counts, so their progress display
     * clears. The save must run before scanningComplete is reset, because saveIndexData deletes
     * the file when that flag is false.
     */
    @SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        if (!ENABLED) return;

        abortCurrentScan = true;

        if (!indexByDimension.isEmpty() && scanningComplete) {
            try {
                saveIndexData(event.getServer());
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: saved data before server shutdown");
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to save data on server stop: {}", e.getMessage());
            }
        }

        userDeclinedScan = false;
        serverScanPromptShown = false;
        serverScanDecisionMade = false;
        waitingForUserInput = false;
        waitingForLoadDecision = false;
        pendingScanLevel = null;
        isRescanMode = false;
        rescanRequestingPlayer = null;
        hasSaveFile = false;
        currentWorldId = null;
        INITIAL_SCAN_ENQUEUED = false;


        try {
            // PacketHandler.all reaches every connected client. A send failure is ignored, since
            // the server has already stopped.
            ScanProgressPacket packet = new ScanProgressPacket(0, 0, true, 0, 0, 0);
            PacketHandler.INSTANCE.send(PacketHandler.all(), packet);
        } catch (Exception e) {}

        currentServer = null;
        scanningComplete = false;
        totalChunksToScan = 0;
        chunksScanned = 0;

        ExplosionOverhaul.LOGGER.info("BlockIndexManager: reset scan state and aborted background tasks on server stop");
    }

    /**
     * In singleplayer, any logout aborts the background scan and saves and clears the index. On
     * any server type, the reset packet goes to the player who is leaving.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!ENABLED) return;

        if (isSingleplayer) {
            abortCurrentScan = true;
            waitingForUserInput = false;
            waitingForLoadDecision = false;
            pendingScanLevel = null;
            userDeclinedScan = false;
            hasSaveFile = false;
            totalChunksToScan = 0;
            chunksScanned = 0;

            clearAndSaveData();

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: saved and cleared scan data on singleplayer logout");
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            try {
                ScanProgressPacket packet = new ScanProgressPacket(0, 0, true, 0, 0, 0);
                PacketHandler.INSTANCE.send(PacketHandler.player(player), packet);
            } catch (Exception e) {}
        }
    }

    /**
     * Scans region files straight from disk on a fixed thread pool, one region per task, and
     * decodes each chunk's NBT and palette-encoded sections without loading the chunks into the
     * world. Finds go directly into indexByDimension, and the counters are LongAdders, so workers
     * can add to them without locking.
     */
    private static class HyperScanner {
        /**
         * Region files are divided into 4 KiB sectors. The header takes one sector, and chunk
         * offsets and lengths in it are given in sectors.
         */
        private static final int SECTOR_BYTES = 4096;
        private final MinecraftServer server;
        private final ConcurrentLinkedQueue<RegionTask> tasks = new ConcurrentLinkedQueue<>();
        private final AtomicInteger processedChunks = new AtomicInteger();
        private final java.util.concurrent.atomic.LongAdder lamps = new java.util.concurrent.atomic.LongAdder();
        private final java.util.concurrent.atomic.LongAdder drips = new java.util.concurrent.atomic.LongAdder();
        private final java.util.concurrent.atomic.LongAdder glass = new java.util.concurrent.atomic.LongAdder();
        private final int workerCount;

        HyperScanner(MinecraftServer server) {
            this.server = server;
            this.workerCount = resolveWorkerCount();
        }

        /**
         * Creates one task per region file that holds at least one chunk, and returns the sum of
         * their chunk counts, which becomes totalChunksToScan. A dimension without a region folder
         * is logged and skipped. A listing failure skips the rest of that dimension.
         */
        int prepareTasks() {
            int total = 0;
            for (ServerLevel level : server.getAllLevels()) {
                java.nio.file.Path regionPath = resolveRegionPath(level);
                if (regionPath == null || !Files.exists(regionPath)) {
                    ExplosionOverhaul.LOGGER.info("HyperScanner: region path not found for {}", level.dimension().location());
                    continue;
                }
                try (Stream<java.nio.file.Path> regionFiles = Files.list(regionPath)) {
                    for (java.nio.file.Path regionFile : regionFiles.filter(p -> p.toString().endsWith(".mca")).toList()) {
                        RegionInfo info = parseRegion(regionFile);
                        if (info == null || info.chunkCount <= 0) {
                            continue;
                        }
                        tasks.add(new RegionTask(level, regionFile, info.regionX, info.regionZ));
                        total += info.chunkCount;
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to enumerate region files in {}: {}", regionPath, e.getMessage());
                }
            }
            ExplosionOverhaul.LOGGER.info("HyperScanner: prepared {} region tasks, total chunks {}", tasks.size(), total);
            return total;
        }

        /**
         * Starts workerCount daemon threads that all pull from the shared task queue, then blocks
         * the caller until every worker finishes. Daemon threads do not keep the JVM alive. An
         * interrupt ends the wait and restores the interrupt flag, while the workers keep running.
         */
        void run() {
            if (tasks.isEmpty()) {
                ExplosionOverhaul.LOGGER.info("HyperScanner: no tasks to run");
                return;
            }
            ExecutorService pool = Executors.newFixedThreadPool(workerCount, r -> {
                Thread t = new Thread(r, "EO-HyperScanner");
                t.setDaemon(true);
                return t;
            });
            for (int i = 0; i < workerCount; i++) {
                pool.execute(this::workerLoop);
            }
            // shutdown lets the queued worker loops finish but accepts no new work. The loop then
            // waits in one-second steps until they end.
            pool.shutdown();
            try {
                while (!pool.isTerminated()) {
                    pool.awaitTermination(1, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }

        int getProcessedChunks() {
            return processedChunks.get();
        }

        /**
         * LongAdder.intValue returns the current sum narrowed to int.
         */
        int getLampsFound() {
            return (int) lamps.intValue();
        }

        int getDripstonesFound() {
            return (int) drips.intValue();
        }

        int getGlassFound() {
            return (int) glass.intValue();
        }

        /**
         * Each worker takes whole regions until the queue is empty or abortCurrentScan is set.
         * scanRegion repeats the abort check for every chunk.
         */
        private void workerLoop() {
            RegionTask task;
            while (!abortCurrentScan && (task = tasks.poll()) != null) {
                scanRegion(task);
            }
        }

        /**
         * Reads the header, skips entries with no offset or no sectors, and processes each chunk
         * in turn on the same file handle. A bad chunk is logged and the loop moves on, while a
         * file-level failure ends this region.
         */
        private void scanRegion(RegionTask task) {
            try (RandomAccessFile raf = new RandomAccessFile(task.file().toFile(), "r")) {
                byte[] header = new byte[SECTOR_BYTES];
                int read = raf.read(header);
                if (read < SECTOR_BYTES) {
                    return;
                }
                for (int i = 0; i < 1024; i++) {
                    if (abortCurrentScan) {
                        return;
                    }
                    int offsetIndex = i * 4;
                    int chunkOffset = ((header[offsetIndex] & 0xFF) << 16) |
                            ((header[offsetIndex + 1] & 0xFF) << 8) |
                            (header[offsetIndex + 2] & 0xFF);
                    int sectorCount = header[offsetIndex + 3] & 0xFF;
                    // A zero in either field means the chunk is not stored in this region.
                    if (chunkOffset == 0 || sectorCount == 0) {
                        continue;
                    }

                    int localX = i % 32;
                    int localZ = i / 32;
                    int chunkX = task.regionX() * 32 + localX;
                    int chunkZ = task.regionZ() * 32 + localZ;
                    try {
                        processChunk(raf, chunkOffset, sectorCount, new ChunkPos(chunkX, chunkZ), task.level());
                    } catch (Exception e) {
                        ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to process chunk {} {} in {}: {}",
                                chunkX, chunkZ, task.file().getFileName(), e.getMessage());
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to scan region {}: {}", task.file().getFileName(), e.getMessage());
            }
        }

        /**
         * Seeks to the offset times 4096 and reads the 4-byte length, which counts the compression
         * byte plus the data. Lengths that do not fit the allotted sectors are rejected. Example:
         * offset 2 with 1 sector means the chunk starts at byte 8192, and its length may be at
         * most 4096.
         */
        private void processChunk(RandomAccessFile raf, int chunkOffsetSectors, int sectorCount, ChunkPos chunkPos, ServerLevel level) throws IOException {
            long filePos = chunkOffsetSectors * (long) SECTOR_BYTES;
            raf.seek(filePos);
            int length = raf.readInt();
            if (length <= 0 || length > sectorCount * SECTOR_BYTES) {
                return;
            }
            int compressionType = raf.readUnsignedByte();
            // One less than length because the compression byte has already been read.
            byte[] data = new byte[length - 1];
            raf.readFully(data);

            // Compression type 2 is zlib, 1 is gzip; other types are skipped
            InputStream base = new ByteArrayInputStream(data);
            InputStream in;
            // The decompressing stream is lazy; NbtIo.read below pulls the bytes through it.
            if (compressionType == 2) {
                in = new InflaterInputStream(base);
            } else if (compressionType == 1) {
                in = new GZIPInputStream(base);
            } else {
                return;
            }

            CompoundTag root;
            CompoundTag levelTag;
            root = NbtIo.read(new DataInputStream(in));

            if (root == null) {
                return;
            }

            // Tag type 10 is a compound. The chunk data may sit under Level, under level or at the
            // root, and the checks try them in that order.
            if (root.contains("Level", 10)) {
                levelTag = root.getCompound("Level");
            } else if (root.contains("level", 10)) {
                levelTag = root.getCompound("level");
            } else {
                levelTag = root;
            }

            // getList with type 10 returns an empty list when sections is absent, so such a chunk
            // counts as processed with no finds.
            ListTag sections = levelTag.getList("sections", 10);
            Set<Long> found = new HashSet<>();
            for (int i = 0; i < sections.size(); i++) {
                CompoundTag section = sections.getCompound(i);
                processSection(section, chunkPos, level, found);
            }

            // put replaces any entry the chunk already had, and a chunk with no finds leaves the
            // index untouched.
            if (!found.isEmpty()) {
                ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
                dimIndex.put(chunkKey(chunkPos), found);
            }

            // After an abort, the chunk's finds are already stored, but the chunk is not counted
            // and no progress is sent.
            if (abortCurrentScan) return;

            int processed = processedChunks.incrementAndGet();

            maybeSendProgress(processed);
        }

        /**
         * Skips any section whose palette names nothing of interest, which avoids the cost of a
         * full decode. Tag type 9 is a list. A section that has block_states but no palette list
         * is decoded without this pre-check.
         */
        private void processSection(CompoundTag section, ChunkPos chunkPos, ServerLevel level, Set<Long> out) {
            if (!section.contains("block_states", 10)) return;
            CompoundTag blockStatesTag = section.getCompound("block_states");
            if (blockStatesTag.contains("palette", 9)) {
                ListTag palette = blockStatesTag.getList("palette", 10);
                boolean hasInterestingBlock = false;
                for (int i = 0; i < palette.size(); i++) {
                    String name = palette.getCompound(i).getString("Name");
                    // Any glass-named entry that is not blacklisted is enough to decode the
                    // section. The per-block test below decides which positions are kept.
                    if (name.equals("minecraft:redstone_lamp") ||
                            name.equals("minecraft:pointed_dripstone") ||
                            (name.contains("glass") && !isGlassProtected(name))) {
                        hasInterestingBlock = true;
                        break;
                    }
                }
                if (!hasInterestingBlock) {
                    return;
                }
            }
            try {
                // Decodes block_states with the codec the game uses for section states, with air
                // as the default. resultOrPartial keeps whatever decoded and discards the error
                // text, and any exception drops the whole section.
                com.mojang.serialization.DataResult<PalettedContainer<BlockState>> result =
                        PalettedContainer.codecRW(Block.BLOCK_STATE_REGISTRY, BlockState.CODEC, PalettedContainer.Strategy.SECTION_STATES, Blocks.AIR.defaultBlockState())
                                .parse(NbtOps.INSTANCE, blockStatesTag);

                result.resultOrPartial(err -> {}).ifPresent(container -> {
                    // Y is the section index, and multiplying by 16 gives its lowest block.
                    // Example: Y = -4 gives baseY -64. Sections whose base lies outside the build
                    // range are skipped, and each layer is checked against the range again.
                    int sectionY = section.getByte("Y");
                    int baseY = sectionY * 16;
                    if (baseY < level.getMinBuildHeight() || baseY >= level.getMaxBuildHeight()) {
                        return;
                    }

                    // Caches the kind of each BlockState by identity, since states are shared
                    // instances, so a section classifies each distinct state once instead of once
                    // per block. The codes are 0 for none, 1 for lamp, 2 for dripstone and 3 for
                    // glass.
                    Map<BlockState, Byte> stateTypeCache = new IdentityHashMap<>();
                    for (int y = 0; y < 16; y++) {
                        int worldY = baseY + y;
                        if (worldY < level.getMinBuildHeight() || worldY >= level.getMaxBuildHeight()) {
                            continue;
                        }
                        for (int z = 0; z < 16; z++) {
                            for (int x = 0; x < 16; x++) {
                                BlockState state = container.get(x, y, z);
                                Byte type = stateTypeCache.get(state);
                                if (type == null) {
                                    if (state.is(Blocks.REDSTONE_LAMP)) {
                                        type = 1;
                                    } else if (state.is(Blocks.POINTED_DRIPSTONE)) {
                                        type = 2;
                                    } else if (BlockIndexManager.isGlassBlock(state)) {
                                        type = 3;
                                    } else {
                                        type = 0;
                                    }
                                    stateTypeCache.put(state, type);
                                }
                                // Positions are computed only for blocks of interest.
                                if (type == 0) continue;

                                int worldX = chunkPos.getMinBlockX() + x;
                                int worldZ = chunkPos.getMinBlockZ() + z;
                                // Stored with the static asLong, the same packing as packPos, so
                                // getNearby and unregister find these entries.
                                out.add(BlockPos.asLong(worldX, worldY, worldZ));
                                if (type == 1) {
                                    lamps.increment();
                                } else if (type == 2) {
                                    drips.increment();
                                } else if (type == 3) {
                                    glass.increment();
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {}
        }

        /**
         * Sends progress every 50 processed chunks and again at the total. The counts are read
         * here on the worker thread, and the packet is built on the server thread. Example: with
         * 120 chunks, packets go out at 50, 100 and 120.
         */
        private void maybeSendProgress(int processed) {
            if (processed % 50 == 0 || processed == totalChunksToScan) {
                int l = (int) lamps.intValue();
                int d = (int) drips.intValue();
                int g = (int) glass.intValue();
                server.execute(() -> sendMultiThreadProgressUpdate(processed, l, d, g));
            }
        }

        /**
         * Returns null for names not of the form r.<x>.<z>.mca and for names with non-numeric
         * parts. Otherwise it returns the region coordinates plus the header's chunk count.
         */
        private RegionInfo parseRegion(java.nio.file.Path regionFile) {
            String fileName = regionFile.getFileName().toString();
            if (!fileName.startsWith("r.") || !fileName.endsWith(".mca")) {
                return null;
            }
            String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
            if (parts.length != 2) return null;
            int regionX;
            int regionZ;
            try {
                regionX = Integer.parseInt(parts[0]);
                regionZ = Integer.parseInt(parts[1]);
            } catch (NumberFormatException nfe) {
                return null;
            }
            int chunkCount = countChunksInRegion(regionFile);
            return new RegionInfo(regionX, regionZ, chunkCount);
        }

        /**
         * Counts header entries that have both a non-zero offset and a non-zero sector count, the
         * same test scanRegion uses to choose chunks to process. A short or unreadable header
         * gives zero.
         */
        private int countChunksInRegion(java.nio.file.Path regionFile) {
            int count = 0;
            try (RandomAccessFile raf = new RandomAccessFile(regionFile.toFile(), "r")) {
                byte[] header = new byte[SECTOR_BYTES];
                int read = raf.read(header);
                if (read < SECTOR_BYTES) {
                    return 0;
                }
                for (int i = 0; i < 1024; i++) {
                    int offset = i * 4;
                    int chunkOffset = ((header[offset] & 0xFF) << 16) |
                            ((header[offset + 1] & 0xFF) << 8) |
                            (header[offset + 2] & 0xFF);
                    int sectorCount = header[offset + 3] & 0xFF;
                    if (chunkOffset > 0 && sectorCount > 0) {
                        count++;
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to read region header {}: {}", regionFile.getFileName(), e.getMessage());
            }
            return count;
        }

        /**
         * A configured value of zero or less means one worker per available processor. Otherwise
         * the setting is capped at the processor count. Example: 16 configured on 8 processors
         * gives 8 workers.
         */
        private int resolveWorkerCount() {
            int configured = Config.COMMON.scan.maxScanThreads.get();
            int cores = Runtime.getRuntime().availableProcessors();
            if (configured <= 0) {
                return Math.max(1, cores);
            }
            return Math.max(1, Math.min(configured, cores));
        }
    }

    /**
     * One region file of one level, with the region coordinates parsed from its name.
     */
    private record RegionTask(ServerLevel level, java.nio.file.Path file, int regionX, int regionZ) {}
    private record RegionInfo(int regionX, int regionZ, int chunkCount) {}

    /**
     * Uses the same folder mapping as getAllExistingChunks, matched on the dimension path alone.
     * Returns null if building the path throws, and prepareTasks then skips that level.
     */
    private static java.nio.file.Path resolveRegionPath(ServerLevel lvl) {
        try {
            java.nio.file.Path worldPath = lvl.getServer().getWorldPath(LevelResource.ROOT);
            String dimPath = lvl.dimension().location().getPath();
            if ("overworld".equals(dimPath)) {
                return worldPath.resolve("region");
            } else if ("the_nether".equals(dimPath)) {
                return worldPath.resolve("DIM-1").resolve("region");
            } else if ("the_end".equals(dimPath)) {
                return worldPath.resolve("DIM1").resolve("region");
            } else {
                return worldPath.resolve("dimensions")
                        .resolve(lvl.dimension().location().getNamespace())
                        .resolve(lvl.dimension().location().getPath())
                        .resolve("region");
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to resolve region path: {}", e.getMessage());
            return null;
        }
    }
}
