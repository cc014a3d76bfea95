/*
 * Keeps, per dimension and per chunk, the packed positions of blocks classed as lamps, dripstone
 * or glass, and answers radius queries over them through getNearby. The index is filled by a full
 * scan of the chunks listed in each level's region files, which an OP player starts, declines or
 * replaces with a saved JSON copy through prompt packets. The scan runs either through
 * chunkScanQueue, drained a budgeted number of chunks per server tick, or through worker pools
 * that build per-thread maps and merge them when a dimension finishes. Block place and break
 * events keep entries current between scans. All state is static and shared by the server thread,
 * event handlers and background scan threads, and the prompt flags form a state machine whose
 * transitions are the public choice methods. Finished scans are written to JSON under
 * config/explosionoverhaul in the parent folder of the world path and read back on request.
 */
package com.eldedor.explosionoverhaul;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * BlockIndexManager
 * - stores positions of indexed blocks: lamps, dripstones, and glass blocks
 * - structure: Map<DimensionKey, Map<ChunkKey, Set<Long>>>
 *
 * Features:
 * - background scanning of existing chunks ("full" mode)
 * - per-tick processing budget based on CPU usage configuration
 */
@Mod.EventBusSubscriber
public class BlockIndexManager {

    /**
     * Categories a caller passes to register, unregister and getNearby. The index stores positions
     * only, so the type has an effect only in getNearby, which filters by the block currently at
     * each position.
     */
    public enum BlockType { LAMP, DRIPSTONE, GLASS }

    // indexByDimension[dimensionKey][chunkKey] = set of packed block positions (long)
    // Using ConcurrentHashMap for thread-safe multi-threaded scanning
    private static final Map<ResourceKey<Level>, ConcurrentHashMap<Long, Set<Long>>> indexByDimension = new ConcurrentHashMap<>();

    // queue of pending chunk scans (per-dimension)
    private static final ConcurrentLinkedQueue<ScanTask> chunkScanQueue = new ConcurrentLinkedQueue<>();

    // pending set per dimension to prevent duplicates
    private static final Map<ResourceKey<Level>, Set<Long>> pendingChunkKeys = new ConcurrentHashMap<>();

    /**
     * Master switch. Every event handler except onServerTick returns at once when it is false;
     * onServerTick is gated only by the config flag and the decision state.
     */
    public static volatile boolean ENABLED = true;

    // Full-scan mode flag
    private static final boolean SCAN_ONLY_ON_START = true;

    // guard to enqueue chunks only once per dimension load per session
    private static volatile boolean INITIAL_SCAN_ENQUEUED = false;
    
    // progress tracking
    private static volatile int totalChunksToScan = 0;
    /**
     * Progress counters. scanChunk increments chunksScanned once per chunk, while pool scans set
     * or add their totals only when a dimension's merge runs, so during a pool scan this value
     * stays put until a dimension finishes.
     */
    private static volatile int chunksScanned = 0;
    /**
     * Set true when chunksScanned reaches a positive totalChunksToScan in scanChunk, when the last
     * dimension of a pool scan merges, or when loadIndexData succeeds. It gates saving, stops
     * onChunkLoad from queuing chunks and keeps the join handler from prompting again.
     */
    private static volatile boolean scanningComplete = false;
    
    // scanning statistics
    private static volatile int lampsFound = 0;
    /**
     * Block tallies shown in progress packets. They are plain volatile ints that scanChunk adds to
     * and pool merges replace or add to; loadIndexData sets them to zero because the saved file
     * holds no counts.
     */
    private static volatile int dripstonesFound = 0; 
    private static volatile int glassBlocksFound = 0;
    /**
     * Dimension of the last single-world scan. Once set, onChunkLoad ignores chunks from any other
     * dimension until clearScanDataSilent sets it back to null.
     */
    private static volatile ResourceKey<Level> lastScannedDimension = null;
    
    // user confirmation system
    private static volatile boolean waitingForUserInput = false;
    /**
     * Level recorded when a prompt is shown. startManualScan, loadExistingData and startNewScan
     * act only while it is non-null, and it is cleared once a scan is started or data is loaded.
     * The scan paths use only its server, not its dimension.
     */
    private static volatile ServerLevel pendingScanLevel = null;
    private static volatile ResourceKey<Level> currentScannedWorld = null;
    /**
     * Set in onServerStarted from server.m_129792_(). It picks the singleplayer or multiplayer
     * branch of the join handler and lets onChunkLoad and onServerTick run without a server-wide
     * decision. Server stop does not reset it.
     */
    private static volatile boolean isSingleplayer = false;
    
    // server scan decision tracking
    private static volatile boolean serverScanPromptShown = false;
    /**
     * In multiplayer, onServerTick and onChunkLoad do nothing until this is true. startManualScan,
     * loadExistingData and cancelManualScan set it true; startNewScan, showRescanPrompt and the
     * session and reset handlers set it false.
     */
    private static volatile boolean serverScanDecisionMade = false;
    /**
     * Set by showRescanPrompt. On confirmation startManualScan wipes the index and deletes the
     * save file first, and only the requesting player is told to hide the prompt.
     */
    private static volatile boolean isRescanMode = false;
    
    // track which player should receive the rescan prompt
    private static volatile ServerPlayer rescanRequestingPlayer = null;
    
    // track if user declined scanning (to disable TPS impact)
    private static volatile boolean userDeclinedScan = false;
    
    // save/load state tracking
    private static volatile boolean waitingForLoadDecision = false;
    private static volatile boolean hasSaveFile = false;
    private static volatile String currentWorldId = null;
    
    // multi-threaded scanner instance
    private static volatile MultiThreadedScanner activeMultiThreadScanner = null;

    /**
     * Returns the chunk map for the level's dimension and creates an empty ConcurrentHashMap on
     * first use; computeIfAbsent makes concurrent first calls for one dimension share a single
     * map. Lookups such as getNearby, unregister and removeChunk call it too, so querying a
     * dimension with no data still adds an empty entry for it.
     */
    private static ConcurrentHashMap<Long, Set<Long>> getOrCreateDimIndex(ServerLevel level) {
        ResourceKey<Level> dim = level.m_46472_();
        return indexByDimension.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
    }

    /**
     * Per-dimension set of chunk keys that onChunkLoad has queued. It is backed by a
     * ConcurrentHashMap so the tick handler and event handlers can add and remove keys at the same
     * time.
     */
    private static Set<Long> getOrCreatePendingSet(ServerLevel level) {
        ResourceKey<Level> dim = level.m_46472_();
        return pendingChunkKeys.computeIfAbsent(dim, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
    }

    /**
     * Chunk x goes into the low 32 bits and chunk z into the high 32 bits. Masking each int with
     * 0xffffffffL stops a negative x from sign-extending over z. Example: x = -1, z = 2 gives
     * 0x00000002FFFFFFFF. Saved files store these keys as decimal strings, so a change to this
     * layout would make old files place blocks in the wrong chunks.
     */
    private static long chunkKey(ChunkPos cp) {
        return ((long) cp.f_45578_ & 0xffffffffL) | (((long) cp.f_45579_ & 0xffffffffL) << 32);
    }

    /**
     * Long form used in every index set. unpackPos must stay its inverse so getNearby can rebuild
     * positions, and saved files hold these longs directly.
     */
    private static long packPos(BlockPos pos) {
        return pos.m_121878_();
    }

    private static BlockPos unpackPos(long packed) {
        return BlockPos.m_122022_(packed);
    }

    // Getters for progress tracking
    public static int getTotalChunksToScan() {
        // Chunk count the current scan expects. It is set when chunks are collected and set to
        // zero by clears, cancellation and loading.
        return totalChunksToScan;
    }

    public static int getChunksScanned() {
        return chunksScanned;
    }

    public static float getScanProgress() {
        // With nothing sized to scan, progress reads as complete. Otherwise Math.min keeps the
        // ratio at most 1 even if chunksScanned passes the total: 250 of 1,000 gives 0.25, and
        // 1,050 of 1,000 gives 1.0.
        if (totalChunksToScan == 0) return 1.0f;
        return Math.min(1.0f, (float) chunksScanned / totalChunksToScan);
    }

    public static boolean isScanningComplete() {
        return scanningComplete;
    }

    // Getters for scanning statistics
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
     * Clear all scan data when switching worlds (without logging)
     */
    private static void clearScanDataSilent() {
        // Clear all block indices
        indexByDimension.clear();
        
        // Clear scan queues
        chunkScanQueue.clear();
        // Together with the two clears above, this empties every index, queued task and pending
        // key. A pool scan that is already running is not stopped and still merges its results
        // into the emptied index when it finishes.
        pendingChunkKeys.clear();
        
        // Reset scan progress
        totalChunksToScan = 0;
        // Progress and tallies return to zero and scanningComplete to false, so saveIndexData
        // deletes rather than writes a save file until a new scan completes or data is loaded.
        chunksScanned = 0;
        scanningComplete = false;
        currentScannedWorld = null;
        lastScannedDimension = null;
        
        // Reset statistics
        lampsFound = 0;
        dripstonesFound = 0;
        glassBlocksFound = 0;
        
        // don't clear scan decision state - user's choice persists until server stops
    }

    /**
     * Clear all scan data when switching worlds (with logging)
     */
    private static void clearScanData() {
        // Clearing comes first so the packet sent next carries zero totals and scanningComplete
        // false, which resets the progress shown on clients.
        clearScanDataSilent();

        // Send final progress update to clear client data
        sendProgressUpdate();

        ExplosionOverhaul.LOGGER.info("BlockIndexManager: cleared all scan data for world switch");
    }

    /**
     * Save current scan data and then clear it
     */
    private static void clearAndSaveData() {
        // Saving has to happen before clearScanData, which empties the index and resets
        // scanningComplete, the two values saveIndexData checks. An unfinished or empty index is
        // not saved here, and any earlier file is left as it is.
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
     * Start singleplayer scan immediately
     */
    private static void startSingleplayerScan(ServerLevel level) {
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: starting singleplayer scan for ALL dimensions");

        // Wipes current data before collecting chunks. The level only supplies its server, and the
        // scan covers every level of that server.
        clearScanDataSilent();

        // get server to scan all dimensions
        MinecraftServer server = level.m_7654_();
        scanExistingChunksOnServer(server);
    }

    /**
     * Start server-wide scan immediately (for multiplayer)
     */
    private static void startServerScan(MinecraftServer server) {
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: starting server-wide scan for all dimensions");

        // Same start as the singleplayer path: both end in scanExistingChunksOnServer, so the two
        // differ only in their log text.
        clearScanDataSilent();

        scanExistingChunksOnServer(server);
    }

    /**
     * Start scan for a single world only
     */
    private static void scanSingleWorld(ServerLevel level) {
        // Scans one level: progress and tallies are reset, the total comes from that level's
        // region files, and the work goes either to a worker pool or to the tick queue. Unlike the
        // server-wide path it does not clear the index, so entries for other dimensions stay in
        // place. Failures while setting up the scan are logged and nothing is queued.
        try {
            chunksScanned = 0;
            scanningComplete = false;
            // Recording the dimension makes onChunkLoad skip chunks from other dimensions while
            // this scan runs.
            lastScannedDimension = level.m_46472_();
            
            // reset block counters
            lampsFound = 0;
            dripstonesFound = 0;
            glassBlocksFound = 0;
            
            String dimensionName = level.m_46472_().m_135782_().toString();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning existing chunks in world: {}", dimensionName);
            
            // scan existing chunks on disk
            Set<ChunkPos> existingChunks = getAllExistingChunks(level);
            totalChunksToScan = existingChunks.size();
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: found {} chunks to scan", totalChunksToScan);
            
            // check if multi-threading should be used
            int maxThreads = Config.COMMON.scan.maxScanThreads.get();
            // A maxThreads of 0 means one thread per core in MultiThreadedScanner, so only an
            // explicit 1 forces the queue, and 100 chunks or fewer also stay on the queue.
            // Example: a setting of 0 with 5,000 chunks takes the pool path; a setting of 4 with
            // 80 chunks takes the queue.
            boolean useMultiThreading = maxThreads != 1 && existingChunks.size() > 100;
            
            if (useMultiThreading) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: using multi-threaded scanning");
                scanWithMultiThreading(level, existingChunks);
            } else {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: using single-threaded scanning");
                scanWithSingleThread(level, existingChunks);
            }
        } catch (Exception ex) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to start scan: {}", ex.toString());
        }
    }

    /**
     * Start multi-threaded scanning
     */
    private static void scanWithMultiThreading(ServerLevel level, Set<ChunkPos> existingChunks) {
        // The pool scan runs on a common-pool thread without being waited for, so this method
        // returns at once while MultiThreadedScanner.startScan blocks that background thread until
        // its merge is done.
        try {
            // create and start multi-threaded scanner in background
            MultiThreadedScanner scanner = new MultiThreadedScanner(level, existingChunks);
            // Keeps the running scanner reachable; startScan clears this field in its finally
            // block when the scan ends.
            activeMultiThreadScanner = scanner;
            
            // start scanning in background (don't block main thread)
            CompletableFuture.runAsync(() -> {
                try {
                    scanner.startScan();
                } catch (Exception asyncEx) {
                    ExplosionOverhaul.LOGGER.error("BlockIndexManager: async multi-threaded scan failed", asyncEx);
                    // fallback to single-threaded scanning
                    scanWithSingleThread(level, existingChunks);
                }
            }).exceptionally(throwable -> {
                // exceptionally sees only throwables the inner catch lets through, such as an
                // Error or an exception thrown by the fallback itself.
                ExplosionOverhaul.LOGGER.error("BlockIndexManager: multi-threaded scan failed completely, falling back to single-threaded", throwable);
                // fallback to single-threaded scanning
                scanWithSingleThread(level, existingChunks);
                return null;
            });
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: started async multi-threaded scan for {} chunks", existingChunks.size());
        } catch (Exception e) {
            // Covers failures while building the scanner or scheduling the task; the tick queue
            // then handles every chunk on the server thread.
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: failed to start multi-threaded scan, falling back to single-threaded", e);
            scanWithSingleThread(level, existingChunks);
        }
    }

    /**
     * Start single-threaded scanning (fallback)
     */
    private static void scanWithSingleThread(ServerLevel level, Set<ChunkPos> existingChunks) {
        // One task per chunk; the scanning happens later in onServerTick within the per-tick
        // budget. These tasks skip pendingChunkKeys, so the duplicate check in onChunkLoad does
        // not see them.
        for (ChunkPos cp : existingChunks) {
            chunkScanQueue.add(new ScanTask(level.m_46472_(), cp));
        }
        // Sends the totals right away so OP clients show the new scan with its starting counts.
        sendProgressUpdate();
    }

    /**
     * Get all existing chunks in the world
     * by reading the region files in the dimension's storage folder
     */
    private static Set<ChunkPos> getAllExistingChunks(ServerLevel level) {
        // Finds the chunks saved for a level by reading the location table at the start of each
        // region file in the level's region folder. A read failure on one file counts all 1024
        // slots of that region as present, and a badly named file is skipped. A failure outside
        // the per-file work switches to a second pass that counts every slot of every region file.
        // A missing region folder yields an empty set, so that level adds nothing to the scan.
        Set<ChunkPos> existingChunks = new HashSet<>();
        
        try {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning for all existing chunks...");
            
            // method 1: try to scan world storage folder
            MinecraftServer server = level.m_7654_();
            // The string from m_135815_() picks one of the three fixed folders below; any other
            // value maps to dimensions/<m_135827_()>/<m_135815_()>/region under worldPath.
            String dimPath = level.m_46472_().m_135782_().m_135815_();
            Path worldPath = server.m_129843_(LevelResource.f_78182_);
            Path regionPath;
            
            if ("overworld".equals(dimPath)) {
                regionPath = worldPath.resolve("region");
            } else if ("the_nether".equals(dimPath)) {
                regionPath = worldPath.resolve("DIM-1").resolve("region");
            } else if ("the_end".equals(dimPath)) {
                regionPath = worldPath.resolve("DIM1").resolve("region");
            } else {
                regionPath = worldPath.resolve("dimensions").resolve(level.m_46472_().m_135782_().m_135827_())
                    .resolve(level.m_46472_().m_135782_().m_135815_()).resolve("region");
            }
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning region files in: {}", regionPath);
            
            if (Files.exists(regionPath)) {
                try (Stream<Path> regionFiles = Files.list(regionPath)) {
                    List<Path> mcaFiles = regionFiles
                        .filter(path -> path.toString().endsWith(".mca"))
                        .collect(Collectors.toList());
                    
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: found {} .mca files in region directory", mcaFiles.size());
                    
                    mcaFiles.forEach(regionFile -> {
                        try {
                            String fileName = regionFile.getFileName().toString();
                            // Format: r.x.z.mca
                            if (fileName.startsWith("r.") && fileName.endsWith(".mca")) {
                                // Strips r. and .mca and splits the rest on dots: r.-1.2.mca
                                // yields -1 and 2, so regionX = -1 and regionZ = 2. Names with
                                // another part count are skipped, and non-numeric parts throw
                                // NumberFormatException, which the per-file catch below logs.
                                String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
                                if (parts.length == 2) {
                                    int regionX = Integer.parseInt(parts[0]);
                                    int regionZ = Integer.parseInt(parts[1]);
                                    
                                    // Try to read actual chunk information from .mca file
                                    int chunksInThisRegion = 0;
                                    try {
                                        // Read the region file (the first 4KB is the chunk location table)
                                        byte[] header = Files.readAllBytes(regionFile);
                                        // Only the first 4096 bytes are used, though the whole
                                        // file is read. A file shorter than that adds no chunks
                                        // and raises no error, so it counts as an empty region.
                                        if (header.length >= 4096) {
                                            // Parse chunk table (first 4KB contains 1024 chunk entries)
                                            for (int i = 0; i < 1024; i++) {
                                                // Each table entry is four bytes: three big-endian
                                                // bytes of sector offset and one byte of sector
                                                // count, which is not read here. Example: bytes 00
                                                // 00 02 give offset 2, so that slot holds a chunk; a
                                                // zero offset marks a slot with no saved chunk.
                                                int offset = i * 4;
                                                if (offset + 3 < header.length) {
                                                    // Read 3 bytes for chunk offset (big-endian)
                                                    int chunkOffset = ((header[offset] & 0xFF) << 16) |
                                                                    ((header[offset + 1] & 0xFF) << 8) |
                                                                    (header[offset + 2] & 0xFF);
                                                    
                                                    // If chunk offset > 0, chunk exists
                                                    if (chunkOffset > 0) {
                                                        // Slots run x-first inside a 32 by 32 region, so
                                                        // slot i has local x = i % 32 and local z = i / 32.
                                                        // Example: in region (-1, 2), slot 33 gives local
                                                        // (1, 1) and chunk (-32 + 1, 64 + 1) = (-31, 65).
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
                                        }
                                    } catch (Exception readEx) {
                                        // When a file can't be read, all 1024 slots of its region
                                        // enter the set, so slots that have no saved chunk are
                                        // scanned as well.
                                        ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to read region file {}: {}", fileName, readEx.getMessage());
                                        // Fallback: add all 1024 chunks if we can't read the file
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
                                    
                                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: region {},{} - found {} existing chunks (read from .mca header)", 
                                        regionX, regionZ, chunksInThisRegion);
                                }
                            }
                        } catch (Exception parseEx) {
                            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to parse region file {}: {}", 
                                regionFile.getFileName(), parseEx.getMessage());
                        }
                    });
                }
                
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanned region files and found {} existing chunks", existingChunks.size());
            } else {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: region directory not found: {}", regionPath);
            }
            
        } catch (Exception e) {
            // Reached only when something outside the per-file handler fails, such as listing the
            // folder. Chunks already added stay in existingChunks, and the second pass adds to
            // them.
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: failed to scan world storage: {}", e.getMessage());
            
            // fallback: method 2 - assume every region file is fully populated
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: using fallback - estimate chunks from .mca files");

            try {
                // Works out the same region folder again, then treats every .mca file as fully
                // populated, 32 × 32 = 1024 positions each. There is no per-file catch in this
                // pass, so one malformed name ends the whole pass and is logged by the catch
                // below.
                String dimPath = level.m_46472_().m_135782_().m_135815_();
                MinecraftServer server = level.m_7654_();
                Path worldPath = server.m_129843_(LevelResource.f_78182_);
                Path regionPath;
                
                if ("overworld".equals(dimPath)) {
                    regionPath = worldPath.resolve("region");
                } else if ("the_nether".equals(dimPath)) {
                    regionPath = worldPath.resolve("DIM-1").resolve("region");
                } else if ("the_end".equals(dimPath)) {
                    regionPath = worldPath.resolve("DIM1").resolve("region");
                } else {
                    regionPath = worldPath.resolve("dimensions").resolve(level.m_46472_().m_135782_().m_135827_())
                        .resolve(level.m_46472_().m_135782_().m_135815_()).resolve("region");
                }
                
                if (Files.exists(regionPath)) {
                    try (Stream<Path> regionFiles = Files.list(regionPath)) {
                        regionFiles
                            .filter(path -> path.toString().endsWith(".mca"))
                            .forEach(regionFile -> {
                                String fileName = regionFile.getFileName().toString();
                                // Format: r.x.z.mca
                                if (fileName.startsWith("r.") && fileName.endsWith(".mca")) {
                                    String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
                                    if (parts.length == 2) {
                                        int regionX = Integer.parseInt(parts[0]);
                                        int regionZ = Integer.parseInt(parts[1]);
                                        
                                        // Each region file can contain up to 32x32 chunks = 1024 chunks
                                        for (int cx = 0; cx < 32; cx++) {
                                            for (int cz = 0; cz < 32; cz++) {
                                                int chunkX = regionX * 32 + cx;
                                                int chunkZ = regionZ * 32 + cz;
                                                
                                                ChunkPos cp = new ChunkPos(chunkX, chunkZ);
                                                existingChunks.add(cp);
                                            }
                                        }
                                        
                                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: fallback added ~1024 chunks from region {},{}", regionX, regionZ);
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
        
        // The set may be empty; callers then count zero chunks for this level.
        return existingChunks;
    }

    /**
     * Automatically save scan data after scan completion
     */
    private static void saveIndexDataAfterScan(MinecraftServer server) {
        // saveIndexData logs its own failures inside its try block, so this catch sees only
        // exceptions raised outside it.
        try {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Starting auto-save after scan completion...");
            saveIndexData(server);
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to auto-save scan data: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Send scan progress update to OP players
     */
    private static void sendProgressUpdate() {
        // Builds one packet from the shared counters and sends it to each online player passing
        // m_20310_(2); with no running server nothing is sent. Any exception is logged and
        // swallowed so the scanning code that calls this keeps going.
        try {
            ExplosionOverhaul.LOGGER.debug("sendProgressUpdate: {}/{} chunks, complete={}, L:{} D:{} G:{}", 
                chunksScanned, totalChunksToScan, scanningComplete, lampsFound, dripstonesFound, glassBlocksFound);
            
            if (scanningComplete) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: sending final progress update to OP players - {}/{} chunks, lamps={}, dripstones={}, glass={}", 
                    chunksScanned, totalChunksToScan, lampsFound, dripstonesFound, glassBlocksFound);
            }
            
            ScanProgressPacket packet = new ScanProgressPacket(totalChunksToScan, chunksScanned, scanningComplete, 
                lampsFound, dripstonesFound, glassBlocksFound);
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    // Only send to OP players
                    if (player.m_20310_(2)) {
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan progress update: {}", e.getMessage());
        }
    }

    /**
     * Send progress update during multi-threaded scanning
     */
    private static void sendMultiThreadProgressUpdate(int currentProcessed, int currentLamps, int currentDripstones, int currentGlass) {
        // Same delivery as sendProgressUpdate, but the processed count and tallies come from a
        // worker's snapshot and complete is always false, so only the merge step's later update
        // can mark completion on clients.
        try {
            // Use the actual current counters, not the global totals
            ScanProgressPacket packet = new ScanProgressPacket(totalChunksToScan, currentProcessed, false, 
                currentLamps, currentDripstones, currentGlass);
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (player.m_20310_(2)) {
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send multi-thread progress update: {}", e.getMessage());
        }
    }

    /**
     * Send scan prompt packet to an OP player
     */
    private static void sendScanPromptPacket(ServerPlayer player) {
        // Shows the scan prompt to a single player; a failure is logged and not retried.
        try {
            ScanPromptPacket packet = new ScanPromptPacket(true);
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
            ExplosionOverhaul.LOGGER.info("Sent scan prompt to OP player: {}", player.m_7755_().getString());
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt: {}", e.getMessage());
        }
    }

    /**
     * Start manual scan (when user clicks Start Scan)
     */
    public static void startManualScan() {
        // check if scanning is disabled in config
        if (isChunkScanningDisabled()) {
            // cancelManualScan acts only while waitingForUserInput is set, so in that case the
            // open prompt is closed and the scan recorded as declined.
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: manual scan cancelled - chunk scanning is disabled in config");
            cancelManualScan(); // reset state
            return;
        }
        
        // Acts only while a scan prompt is open and a level is recorded, so a repeated or stray
        // confirmation does nothing. The flags change first so that ticks and chunk loads may
        // proceed once the scan is queued.
        if (waitingForUserInput && pendingScanLevel != null) {
            waitingForUserInput = false;
            serverScanDecisionMade = true;
            userDeclinedScan = false;
            
            if (isRescanMode) {
                // for rescan, clear existing data first
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: clearing data for rescan as user confirmed");
                clearScanDataSilent();
                
                // delete old save file
                try {
                    // Deleting the old file means a later join finds no save file and offers a
                    // fresh scan instead of loading the data this rescan replaces.
                    MinecraftServer server = pendingScanLevel.m_7654_();
                    Path saveFile = getSaveFilePath(server);
                    if (Files.exists(saveFile)) {
                        Files.delete(saveFile);
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: deleted old save file for rescan");
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to delete old save file: {}", e.getMessage());
                }
            }
            
            // start appropriate scan based on game type
            if (isSingleplayer || isRescanMode) {
                // singleplayer or rescan
                startSingleplayerScan(pendingScanLevel);
            } else {
                // multiplayer: scan entire server
                startServerScan(pendingScanLevel.m_7654_());
            }
            
            // store player before clearing reference
            ServerPlayer requestingPlayer = rescanRequestingPlayer;
            
            // The requesting player was copied to a local above because these fields are cleared
            // before the hide packet is sent.
            pendingScanLevel = null;
            isRescanMode = false;
            rescanRequestingPlayer = null;
            
            // The hide packet goes to the player who asked for the rescan when that player passes
            // m_6084_(); otherwise it goes to every OP player, which also covers prompts that were
            // shown to several OPs on join.
            try {
                // Send packet to the specific player who initiated rescan
                if (requestingPlayer != null && requestingPlayer.m_6084_()) {
                    ScanPromptPacket packet = new ScanPromptPacket(false);
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> requestingPlayer), packet);
                } else {
                    // Fallback: hide from all OP players
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    if (server != null) {
                        for (ServerPlayer player : server.m_6846_().m_11314_()) {
                            if (player.m_20310_(2)) {
                                ScanPromptPacket packet = new ScanPromptPacket(false);
                                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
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
     * Load existing scan data (when user clicks Load Scan)
     */
    public static void loadExistingData() {
        // Handles the Load choice only while the load prompt is pending. On success the index
        // holds the file's contents, counters are zero with scanningComplete true, and every OP's
        // load prompt is hidden.
        if (waitingForLoadDecision && pendingScanLevel != null) {
            waitingForLoadDecision = false;
            serverScanDecisionMade = true;
            
            // try to load existing data
            MinecraftServer server = pendingScanLevel.m_7654_();
            boolean loaded = loadIndexData(server);
            
            if (loaded) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Successfully loaded existing scan data");
                // send success message to player
                sendProgressUpdate();
                
                // hide prompts from all OPs
                try {
                    MinecraftServer currentServer = ServerLifecycleHooks.getCurrentServer();
                    if (currentServer != null) {
                        for (ServerPlayer serverPlayer : currentServer.m_6846_().m_11314_()) {
                            if (serverPlayer.m_20310_(2)) {
                                ScanLoadPromptPacket packet = new ScanLoadPromptPacket(false);
                                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> serverPlayer), packet);
                                ExplosionOverhaul.LOGGER.debug("Hidden load prompt for OP: {}", serverPlayer.m_7755_().getString());
                            }
                        }
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to hide load prompt: {}", e.getMessage());
                }
                
                pendingScanLevel = null;
            } else {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Failed to load existing data, falling back to new scan");
                // fallback to starting a new scan (it needs the pending load decision and level)
                waitingForLoadDecision = true;
                startNewScan();
            }
        }
    }

    /**
     * Start new scan (when user clicks Start New Scan during load prompt)
     */
    public static void startNewScan() {
        // Switches the open prompts from load to scan: each OP player gets a hide packet for the
        // load prompt and a show packet for the scan prompt, and the state moves to waiting for
        // startManualScan or cancelManualScan. No scanning starts here.
        if (waitingForLoadDecision && pendingScanLevel != null) {
            waitingForLoadDecision = false;
            serverScanDecisionMade = true;
            userDeclinedScan = false; // reset since user is now choosing to scan
            
            // hide the load prompt
            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    for (ServerPlayer serverPlayer : server.m_6846_().m_11314_()) {
                        if (serverPlayer.m_20310_(2)) {
                            ScanLoadPromptPacket hideLoadPacket = new ScanLoadPromptPacket(false);
                            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> serverPlayer), hideLoadPacket);
                            
                            // show scan prompt
                            ScanPromptPacket showScanPacket = new ScanPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> serverPlayer), showScanPacket);
                            
                            ExplosionOverhaul.LOGGER.debug("Switched prompts for OP: {}", serverPlayer.m_7755_().getString());
                        }
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to switch prompts: {}", e.getMessage());
            }
            
            // wait for the scan decision
            waitingForUserInput = true;
            serverScanDecisionMade = false; // we're back to waiting for scan decision
        }
    }

    /**
     * Cancel manual scan (when user clicks Not Now)
     */
    public static void cancelManualScan() {
        // Handles Not Now only while a scan prompt is open. userDeclinedScan then keeps
        // onChunkLoad and onServerTick idle until a later prompt choice, logout, resetScanState or
        // server stop sets it back.
        if (waitingForUserInput) {
            waitingForUserInput = false;
            serverScanDecisionMade = true;
            userDeclinedScan = true; // mark user declined scanning
            pendingScanLevel = null;
            
            // store player before clearing reference
            ServerPlayer requestingPlayer = rescanRequestingPlayer;
            
            isRescanMode = false;
            rescanRequestingPlayer = null;
            
            // clear scan data when user declines
            chunkScanQueue.clear();
            // The queue and progress are cleared but the index is kept, so blocks indexed earlier
            // or registered by events stay queryable.
            totalChunksToScan = 0;
            chunksScanned = 0;
            scanningComplete = false;
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: manual scan cancelled by user - cleared scan queue");
            
            try {
                // Send packet to the specific player who initiated rescan
                if (requestingPlayer != null && requestingPlayer.m_6084_()) {
                    ScanPromptPacket packet = new ScanPromptPacket(false);
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> requestingPlayer), packet);
                } else {
                    // Fallback: hide from all OP players
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    if (server != null) {
                        for (ServerPlayer player : server.m_6846_().m_11314_()) {
                            if (player.m_20310_(2)) {
                                ScanPromptPacket packet = new ScanPromptPacket(false);
                                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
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
     * Reset scan state to allow re-detection (used by command)
     */
    public static void resetScanState() {
        // Returns the prompt state machine to its starting point so the next OP join prompts
        // again, then saves a finished index and clears all data. scanningComplete is left for
        // clearAndSaveData to read before it is reset.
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
     * Force server scan immediately (for command use)
     * This ignores singleplayer detection and always scans entire server
     */
    public static void forceServerScan(MinecraftServer server) {
        // The reset runs first so its save and clear finish before the new scan wipes and refills
        // the index.
        resetScanState();
        startServerScan(server);
    }

    /**
     * Force singleplayer scan immediately (for command use)
     * This ignores multiplayer detection
     */
    public static void forceSingleplayerScan(ServerLevel level) {
        // Same order as forceServerScan; both routes end up scanning every level of the server.
        resetScanState();
        startSingleplayerScan(level);
    }

    /**
     * Show scan prompt for rescan
     */
    public static void showRescanPrompt(ServerPlayer player) {
        // Opens a rescan prompt for one player only. pendingScanLevel becomes the level from
        // player.m_284548_(), and the decision is marked pending again, which in multiplayer
        // pauses onServerTick and onChunkLoad until the player answers.
        isRescanMode = true;
        waitingForUserInput = true;
        pendingScanLevel = player.m_284548_();
        rescanRequestingPlayer = player; // store the player who requested rescan
        serverScanPromptShown = true;
        
        // scan decision is pending again
        serverScanDecisionMade = false;
        
        try {
            ScanPromptPacket packet = new ScanPromptPacket(true);
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing rescan prompt to player: {}", player.m_7755_().getString());
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send rescan prompt: {}", e.getMessage());
        }
    }

    /**
     * Send scan prompt packet to all OP players
     */
    private static void sendScanPromptPacket(boolean show) {
        // Sends show or hide to every OP player online, building a fresh packet for each.
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (player.m_20310_(2)) {
                        ScanPromptPacket packet = new ScanPromptPacket(show);
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                        if (show) {
                            ExplosionOverhaul.LOGGER.debug("Sent scan prompt to OP: {}", player.m_7755_().getString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt packet: {}", e.getMessage());
        }
    }

    /**
     * Reinforced glass blacklist - these blocks should be treated like regular blocks
     */
    private static final Set<String> REINFORCED_GLASS_BLACKLIST = Set.of(
        // securitycraft reinforced stained glass (16 colors)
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

        // securitycraft reinforced glass panes (16 colors)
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

        // securitycraft non-colored reinforced glass
        "securitycraft:reinforced_glass",
        "securitycraft:reinforced_glass_pane",

        // other mod-specific reinforced blocks
        "create_tank_defenses:titanium_morning_reinforced_blast_glass",
        "mofus_better_end_:reinforced_glass",
        "crusty_chunks:reinforced_glass",
        "createnuclear:reinforced_glass",
        "mekanismgenerators:reactor_glass",
        "mekanism:structural_glass"
    );

    /**
     * Check if a block is a glass block.
     * excludes reinforced glass variants that should be treated like regular blocks.
     */
    private static boolean isGlassBlock(BlockState state) {
        // The registry key string is lowercased and checked against the blacklist first, then for
        // the substring glass, so minecraft:glass_pane counts as glass while a listed reinforced
        // name does not. If the lookup throws, only the two Blocks constants below are accepted.
        try {
            String blockName = ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString().toLowerCase();

            // exclude reinforced glass variants
            if (REINFORCED_GLASS_BLACKLIST.contains(blockName)) {
                return false;
            }

            // accepts any block with glass in its registry name
            return blockName.contains("glass");
        } catch (Exception e) {
            // fallback to vanilla glass blocks
            return state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_152498_);
        }
    }

    /**
     * Check if a block is a reinforced glass variant
     */
    public static boolean isReinforcedGlass(BlockState state) {
        // Same registry-name lookup as isGlassBlock, but a lookup failure returns false instead of
        // falling back to block constants.
        try {
            String blockName = ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString().toLowerCase();
            return REINFORCED_GLASS_BLACKLIST.contains(blockName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Generate unique world identifier
     */
    private static String generateWorldId(MinecraftServer server) {
        // Joins the world folder name and the name from m_129910_().m_5462_() with an underscore;
        // blank parts become world or Unknown. Characters other than letters, digits, underscore
        // and hyphen become underscores, then the result is lowercased: folder My World with name
        // Test-1! gives my_world_test-1_.
        try {
            Path worldPath = server.m_129843_(LevelResource.f_78182_);
            String worldName = server.m_129910_().m_5462_();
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
            ExplosionOverhaul.LOGGER.warn("Failed to generate world ID, using fallback: {}", e.getMessage());
            // The fallback embeds the current time, so each call yields a different ID and a file
            // saved under one ID is not found under another.
            String fallback = "unknown_world_" + System.currentTimeMillis();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Using fallback ID: '{}'", fallback);
            return fallback;
        }
    }

    /**
     * Get save file path for current world
     */
    private static Path getSaveFilePath(MinecraftServer server) {
        // Each call works out the ID again and makes sure the folder exists, so even hasSaveFile
        // creates config/explosionoverhaul in the parent folder of the world path. A failed
        // directory creation is only logged; the path is still returned and later file operations
        // report their own errors.
        String worldId = generateWorldId(server);
        
        // Use config/explosionoverhaul folder for scan data
        Path configDir = server.m_129843_(LevelResource.f_78182_)
            .getParent()
            .resolve("config")
            .resolve("explosionoverhaul");
        
        try {
            Files.createDirectories(configDir);
            ExplosionOverhaul.LOGGER.debug("BlockIndexManager: Using config directory: {}", configDir);
        } catch (IOException e) {
            ExplosionOverhaul.LOGGER.error("Failed to create config directory: {}", e.getMessage());
        }
        
        Path saveFile = configDir.resolve("block_index_" + worldId + ".json");
        ExplosionOverhaul.LOGGER.debug("BlockIndexManager: Save file path: {}", saveFile);
        return saveFile;
    }

    /**
     * Save scan data to JSON file
     */
    public static void saveIndexData(MinecraftServer server) {
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: Attempting to save data...");
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: IndexByDimension size: {}", indexByDimension.size());
        
        try {
            Path saveFile = getSaveFilePath(server);
            
            // IMPORTANT: Check scan completion BEFORE saving
            if (!scanningComplete) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Scan incomplete - deleting save file instead of saving corrupted data");
                // An unfinished scan removes any earlier file rather than leaving it, so after a
                // partial scan the next join finds no file and offers a new scan.
                if (Files.exists(saveFile)) {
                    Files.delete(saveFile);
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: Deleted incomplete save file: {}", saveFile);
                }
                return;
            }
            
            // Only save if we have data
            if (indexByDimension.isEmpty()) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: No data to save - index is empty!");
                return;
            }
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Saving to file: {}", saveFile);
            
            // Convert data to serializable format
            Map<String, Map<String, Set<Long>>> saveData = new HashMap<>();
            // Serialised shape: dimension location string, then chunk key as a decimal string,
            // then the set of packed positions. Chunks whose set is empty are left out, and so are
            // dimensions with no chunks left.
            int totalBlocks = 0;
            
            for (Map.Entry<ResourceKey<Level>, ConcurrentHashMap<Long, Set<Long>>> dimEntry : indexByDimension.entrySet()) {
                String dimKey = dimEntry.getKey().m_135782_().toString();
                Map<String, Set<Long>> chunkMap = new HashMap<>();
                
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Processing dimension: {}", dimKey);
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Chunks in dimension: {}", dimEntry.getValue().size());
                
                // Regular HashMap to ensure serialization - iterate through ConcurrentHashMap
                for (Map.Entry<Long, Set<Long>> chunkEntry : dimEntry.getValue().entrySet()) {
                    Set<Long> blocks = chunkEntry.getValue();
                    if (!blocks.isEmpty()) {
                        // The live concurrent set goes to Gson directly, and its iteration is
                        // weakly consistent, so positions added by events while serialising may or
                        // may not appear in the file.
                        chunkMap.put(chunkEntry.getKey().toString(), blocks);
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
            
            // Save to JSON
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(saveData);
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: JSON length: {}", json.length());
            
            // Additional safety check - don't save tiny/empty JSON
            if (json.length() < 20) {
                // An empty map serialises to {}, only two characters, so this check also catches a
                // map that ended up empty; nothing is written and an existing file is left
                // unchanged.
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: JSON too small ({} bytes) - skipping save to prevent corruption", json.length());
                return;
            }

            // Files.write with default options creates the file or truncates and overwrites it.
            Files.write(saveFile, json.getBytes());
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Successfully saved index data to {}", saveFile);
            
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: Failed to save index data: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Load scan data from JSON file
     */
    public static boolean loadIndexData(MinecraftServer server) {
        // Reads the JSON shape written by saveIndexData and rebuilds each chunk's entries as a
        // concurrent set. A missing file, a null or empty map, or a parse failure returns false
        // and leaves the index untouched. Once parsing succeeds the index is cleared first, and a
        // dimension whose name or chunk keys fail to parse is logged and skipped while the others
        // load.
        try {
            Path saveFile = getSaveFilePath(server);
            if (!Files.exists(saveFile)) {
                ExplosionOverhaul.LOGGER.debug("BlockIndexManager: No save file found at {}", saveFile);
                return false;
            }
            
            String json = new String(Files.readAllBytes(saveFile));
            Gson gson = new Gson();
            Type saveDataType = new TypeToken<Map<String, Map<String, Set<Long>>>>(){}.getType();
            Map<String, Map<String, Set<Long>>> saveData = gson.fromJson(json, saveDataType);
            
            if (saveData == null || saveData.isEmpty()) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Save file is empty or corrupted");
                return false;
            }
            
            // Clear current data
            indexByDimension.clear();
            
            // Load data
            for (Map.Entry<String, Map<String, Set<Long>>> dimEntry : saveData.entrySet()) {
                try {
                    // Rebuilds a ResourceKey<Level> from the stored location string; it has to
                    // equal the key from m_46472_() for getOrCreateDimIndex to find this data
                    // later.
                    ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(dimEntry.getKey()));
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
            
            // Mark scan as complete since we loaded existing data
            scanningComplete = true;
            // Zero totals with scanningComplete true make getScanProgress report 1.0 and stop
            // onChunkLoad and the join handler from starting another scan.
            totalChunksToScan = 0;
            chunksScanned = 0;
            
            // Reset statistics since we're loading pre-existing data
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
     * Check if save file exists for current world
     */
    public static boolean hasSaveFile(MinecraftServer server) {
        // A directory at the save path does not count. The call also creates the config folder
        // through getSaveFilePath.
        Path saveFile = getSaveFilePath(server);
        return Files.exists(saveFile) && Files.isRegularFile(saveFile);
    }

    /**
     * Per-tick queue budget: 500 chunks scaled by cpuUsagePercent with integer division and a
     * floor of 1. Example: 25 gives 500 × 25 / 100 = 125 chunks per tick, and 0 still gives 1.
     */
    private static int getChunksToScanPerTick() {
        // calculate chunks per tick based on CPU usage configuration
        int cpuPercent = Config.COMMON.scan.cpuUsagePercent.get();
        int baseChunks = 500; // base number of chunks per tick at 100% CPU
        return Math.max(1, (baseChunks * cpuPercent) / 100);
    }
    
    /**
     * Check if chunk scanning is disabled in config
     */
    private static boolean isChunkScanningDisabled() {
        return !Config.COMMON.scan.enableBlockIndexing.get();
    }
    
    /**
     * Check if currently in scanning mode
     */
    private static boolean isScanning() {
        // True only while the tick queue holds work for a sized, unfinished scan. Pool scans do
        // not fill the queue, so they do not make this true.
        return !chunkScanQueue.isEmpty() && totalChunksToScan > 0 && !scanningComplete;
    }

    /**
     * Check if currently in rescan mode
     */
    public static boolean isRescanMode() {
        return isRescanMode;
    }

    // API: register a newly placed block (call from place events if desired)
    public static void register(ServerLevel level, BlockPos pos, BlockType type) {
        // Adds the packed position to its chunk's set, creating the set on first use; adding a
        // position twice keeps one entry. The type is not stored, so later queries tell types
        // apart by reading the block.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        ChunkPos cp = new ChunkPos(pos);
        long ck = chunkKey(cp);
        
        // Add to set (ConcurrentHashMap provides thread-safety)
        dimIndex.computeIfAbsent(ck, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()))
              .add(packPos(pos));
    }

    // API: unregister a removed block
    public static void unregister(ServerLevel level, BlockPos pos, BlockType type) {
        // Removes the position from its chunk's set and drops the set once it is empty so empty
        // entries do not accumulate. A position that was never indexed changes nothing, and
        // matching is by position alone, whatever type is passed.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        ChunkPos cp = new ChunkPos(pos);
        long ck = chunkKey(cp);
        Set<Long> set = dimIndex.get(ck);
        if (set != null) {
            set.remove(packPos(pos));
            if (set.isEmpty()) dimIndex.remove(ck);
        }
    }

    // API: scan a whole chunk (enumeration is bounded to y range of the dimension)
    public static void scanChunk(ServerLevel level, ChunkPos cp) {
        // Scans every block of one chunk on the calling thread, keeping the positions already
        // indexed for that chunk and adding each lamp, dripstone and glass position found. It then
        // advances chunksScanned, and when that reaches a positive total it marks the scan
        // complete, saves, and schedules a final progress packet.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        long ck = chunkKey(cp);
        Set<Long> existing = dimIndex.get(ck); // blocks registered before this chunk was scanned

        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();
        level.m_6325_(cp.f_45578_, cp.f_45579_); // load the chunk so its blocks can be read

        Set<Long> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // Earlier positions are copied into a new set rather than added to the old one, so readers
        // of the map keep seeing the old set until the single put below replaces it. Copied
        // positions are not checked again; getNearby filters stale ones by reading the block.
        if (existing != null) set.addAll(existing);
        int chunkLamps = 0;
        int chunkDripstones = 0;
        int chunkGlass = 0;
        
        // Work per chunk is 16 × 16 × the level's height span; for a span of 384 rows that is
        // 98,304 state reads, all on the thread that called scanChunk.
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                    BlockPos pos = new BlockPos(baseX + lx, y, baseZ + lz);
                    if (!level.m_46749_(pos)) continue; // skip unloaded
                    BlockState state = level.m_8055_(pos);
                    // Checks run lamp, then dripstone, then glass, and continue skips the rest, so
                    // each position is counted under one category only.
                    if (state.m_60713_(Blocks.f_50261_)) {
                        set.add(packPos(pos));
                        chunkLamps++;
                        continue;
                    }
                    if (state.m_60713_(Blocks.f_152588_)) {
                        set.add(packPos(pos));
                        chunkDripstones++;
                        continue;
                    }
                    if (isGlassBlock(state)) {
                        set.add(packPos(pos));
                        chunkGlass++;
                    }
                }
            }
        }
        
        // Update global statistics
        lampsFound += chunkLamps;
        // Tallies grow with every call, including repeat scans of the same chunk, even though the
        // set keeps each position once.
        dripstonesFound += chunkDripstones;
        glassBlocksFound += chunkGlass;
        
        // A chunk with no matches and no earlier entries is not written, so the map holds only
        // chunks that contain indexed blocks; a chunk with earlier entries keeps them through the
        // copy.
        if (!set.isEmpty()) {
            dimIndex.put(ck, set);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Found {} blocks in chunk {} {}: {}", set.size(), cp.f_45578_, cp.f_45579_, 
                set.size() > 10 ? set.size() + " blocks" : set);
        }
        chunksScanned++;
        
        // Check if scanning is complete
        if (chunksScanned >= totalChunksToScan && totalChunksToScan > 0) {
            // The positive-total test keeps a chunk scanned outside any sized scan, while
            // totalChunksToScan is zero, from marking completion. The save below runs on this
            // thread before the final packet is scheduled on the server thread.
            scanningComplete = true;
            int totalBlocksFound = 0;
            // Sums every dimension's sets for the log line only.
            for (Map.Entry<ResourceKey<Level>, ConcurrentHashMap<Long, Set<Long>>> dimEntry : indexByDimension.entrySet()) {
                for (Map.Entry<Long, Set<Long>> chunkEntry : dimEntry.getValue().entrySet()) {
                    totalBlocksFound += chunkEntry.getValue().size();
                }
            }
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: chunk scanning completed! Scanned {}/{} chunks", chunksScanned, totalChunksToScan);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Found {} total blocks across {} dimensions", totalBlocksFound, indexByDimension.size());
            
            // Trigger auto-save after scan completion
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
            
            // Send completion packet (enqueued on the server thread)
            try {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server != null) {
                    // enqueue send on server thread instead of calling directly
                    server.execute(() -> sendProgressUpdate());
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to enqueue final progress update: {}", e.getMessage());
            }
        }
        
        // Send progress every 10 chunks and on completion
        if (chunksScanned % 10 == 0 || scanningComplete) {
            // Example: with 25 chunks, packets go out after chunks 10 and 20, and after 25 because
            // the scan is then complete; once complete, every later call sends one too.
            sendProgressUpdate();
        }
    }

    // API: remove chunk index (useful on unload)
    public static void removeChunk(ServerLevel level, ChunkPos cp) {
        // Drops the chunk's entries and its pending key, so onChunkLoad's duplicate check no
        // longer blocks it; positions indexed in that chunk are gone until it is scanned again.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        long ck = chunkKey(cp);
        dimIndex.remove(ck);
        // also clear pending entry
        Set<Long> pending = getOrCreatePendingSet(level);
        pending.remove(ck);
    }

    // API: get nearby indexed positions within radius of center (block coordinates)
    public static List<BlockPos> getNearby(ServerLevel level, BlockPos center, int radius, BlockType type) {
        // Visits every chunk overlapping the square of side 2 × radius + 1 around center, then
        // keeps positions within straight-line distance radius in all three axes whose current
        // block matches type. Example: center x = 20, radius 5 spans x 15 to 25, which is chunks 0
        // to 1; for x = -3, the shift gives chunk -1 because >> rounds toward negative infinity.
        List<BlockPos> result = new ArrayList<>();
        int minX = center.m_123341_() - radius;
        int maxX = center.m_123341_() + radius;
        int minZ = center.m_123343_() - radius;
        int maxZ = center.m_123343_() + radius;
        int minChunkX = minX >> 4;
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;

        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        // Distances are compared squared in long arithmetic, so no square root is taken and large
        // radii do not overflow int.
        long r2 = (long) radius * (long) radius;
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                long ck = chunkKey(new ChunkPos(cx, cz));
                Set<Long> set = dimIndex.get(ck);
                if (set == null || set.isEmpty()) continue;
                for (long packed : set) {
                    BlockPos pos = unpackPos(packed);
                    long dx = pos.m_123341_() - center.m_123341_();
                    long dy = pos.m_123342_() - center.m_123342_();
                    long dz = pos.m_123343_() - center.m_123343_();
                    if (dx * dx + dy * dy + dz * dz <= r2) {
                        // Reading the live block drops stale entries and separates the three types
                        // that share one set; the read happens on the caller's thread for every
                        // position inside the sphere.
                        BlockState state = level.m_8055_(pos);
                        if (type == BlockType.LAMP && state.m_60713_(Blocks.f_50261_)) result.add(pos);
                        if (type == BlockType.DRIPSTONE && state.m_60713_(Blocks.f_152588_)) result.add(pos);
                        if (type == BlockType.GLASS && isGlassBlock(state)) result.add(pos);
                    }
                }
            }
        }
        return result;
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Queues a newly loaded chunk only when indexing is on, the user has not declined, the
        // world is singleplayer or a decision exists, no initial scan was enqueued this session,
        // the chunk is in the last scanned dimension if one is set, and the scan is unfinished.
        if (!ENABLED) return;
        if (isChunkScanningDisabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        
        // don't scan if user declined
        if (userDeclinedScan) return;
        
        // don't scan if user hasn't decided on server scan and it's multiplayer
        if (!isSingleplayer && !serverScanDecisionMade) {
            return; // silently wait for user decision
        }
        
        // if initial scan was already enqueued, don't allow any new scanning
        if (INITIAL_SCAN_ENQUEUED) return;
        
        // check if we're loading a different dimension than the one being scanned
        ResourceKey<Level> chunkDimension = level.m_46472_();
        if (lastScannedDimension != null && !lastScannedDimension.equals(chunkDimension)) {
            return; // silently skip chunks from different dimensions
        }
        
        // if scanning is already complete, don't allow any scanning
        if (scanningComplete) return;
        
        // pending.add returns false when the key is already pending, so a chunk loaded several
        // times is queued once; onServerTick removes the key after scanning it.
        long ck = chunkKey(event.getChunk().m_7697_());
        Set<Long> pending = getOrCreatePendingSet(level);
        if (pending.add(ck)) {
            chunkScanQueue.add(new ScanTask(level.m_46472_(), event.getChunk().m_7697_()));
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!ENABLED) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (SCAN_ONLY_ON_START) return; // full-scan mode keeps the index and queued scans across unloads
        // remove index for the unloaded chunk to keep memory bounded
        removeChunk(level, event.getChunk().m_7697_());
        // also remove from pending queue if present
        // (ConcurrentLinkedQueue has no fast remove, iterating is acceptable here)
        chunkScanQueue.removeIf(t -> t.dim().equals(level.m_46472_()) && t.chunkPos().equals(event.getChunk().m_7697_()));
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Reads the block now at the position rather than taking it from the event, then registers
        // it under the first matching category; other blocks leave the index unchanged.
        if (!ENABLED) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_50261_)) {
            register(level, pos, BlockType.LAMP);
        } else if (state.m_60713_(Blocks.f_152588_)) {
            register(level, pos, BlockType.DRIPSTONE);
        } else if (isGlassBlock(state)) {
            register(level, pos, BlockType.GLASS);
        }
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // The broken block is not inspected, so all three types are unregistered; unregister
        // matches by position, so the first call removes any entry and the others find nothing.
        if (!ENABLED) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        unregister(level, pos, BlockType.LAMP);
        unregister(level, pos, BlockType.DRIPSTONE);
        unregister(level, pos, BlockType.GLASS);
    }

    @SubscribeEvent
    public static void onPlayerJoinServer(PlayerEvent.PlayerLoggedInEvent event) {
        // For a joining player passing m_20310_(2), chooses between showing the load prompt when a
        // save file exists, showing the scan prompt, or sending current progress when a scan is
        // running. The singleplayer branch also discards a queued scan that nobody decided on, and
        // the multiplayer branch shows the pending prompt to each OP who joins until someone
        // decides.
        if (!ENABLED) return;
        if (isChunkScanningDisabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        // Check if player has OP permissions
        if (player.m_20310_(2)) {
            ServerLevel level = player.m_284548_();
            MinecraftServer server = level.m_7654_();
            
            // Check if save file exists for this world
            boolean saveFileExists = hasSaveFile(server);
            
            if (isSingleplayer) {
                // singleplayer: prompt the player
                // reset the queue unless waiting for user input, waiting for load, or scanning is complete
                if (!waitingForUserInput && !waitingForLoadDecision && !scanningComplete) {
                    chunkScanQueue.clear();
                    totalChunksToScan = 0;
                    chunksScanned = 0;
                }
                
                // Prompting needs every state to be idle: no open prompt, no running queue scan,
                // no finished index and no decline. The level is recorded so the later choice
                // handlers know which server to scan or load for.
                if (!waitingForUserInput && !waitingForLoadDecision && !isScanning() && !scanningComplete && !userDeclinedScan) {
                    // don't start automatically - wait for user input
                    pendingScanLevel = level;
                    
                    if (saveFileExists) {
                        // show load prompt for existing data
                        waitingForLoadDecision = true;
                        hasSaveFile = true;
                        
                        try {
                            ScanLoadPromptPacket packet = new ScanLoadPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing load prompt for existing save file in world: {}", level.m_46472_().m_135782_());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send load prompt: {}", e.getMessage());
                        }
                    } else {
                        // show scan prompt for new scan
                        waitingForUserInput = true;
                        hasSaveFile = false;
                        
                        // Unlike the multiplayer branch, this uses the broadcast overload and
                        // reaches every OP online.
                        sendScanPromptPacket(true);
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: waiting for user input to start scan in world: {}", level.m_46472_().m_135782_());
                    }
                } else if (isScanning() || (!chunkScanQueue.isEmpty() && totalChunksToScan > 0)) {
                    // scanning is in progress - send current progress to rejoining player
                    try {
                        // A rejoining player gets one snapshot here; later packets come from the
                        // scan's own progress updates.
                        ScanProgressPacket packet = new ScanProgressPacket(totalChunksToScan, chunksScanned, scanningComplete,
                            lampsFound, dripstonesFound, glassBlocksFound);
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                        ExplosionOverhaul.LOGGER.debug("Sent scan progress to rejoining OP player: {}/{} chunks", chunksScanned, totalChunksToScan);
                    } catch (Exception e) {
                        ExplosionOverhaul.LOGGER.warn("Failed to send scan progress to rejoining OP player: {}", e.getMessage());
                    }
                }
            } else {
                // multiplayer: show prompt only if no OP has decided yet and user hasn't declined
                if (!serverScanDecisionMade && !userDeclinedScan) {
                    // serverScanPromptShown only changes which line is logged; every OP who joins
                    // while the decision is pending is prompted.
                    if (!serverScanPromptShown) {
                        // first OP joins - show scan prompt to let them decide
                        serverScanPromptShown = true;
                        
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: first OP joined server, waiting for scan decision from: {}", player.m_7755_().getString());
                    } else {
                        // additional OP joins - show scan prompt if decision still pending
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: additional OP joined server, showing pending decision to: {}", player.m_7755_().getString());
                    }
                    
                    // Each prompting join overwrites pendingScanLevel, so the level of the last OP
                    // to join is the one kept.
                    pendingScanLevel = level;
                    
                    if (saveFileExists) {
                        // show load prompt for existing data
                        waitingForLoadDecision = true;
                        hasSaveFile = true;
                        
                        try {
                            ScanLoadPromptPacket packet = new ScanLoadPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing load prompt for existing save file to OP: {}", player.m_7755_().getString());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send load prompt: {}", e.getMessage());
                        }
                    } else {
                        // show scan prompt for new scan
                        waitingForUserInput = true;
                        hasSaveFile = false;
                        
                        try {
                            ScanPromptPacket packet = new ScanPromptPacket(true);
                            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing scan prompt to OP: {}", player.m_7755_().getString());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt: {}", e.getMessage());
                        }
                    }
                } else if (totalChunksToScan > 0 && !scanningComplete) {
                    // scanning is active - send current progress to joining player
                    try {
                        // This test uses only the totals, so it also covers pool scans, whose
                        // progress fields change only at each dimension's merge.
                        ScanProgressPacket packet = new ScanProgressPacket(totalChunksToScan, chunksScanned, scanningComplete,
                            lampsFound, dripstonesFound, glassBlocksFound);
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
                        ExplosionOverhaul.LOGGER.debug("Sent scan progress to joining OP player: {}/{} chunks", chunksScanned, totalChunksToScan);
                    } catch (Exception e) {
                        ExplosionOverhaul.LOGGER.warn("Failed to send scan progress to joining OP player: {}", e.getMessage());
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // At the end of each server tick, drains up to getChunksToScanPerTick() tasks from
        // chunkScanQueue and scans each on the server thread through scanChunk. A task whose
        // dimension has no level on the server is dropped, and a chunk that throws is logged and
        // skipped with its pending key left set.
        if (event.phase != TickEvent.Phase.END) return;
        if (isChunkScanningDisabled()) return;
        
        // don't scan if user declined
        if (userDeclinedScan) return;
        
        // don't scan if user hasn't decided on server scan and it's multiplayer
        if (!isSingleplayer && !serverScanDecisionMade) {
            return; // silently wait for user decision
        }
        
        int chunksToScan = getChunksToScanPerTick();
        
        // Dropped and failed tasks still use up budget, because processed counts every poll.
        for (int processed = 0; processed < chunksToScan; processed++) {
            ScanTask task = chunkScanQueue.poll();
            if (task == null) break; // Queue is empty
            
            MinecraftServer server = event.getServer();
            ServerLevel level = server.m_129880_(task.dim());
            if (level == null) continue;
            
            try {
                scanChunk(level, task.chunkPos());
                // Remove from pending set after successful scan
                long ck = chunkKey(task.chunkPos());
                Set<Long> pending = getOrCreatePendingSet(level);
                pending.remove(ck);
            } catch (Exception ex) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: error scanning chunk {} {}: {}", 
                    task.chunkPos().f_45578_, task.chunkPos().f_45579_, ex.toString());
            }
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Runs once per session: records the server kind, clears the multiplayer decline and the
        // decision flags, and sets INITIAL_SCAN_ENQUEUED so later calls skip everything until
        // onServerStopped or resetScanState clears it. No scan starts here; scans begin from
        // prompt choices or the force methods.
        if (!ENABLED) return;
        if (isChunkScanningDisabled()) return;
        if (INITIAL_SCAN_ENQUEUED) return; // enqueue only once per session

        MinecraftServer server = event.getServer();
        isSingleplayer = server.m_129792_();

        // reset user decline state for new server session (only for multiplayer)
        if (!isSingleplayer) {
            // A singleplayer decline is kept here; logout and server stop reset it instead.
            userDeclinedScan = false;
        }

        // reset OP decision state for new server session
        serverScanPromptShown = false;
        serverScanDecisionMade = false;
        
        if (isSingleplayer) {
            // singleplayer: don't scan immediately, wait for world entry event
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: singleplayer detected, will scan on world entry");
            INITIAL_SCAN_ENQUEUED = true;
            return;
        }

        // multiplayer: just mark as ready, scanning will start when first OP confirms
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: multiplayer server detected, will wait for user decision before scanning");
        INITIAL_SCAN_ENQUEUED = true;
    }

    /**
     * Scan all dimensions on server
     */
    private static void scanExistingChunksOnServer(MinecraftServer server) {
        // Server-wide scan: resets progress, collects saved chunks from every level into one map,
        // sums them into totalChunksToScan, and uses a pool when maxScanThreads is not 1 and the
        // total exceeds 100, otherwise the tick queue. The index is not cleared here; the callers
        // clear it first.
        try {
            // reset global counters for new scan
            chunksScanned = 0;
            scanningComplete = false;
            lampsFound = 0;
            dripstonesFound = 0;
            glassBlocksFound = 0;

            // collect chunks from all dimensions
            Map<ServerLevel, Set<ChunkPos>> chunksByDimension = new HashMap<>();
            int totalChunks = 0;

            // Levels are collected one after another on the calling thread, each reading its
            // region files, so large worlds spend this time before any chunk is scanned.
            for (Level level : server.m_129785_()) {
                if (!(level instanceof ServerLevel serverLevel)) continue;

                String dimensionName = serverLevel.m_46472_().m_135782_().toString();
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: collecting chunks from dimension: {}", dimensionName);

                Set<ChunkPos> existingChunks = getAllExistingChunks(serverLevel);
                chunksByDimension.put(serverLevel, existingChunks);
                totalChunks += existingChunks.size();

                ExplosionOverhaul.LOGGER.info("BlockIndexManager: found {} chunks in dimension {}", existingChunks.size(), dimensionName);
            }

            // set total progress
            totalChunksToScan = totalChunks;

            // mark scanning as enqueued (prevents re-enqueue)
            INITIAL_SCAN_ENQUEUED = true;

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: starting scan for {} total chunks across {} dimensions",
                totalChunks, chunksByDimension.size());

            // check if multi-threading should be used
            int maxThreads = Config.COMMON.scan.maxScanThreads.get();
            boolean useMultiThreading = maxThreads != 1 && totalChunks > 100;

            if (useMultiThreading) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: using multi-threaded scanning for all dimensions");
                scanAllDimensionsMultiThreaded(chunksByDimension);
            } else {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: using single-threaded scanning for all dimensions");
                scanAllDimensionsSingleThreaded(chunksByDimension);
            }

            // For a pool scan this packet goes out while the work is starting, so it carries the
            // new total with the reset counters.
            sendProgressUpdate();
        } catch (Exception ex) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to start scan: {}", ex.toString());
        }
    }

    /**
     * Scan all dimensions using multi-threaded scanner
     */
    private static void scanAllDimensionsMultiThreaded(Map<ServerLevel, Set<ChunkPos>> chunksByDimension) {
        // create custom scanner that works with all dimensions
        MultiDimensionScanner scanner = new MultiDimensionScanner(chunksByDimension);

        // MultiDimensionScanner runs on a common-pool thread and this method returns without
        // waiting; the scanner sets activeMultiThreadScanner to each dimension's scanner in turn.
        // An exception from startScan falls back to queuing every collected chunk, and
        // exceptionally handles only throwables that escape that catch.
        activeMultiThreadScanner = null; // clear previous reference

        // start scanning in background
        CompletableFuture.runAsync(() -> {
            try {
                scanner.startScan();
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.error("BlockIndexManager: multi-threaded multi-dimension scan failed", e);
                // fallback to single-threaded
                scanAllDimensionsSingleThreaded(chunksByDimension);
            }
        }).exceptionally(throwable -> {
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: multi-dimension scan failed completely", throwable);
            scanAllDimensionsSingleThreaded(chunksByDimension);
            return null;
        });
    }

    /**
     * Scan all dimensions using single-threaded scanner (fallback)
     */
    private static void scanAllDimensionsSingleThreaded(Map<ServerLevel, Set<ChunkPos>> chunksByDimension) {
        // One task per chunk per level, tagged with the level's dimension key so onServerTick can
        // look the level up again; like scanWithSingleThread it skips pendingChunkKeys. The caller
        // has already set totalChunksToScan, so scanChunk's count reaches completion as the queue
        // drains.
        for (Map.Entry<ServerLevel, Set<ChunkPos>> entry : chunksByDimension.entrySet()) {
            ServerLevel level = entry.getKey();
            for (ChunkPos cp : entry.getValue()) {
                chunkScanQueue.add(new ScanTask(level.m_46472_(), cp));
            }
        }
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: enqueued {} chunks for single-threaded scanning", chunkScanQueue.size());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Saves a finished, non-empty index, then resets the prompt state machine so the next
        // session prompts again. The index and counters stay in memory; the next scan or load
        // replaces them.
        if (!ENABLED) return;

        // auto-save data before server shutdown
        if (!indexByDimension.isEmpty() && scanningComplete) {
            try {
                saveIndexData(event.getServer());
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: saved data before server shutdown");
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to save data on server stop: {}", e.getMessage());
            }
        }

        // reset all scan state on server stop so next server session can work properly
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
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: reset scan state on server stop");
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // When singleplayer player logs out, save data and clear scan data
        if (!ENABLED) return;
        // Singleplayer only: the prompt flags are reset so the next login prompts again, and the
        // index is saved when finished and then cleared, so data from one world is not carried
        // into the next world opened.
        if (!isSingleplayer) return;
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        
        // reset scan state for next login
        waitingForUserInput = false;
        waitingForLoadDecision = false;
        pendingScanLevel = null;
        userDeclinedScan = false;
        hasSaveFile = false;
        
        // Save current data before clearing
        clearAndSaveData();
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: saved and cleared scan data on singleplayer logout");
    }

    /**
     * Simple task descriptor for queued chunk scans
     */
    private static class ScanTask {
        /**
         * Queue entry naming a chunk by dimension key and position, with final fields. The level
         * is looked up again when the task runs, so a task whose level the server no longer
         * returns is dropped by onServerTick.
         */
        private final ResourceKey<Level> dim;
        private final ChunkPos chunkPos;

        public ScanTask(ResourceKey<Level> dim, ChunkPos chunkPos) {
            this.dim = dim;
            this.chunkPos = chunkPos;
        }

        public ResourceKey<Level> dim() { return dim; }
        public ChunkPos chunkPos() { return chunkPos; }
    }

    /**
     * Multi-dimension scanner that scans all dimensions one after another
     */
    private static class MultiDimensionScanner {
        /**
         * Runs one MultiThreadedScanner per level that has chunks, one after another on the
         * calling thread; each startScan blocks until its dimension is merged. Only the final
         * scanner gets isLastDimension, so completion and the save happen once, after the last
         * merge, and counters add up across levels because resetCounters is false. If every level
         * is empty no scanner runs and scanningComplete stays false.
         */
        private final Map<ServerLevel, Set<ChunkPos>> chunksByDimension;

        public MultiDimensionScanner(Map<ServerLevel, Set<ChunkPos>> chunksByDimension) {
            this.chunksByDimension = chunksByDimension;
        }

        public void startScan() {
            ExplosionOverhaul.LOGGER.info("MultiDimensionScanner: starting scan for {} dimensions", chunksByDimension.size());

            // count total chunks
            int totalChunks = 0;
            // This sum is for the log only; the caller already set totalChunksToScan.
            for (Map.Entry<ServerLevel, Set<ChunkPos>> entry : chunksByDimension.entrySet()) {
                ServerLevel level = entry.getKey();
                Set<ChunkPos> chunks = entry.getValue();
                if (chunks.isEmpty()) {
                    ExplosionOverhaul.LOGGER.debug("MultiDimensionScanner: skipping empty dimension {}", level.m_46472_().m_135782_());
                    continue;
                }
                totalChunks += chunks.size();
                ExplosionOverhaul.LOGGER.info("MultiDimensionScanner: dimension {} has {} chunks", level.m_46472_().m_135782_(), chunks.size());
            }

            ExplosionOverhaul.LOGGER.info("MultiDimensionScanner: total {} chunks across all dimensions", totalChunks);

            // scan each dimension sequentially with one MultiThreadedScanner per dimension
            int dimensionIndex = 0;

            // filter out empty dimensions
            List<Map.Entry<ServerLevel, Set<ChunkPos>>> allDims = new ArrayList<>(chunksByDimension.entrySet());
            List<Map.Entry<ServerLevel, Set<ChunkPos>>> dimensionList = new ArrayList<>();
            // Empty or null sets are dropped first so that isLastDimension goes to the last level
            // that has chunks and no pool is created for an empty level.
            for (Map.Entry<ServerLevel, Set<ChunkPos>> e : allDims) {
                if (e.getValue() != null && !e.getValue().isEmpty()) {
                    dimensionList.add(e);
                }
            }
            for (int i = 0; i < dimensionList.size(); i++) {
                Map.Entry<ServerLevel, Set<ChunkPos>> entry = dimensionList.get(i);
                ServerLevel level = entry.getKey();
                Set<ChunkPos> chunks = entry.getValue();

                dimensionIndex++;
                boolean isLastDimension = (i == dimensionList.size() - 1);
                ExplosionOverhaul.LOGGER.info("MultiDimensionScanner: [Dimension {}/{}] scanning {} with {} chunks",
                    dimensionIndex, dimensionList.size(), level.m_46472_().m_135782_(), chunks.size());

                // create a dedicated scanner for this dimension (counters will accumulate)
                MultiThreadedScanner scanner = new MultiThreadedScanner(level, chunks, false, isLastDimension);
                
                // Each dimension's scanner replaces the previous reference; its own finally block
                // sets the field back to null when it ends.
                activeMultiThreadScanner = scanner;

                // wait for this dimension to complete
                scanner.startScan();

                ExplosionOverhaul.LOGGER.info("MultiDimensionScanner: [Dimension {}/{}] completed scanning {}",
                    dimensionIndex, dimensionList.size(), level.m_46472_().m_135782_());
            }

            // chunksScanned at this point is the sum added by each dimension's merge.
            ExplosionOverhaul.LOGGER.info("MultiDimensionScanner: all dimensions scanned successfully - total processed: {}", chunksScanned);
        }
    }

    /**
     * Multi-threaded scanner implementation for parallel chunk scanning
     */
    private static class MultiThreadedScanner {
        /**
         * Scans one level's chunk set with a fixed thread pool. The set is split into near-equal
         * batches, each ScanWorker records positions in its own map, and once every worker
         * finishes the maps are merged into the index and the shared counters are set or
         * increased. startScan blocks its caller until the merge and any save are done.
         */
        private final ServerLevel level;
        private final Set<ChunkPos> chunksToScan;
        private final int threadCount;
        private final int cpuUsagePercent;
        /**
         * Maps worker id to that worker's chunk map; each worker writes only its own entry, once,
         * in its finally block.
         */
        private final ConcurrentHashMap<Integer, Map<Long, Set<Long>>> threadResults;
        private final AtomicInteger processedChunks;
        private final AtomicInteger foundLamps;
        private final AtomicInteger foundDripstones;
        private final AtomicInteger foundGlass;
        private volatile boolean isRunning = false;
        private ExecutorService executorService;
        private long scanStartTime;
        private final boolean resetCounters; // whether to reset global counters before scanning
        private final boolean isLastDimension; // whether this is the last dimension being scanned

        public MultiThreadedScanner(ServerLevel level, Set<ChunkPos> chunksToScan) {
            // Single-dimension default: counters are replaced at merge, and the run counts as the
            // last dimension, so completion and the save follow it.
            this(level, chunksToScan, true, true); // default: reset counters, is last dimension
        }

        public MultiThreadedScanner(ServerLevel level, Set<ChunkPos> chunksToScan, boolean resetCounters) {
            this(level, chunksToScan, resetCounters, true); // default is last dimension
        }

        public MultiThreadedScanner(ServerLevel level, Set<ChunkPos> chunksToScan, boolean resetCounters, boolean isLastDimension) {
            this.level = level;
            this.chunksToScan = chunksToScan;
            this.resetCounters = resetCounters;
            this.isLastDimension = isLastDimension;

            // get thread configuration
            int maxThreads = Config.COMMON.scan.maxScanThreads.get();
            // Example: a setting of 0 on 8 cores gives 8 threads, 16 on 8 cores gives 8, and 4
            // gives 4.
            int availableCores = Runtime.getRuntime().availableProcessors();

            // if maxThreads is 0 (auto), use all available cores
            // otherwise, use the min of maxThreads and available cores
            if (maxThreads == 0) {
                this.threadCount = availableCores;
                ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: auto-detected {} CPU threads", availableCores);
            } else {
                this.threadCount = Math.min(maxThreads, availableCores);
                if (maxThreads > availableCores) {
                    ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: requested {} threads, limited to {} available threads", maxThreads, availableCores);
                } else {
                    ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: using {} threads as configured", maxThreads);
                }
            }
            // Read once at construction, so a config change does not affect a scan that is already
            // running.
            this.cpuUsagePercent = Config.COMMON.scan.cpuUsagePercent.get();

            // Initialize concurrent collections
            this.threadResults = new ConcurrentHashMap<>();
            this.processedChunks = new AtomicInteger(0);
            this.foundLamps = new AtomicInteger(0);
            this.foundDripstones = new AtomicInteger(0);
            this.foundGlass = new AtomicInteger(0);

            ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: initialized with {} threads at {}% CPU usage for {} chunks",
                threadCount, cpuUsagePercent, chunksToScan.size());
        }

        public void startScan() {
            // A second call while the scan is running returns immediately without starting more
            // work.
            if (isRunning) return;
            isRunning = true;
            scanStartTime = System.currentTimeMillis();

            // Create executor service
            executorService = Executors.newFixedThreadPool(threadCount);

            ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: starting scan with {} threads", threadCount);

            // Divide work into chunks for each thread
            List<ChunkPos> chunkList = new ArrayList<>(chunksToScan);
            List<List<ChunkPos>> workBatches = new ArrayList<>();
            // Batch sizes differ by at most one: 10 chunks on 4 threads gives chunksPerThread 2
            // and remainder 2, so sizes 3, 3, 2, 2. With fewer chunks than threads, such as 2 on
            // 4, only two batches of one are made, because the later start indexes reach the end
            // of the list.
            int chunksPerThread = chunkList.size() / threadCount;
            int remainder = chunkList.size() % threadCount;

            int startIndex = 0;
            for (int i = 0; i < threadCount; i++) {
                int batchSize = chunksPerThread + (i < remainder ? 1 : 0);
                int endIndex = startIndex + batchSize;

                if (startIndex < chunkList.size()) {
                    // subList returns views of chunkList, which nothing changes after this point,
                    // so workers can read their views concurrently.
                    List<ChunkPos> batch = chunkList.subList(startIndex, Math.min(endIndex, chunkList.size()));
                    workBatches.add(batch);
                }
                startIndex = endIndex;
            }

            // Submit work to threads
            List<Future<?>> futures = new ArrayList<>();
            for (int i = 0; i < workBatches.size(); i++) {
                // Worker ids equal batch indexes, so each worker writes a distinct key of
                // threadResults.
                futures.add(executorService.submit(new ScanWorker(i, workBatches.get(i))));
            }

            // Wait for completion and merge results (block until done)
            CompletableFuture.runAsync(() -> {
                // The waiting happens on another common-pool thread, but the join at the end
                // blocks startScan's caller until the merge, the log, the progress scheduling and
                // the save are done. ScanWorker catches Exception itself, so only other throwables
                // surface here through future.get as ExecutionException.
                try {
                    // wait for all threads to finish
                    for (Future<?> future : futures) {
                        future.get();
                    }

                    // merge results into main index
                    mergeResultsIntoMainIndex();

                    // final statistics
                    long scanEndTime = System.currentTimeMillis();
                    long totalScanTime = scanEndTime - scanStartTime;
                    // Speed is chunks per second: 2,000 chunks in 4,000 ms gives 500, and a zero
                    // duration reports 0 instead of dividing by zero.
                    double totalSpeed = totalScanTime > 0 ? (chunksToScan.size() * 1000.0) / totalScanTime : 0;

                    ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: scan completed in {}ms! Speed: {:.2f} chunks/sec", totalScanTime, totalSpeed);
                    ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: found {} lamps, {} dripstones, {} glass in this dimension",
                        foundLamps.get(), foundDripstones.get(), foundGlass.get());

                    // only mark scan as complete if this was the last dimension
                    // otherwise, we have more dimensions to scan
                    if (isLastDimension) {
                        scanningComplete = true;
                        ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: this was the last dimension - marking scan as complete");
                    } else {
                        ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: more dimensions to scan - not marking as complete yet");
                    }

                    // Send progress update on the server thread
                    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                    if (server != null) {
                        // The packet is sent from the server thread, while the save below runs on
                        // this background thread and can start before that packet goes out.
                        server.execute(() -> sendProgressUpdate());
                    }

                    // save once the last dimension has been merged
                    if (isLastDimension && server != null) {
                        try {
                            saveIndexDataAfterScan(server);
                        } catch (Exception saveEx) {
                            ExplosionOverhaul.LOGGER.warn("Failed to save after scan completion: {}", saveEx.getMessage());
                        }
                    }

                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.error("MultiThreadedScanner: scan failed", e);
                } finally {
                    // Cleanup runs even when waiting or merging fails, so the pool threads end and
                    // the active-scanner field is cleared.
                    shutdown();
                    activeMultiThreadScanner = null;
                }
            }).join();
        }

        private void mergeResultsIntoMainIndex() {
            // Each chunk set from the workers replaces whatever the index holds under that key;
            // chunks with no matches never entered a worker map, so their existing entries stay.
            // With resetCounters the shared totals take this scanner's values; otherwise they are
            // added, which is how MultiDimensionScanner sums several levels.
            ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);

            // Merge all thread results into main index
            for (Map<Long, Set<Long>> threadResult : threadResults.values()) {
                for (Map.Entry<Long, Set<Long>> entry : threadResult.entrySet()) {
                    dimIndex.put(entry.getKey(), entry.getValue());
                }
            }

            // replace global counters in single dimension mode, accumulate otherwise
            if (resetCounters) {
                lampsFound = foundLamps.get();
                dripstonesFound = foundDripstones.get();
                glassBlocksFound = foundGlass.get();
                chunksScanned = processedChunks.get();
            } else {
                // accumulate instead of replace
                lampsFound += foundLamps.get();
                dripstonesFound += foundDripstones.get();
                glassBlocksFound += foundGlass.get();
                chunksScanned += processedChunks.get();
            }

            ExplosionOverhaul.LOGGER.info("MultiThreadedScanner: merged results from {} threads - global counters now: chunks={}, lamps={}, dripstones={}, glass={}",
                threadResults.size(), chunksScanned, lampsFound, dripstonesFound, glassBlocksFound);
        }

        private void shutdown() {
            // Clearing isRunning first lets workers still looping stop at their next chunk check;
            // the pool then gets up to 30 seconds to finish before shutdownNow interrupts it. An
            // interrupt while waiting also forces shutdownNow and sets the thread's interrupt flag
            // again.
            isRunning = false;
            if (executorService != null) {
                executorService.shutdown();
                try {
                    if (!executorService.awaitTermination(30, TimeUnit.SECONDS)) {
                        executorService.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    executorService.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Scans one batch on a pool thread into its own HashMap, which only this worker touches
         * until the finally block publishes it into threadResults; the merge reads it only after
         * every future has completed.
         */
        private class ScanWorker implements Runnable {
            private final List<ChunkPos> workBatch;
            private final int workerId;
            private final Map<Long, Set<Long>> localResults;

            public ScanWorker(int workerId, List<ChunkPos> workBatch) {
                this.workerId = workerId;
                this.workBatch = workBatch;
                this.localResults = new HashMap<>();
            }

            @Override
            public void run() {
                int localProcessedCount = 0;

                try {

                    for (ChunkPos chunkPos : workBatch) {
                        if (!isRunning || Thread.currentThread().isInterrupted()) {
                            return; // exit early when stopped or interrupted
                        }

                        try {
                            // scan chunk - local results (will be merged at end)
                            scanChunkThreadSafe(chunkPos);

                            localProcessedCount++;

                            // update shared counters
                            int processed = processedChunks.incrementAndGet();

                            // update progress every 100 chunks
                            if (processed % 100 == 0) {
                                // Use the actual current counter values, not the threshold
                                int currentProcessed = processed;
                                // Only the worker whose increment lands on a multiple of 100
                                // sends, so each hundred is reported once across all workers; the
                                // tallies are read separately and can lag other workers by a few
                                // chunks.
                                int currentLamps = foundLamps.get();
                                int currentDripstones = foundDripstones.get();
                                int currentGlass = foundGlass.get();


                                // send progress update using the actual counter values
                                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                                if (server != null) {
                                    // The send is handed to the server thread with server.execute,
                                    // using the final locals captured above.
                                    server.execute(() -> {
                                        sendMultiThreadProgressUpdate(currentProcessed, currentLamps, currentDripstones, currentGlass);
                                    });
                                }
                            }

                            // CPU throttling with interrupt handling
                            if (cpuUsagePercent < 100 && localProcessedCount % 50 == 0) {
                                // Every 50 chunks of this worker's own count it sleeps (100 -
                                // cpuUsagePercent) / 20 ms with integer division: 60 gives 2 ms,
                                // 20 gives 4 ms, and anything above 80 gives 0, so no sleep
                                // happens.
                                int delayMs = (100 - cpuUsagePercent) / 20;
                                if (delayMs > 0) {
                                    try {
                                        Thread.sleep(delayMs);
                                    } catch (InterruptedException ie) {
                                        Thread.currentThread().interrupt();
                                        ExplosionOverhaul.LOGGER.info("ScanWorker-{}: interrupted during sleep", workerId);
                                        return; // exit on interrupt
                                    }
                                }
                            }
                        } catch (Exception chunkEx) {
                            // A failing chunk is logged and skipped; it does not add to
                            // processedChunks, so chunksScanned after the merge can end below the
                            // total.
                            ExplosionOverhaul.LOGGER.warn("ScanWorker-{}: failed to scan chunk {},{}: {}",
                                workerId, chunkPos.f_45578_, chunkPos.f_45579_, chunkEx.getMessage());
                        }
                    }

                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.error("ScanWorker-{}: unexpected error", workerId, e);
                } finally {
                    // put local results into thread-safe map
                    threadResults.put(workerId, localResults);
                }
            }

            private void scanChunkThreadSafe(ChunkPos chunkPos) {
                // Scans one chunk into a new set and, when anything matched, stores it in this
                // worker's map. Unlike scanChunk it starts from an empty set, so at merge it
                // replaces any positions registered earlier for a chunk that has matches.
                long chunkKey = BlockIndexManager.chunkKey(chunkPos);
                Set<Long> blockPositions = new HashSet<>();
                int baseX = chunkPos.m_45604_();
                int baseZ = chunkPos.m_45605_();
                int localLamps = 0;
                int localDripstones = 0;
                int localGlass = 0;

                // extract chunk data with synchronized access to level
                LevelChunk chunk;
                // Only the chunk fetch is serialised, and only among callers that lock this same
                // level object; the block reads below use the returned chunk without the lock.
                synchronized (level) {
                    // getChunk loads the chunk from disk when it is not loaded
                    chunk = level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
                }
                
                for (int lx = 0; lx < 16; lx++) {
                    for (int lz = 0; lz < 16; lz++) {
                        for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                            BlockPos worldPos = new BlockPos(baseX + lx, y, baseZ + lz);
                            
                            // read block state directly from the chunk
                            BlockState state = chunk.m_8055_(worldPos);
                            
                            // Same category order as scanChunk, using else-if, so each position
                            // enters one tally only.
                            if (state.m_60713_(Blocks.f_50261_)) {
                                blockPositions.add(packPos(worldPos));
                                localLamps++;
                            } else if (state.m_60713_(Blocks.f_152588_)) {
                                blockPositions.add(packPos(worldPos));
                                localDripstones++;
                            } else if (BlockIndexManager.isGlassBlock(state)) {
                                blockPositions.add(packPos(worldPos));
                                localGlass++;
                            }
                        }
                    }
                }
                
                // Add found blocks to this worker's local results
                if (!blockPositions.isEmpty()) {
                    localResults.put(chunkKey, blockPositions);
                }
                
                // Update shared counters (atomic operations)
                foundLamps.addAndGet(localLamps);
                // Adding once per chunk means three atomic updates per chunk rather than one per
                // matching block.
                foundDripstones.addAndGet(localDripstones);
                foundGlass.addAndGet(localGlass);
            }
        }
    }


}
