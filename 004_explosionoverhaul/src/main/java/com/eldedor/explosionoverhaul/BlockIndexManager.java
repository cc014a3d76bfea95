/*
 * Builds and serves an index, per dimension and per chunk, of packed positions of lamp, dripstone
 * and glass-like blocks, which getNearby queries by radius. The main way it fills the index is a
 * background HyperScanner that reads region files straight from disk on a thread pool. A second,
 * tick-driven path works over live chunks: chunkScanQueue is drained by onServerTick through
 * scanChunk. Place and break hooks keep the index current, and Fabric events drive a prompt flow
 * in which authorized joiners choose between loading a saved index and confirming a new scan.
 * Shared volatile flags record that state, finished indexes are written as JSON beside the world,
 * and a JSON-backed blacklist removes named blocks from the glass test.
 */
package com.eldedor.explosionoverhaul;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2509;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2841;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Block indexing scanner:
 * - Scan rate scaled by the configured CPU usage
 * - Progress statistics (chunk scanning progress → blocks found)
 * - Confirmation prompt before scanning a world
 * - Two-level index structure (chunk → coordinate collection)
 */
public class BlockIndexManager {
    // Server reference
    private static volatile MinecraftServer currentServer = null;

    // Storage structure: World -> Chunk -> Coordinate collection
    private static final Map<class_5321<class_1937>, ConcurrentHashMap<Long, Set<Long>>> indexByDimension = new ConcurrentHashMap<>();
    /**
     * Holds per-chunk work for the tick-driven path. scanWithSingleThread and onChunkLoad fill it,
     * onServerTick drains a budgeted number per tick, and onChunkUnload prunes tasks whose chunk
     * goes away before its turn.
     */
    private static final ConcurrentLinkedQueue<ScanTask> chunkScanQueue = new ConcurrentLinkedQueue<>();
    /**
     * Chunk keys already queued by onChunkLoad, per dimension, so a chunk that loads twice before
     * being scanned is queued once. Entries leave when onServerTick finishes the chunk, when the
     * chunk unloads, or when removeChunk runs.
     */
    private static final Map<class_5321<class_1937>, Set<Long>> pendingChunkKeys = new ConcurrentHashMap<>();

    // Block type enumeration
    public enum BlockType {
        /**
         * Passed to register, unregister and getNearby; of these only getNearby reads it, to pick
         * which live block test a stored position must pass.
         */
        LAMP,        // Redstone lamp
        DRIPSTONE,   // Pointed dripstone
        GLASS        // All types of glass blocks
    }
    
    // 全局开关 - 控制整个扫描系统
    public static volatile boolean ENABLED = true;
    
    // 核心开关：是否仅在启动时进行一次扫描（默认开启）
    private static final boolean SCAN_ONLY_ON_START = true;
    // 是否本次运行已经执行过一次初始扫描
    private static volatile boolean INITIAL_SCAN_ENQUEUED = false;

    // Scan progress tracking
    private static volatile int totalChunksToScan = 0;
    /**
     * Counts chunks handled in the current scan and is compared with totalChunksToScan for
     * getScanProgress and, on the tick path, for completion. The background scanner writes its own
     * count here only when it finishes.
     */
    private static volatile int chunksScanned = 0;
    /**
     * Set when either scan path finishes or a save is loaded. saveIndexData refuses to write while
     * it is false, and onChunkLoad stops queueing once it is true.
     */
    private static volatile boolean scanningComplete = false;
    // 安全中断标志：当服务器关闭/世界卸载时用于中止后台后续任务
    private static volatile boolean abortCurrentScan = false;

    // 方块统计
    private static volatile int lampsFound = 0;
    /**
     * Running totals for the progress packet. The tick path adds each chunk's hits here as it
     * goes, while the background scanner keeps separate LongAdder totals and copies them in only
     * at the end.
     */
    private static volatile int dripstonesFound = 0;
    private static volatile int glassBlocksFound = 0;

    // Track dimension of last scan to avoid enqueuing chunks from other dimensions
    private static volatile class_5321<class_1937> lastScannedDimension = null;

    // Manual confirmation system (singleplayer/multiplayer different handling)
    private static volatile boolean waitingForUserInput = false;
    /**
     * The level whose server a confirmed scan or load uses; set when a prompt is shown and cleared
     * once the decision is acted on. startManualScan and loadExistingData both do nothing while it
     * is null.
     */
    private static volatile class_3218 pendingScanLevel = null;
    private static volatile class_5321<class_1937> currentScannedWorld = null;
    /**
     * Set from the server in onServerStarted. It widens isPlayerAuthorized to every player and
     * lets onChunkLoad and onServerTick run without an explicit server-wide decision.
     */
    private static volatile boolean isSingleplayer = false;
    private static volatile boolean serverScanPromptShown = false; // Server-wide scan prompt shown
    /**
     * Gates multiplayer work: onChunkLoad and onServerTick return early until a confirm, load or
     * cancel sets it.
     */
    private static volatile boolean serverScanDecisionMade = false; // Server-wide scan decision made
    private static volatile boolean isRescanMode = false; // Whether it's a rescan operation
    private static volatile class_3222 rescanRequestingPlayer = null; // Player who requested rescan
    /**
     * Once true, onChunkLoad and onServerTick stop at once. A later confirm, resetScanState,
     * server stop and, in singleplayer, logout clear it again.
     */
    private static volatile boolean userDeclinedScan = false; // User declined to scan

    // Save/load functionality
    private static volatile boolean waitingForLoadDecision = false; // Waiting for load vs new scan decision
    private static volatile boolean hasSaveFile = false; // Whether current world has save file
    private static volatile String currentWorldId = null; // Current world identifier
    
    /**
     * Built-in list used when the blacklist JSON is absent, unreadable or holds null; it is
     * assigned in the static block after event registration and before the JSON load that may need
     * it.
     */
    private static final List<String> DEFAULT_REINFORCED_GLASS_BLACKLIST;

    /**
     * Relative to the process working directory, unlike the index save file, which getSaveFilePath
     * places beside the world folder.
     */
    private static final Path MOD_CONFIG_DIRECTORY = Path.of("config", "explosionoverhaul");
    private static final Path GLASS_BLACKLIST_FILE = MOD_CONFIG_DIRECTORY.resolve("GlassBlacklist.json");
    /**
     * Ordered, de-duplicated copy of the normalized blacklist; returned by
     * getReinforcedGlassBlacklist and written to the JSON file.
     */
    private static final CopyOnWriteArrayList<String> GLASS_BLACKLIST = new CopyOnWriteArrayList<>();
    /**
     * Membership view of the same entries, read by the glass tests from scanner threads as well as
     * the server thread. applyGlassBlacklistList swaps in a fully built set in one step, so
     * readers see the old or the new set, never a half-filled one.
     */
    private static final AtomicReference<Set<String>> GLASS_BLACKLIST_LOOKUP = new AtomicReference<>(new HashSet<>());


    static {
        // Registration only stores the handlers, and none of them runs until the server fires its
        // events, so the fields assigned below are in place before any handler reads them.
        registerFabricEvents();
        // Default blacklist for glass-like blocks that should be protected from glass destruction
        DEFAULT_REINFORCED_GLASS_BLACKLIST = List.of(
                // SecurityCraft vanilla glass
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
                // Third-party protected glass-like blocks
                "create_tank_defenses:titanium_morning_reinforced_blast_glass",
                "mofus_better_end_:reinforced_glass",
                "crusty_chunks:reinforced_glass",
                "createnuclear:reinforced_glass",
                "mekanismgenerators:reactor_glass",
                "mekanism:structural_glass"
        );
        // Must follow the assignment above, because a missing, null or unreadable file falls back
        // to the default list.
        loadGlassBlacklistFromJson();
    }

    /**
     * Calling it forces the class to load, which runs the static block and so registers the Fabric
     * handlers once.
     */
    public static void init() {
        // no-op; static init already hooked events
    }

    /**
     * Scan task definition
     */
    private record ScanTask(class_5321<class_1937> dim, class_1923 chunkPos) {}
    
    /**
     * Binds each Fabric event to its handler. No direct placement event is used here, so
     * placements are inferred from block-use clicks.
     */
    private static void registerFabricEvents() {
        // Chunk load/unload
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> onChunkLoad(level, chunk));
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> onChunkUnload(level, chunk));
        // Block place: use interaction hook to detect when player places block
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Only server levels are indexed; client-side interactions pass through without a
            // check.
            if (world instanceof class_3218 level) {
                // A placed block lands against the face that was clicked, so the target is the hit
                // block position moved one step along the hit side.
                class_2338 targetPos = hitResult.method_17777().method_10093(hitResult.method_17780());
                // Schedule onto server thread after world updates
                try {
                    var srv = level.method_8503();
                    if (srv != null) {
                        // Deferred to the server's task queue so the check runs after the
                        // interaction has had its chance to place the block; reading the state at
                        // once would still show the old block.
                        srv.execute(() -> {
                            try {
                                class_2680 s = level.method_8320(targetPos);
                                // Only a state for which method_26215 is false reaches
                                // onBlockPlaced, which then decides whether the block is of a
                                // tracked kind.
                                if (!s.method_26215()) {
                                    onBlockPlaced(level, targetPos, s);
                                }
                            } catch (Exception e) {
                                ExplosionOverhaul.LOGGER.warn("UseBlockCallback scheduled check failed: {}", e.getMessage());
                            }
                        });
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to schedule block placement check: {}", e.getMessage());
                }
            }
            // The same class_1269 constant is returned on every path, whether or not scheduling
            // succeeded.
            return class_1269.field_5811;
        });
        // Block break
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world instanceof class_3218 level) {
                // Runs after the break and drops the position from the index whatever block it
                // was.
                onBlockBroken(level, pos);
            }
        });
        // Player join/leave server
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Passes the connection's class_3222 player field on; the disconnect hook below does
            // the same for logout.
            onPlayerJoinServer(handler.field_14140);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            onPlayerLogout(handler.field_14140);
        });
        // Server tick
        ServerTickEvents.END_SERVER_TICK.register(BlockIndexManager::onServerTick);
        // Server start/stop
        ServerLifecycleEvents.SERVER_STARTED.register(BlockIndexManager::onServerStarted);
        // Stop also flags the background scanner to abort and saves a completed index.
        ServerLifecycleEvents.SERVER_STOPPED.register(BlockIndexManager::onServerStopped);
    }

    /**
     * Get or create dimension index
     */
    private static ConcurrentHashMap<Long, Set<Long>> getOrCreateDimIndex(class_3218 level) {
        // Each dimension's map is created lazily and is removed only when the whole map is
        // cleared.
        class_5321<class_1937> dim = level.method_27983();
        return indexByDimension.computeIfAbsent(dim, k -> new ConcurrentHashMap<>());
    }

    /**
     * Same lazy creation for the per-dimension pending sets. The set is backed by a concurrent
     * map, so chunk events and tick processing can add and remove keys without a lock.
     */
    private static Set<Long> getOrCreatePendingSet(class_3218 level) {
        class_5321<class_1937> dim = level.method_27983();
        return pendingChunkKeys.computeIfAbsent(dim, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
    }

    /**
     * Convert chunk coordinates to 64-bit key
     */
    private static long chunkKey(class_1923 cp) {
        // Packs field_9181 into the low 32 bits and field_9180 into the high 32. The masks stop a
        // negative value from sign-extending into the other half. Example: field_9181 -1 and
        // field_9180 2 give 0x00000002FFFFFFFF.
        return ((long) cp.field_9181 & 0xFFFFFFFFL) | (((long) cp.field_9180 & 0xFFFFFFFFL) << 32);
    }

    /**
     * Pack coordinates into 64-bit long value
     */
    private static long packPos(class_2338 pos) {
        // Uses the position's own long packing so unpackPos can restore it. The index writers and
        // getNearby rely on this pair staying consistent.
        return pos.method_10063();
    }

    /**
     * Unpack 64-bit long value into coordinates
     */
    private static class_2338 unpackPos(long packed) {
        // Inverse of packPos, used by getNearby to turn stored longs back into positions for the
        // distance test.
        return class_2338.method_10092(packed);
    }
    
    // 公共访问方法：用于进度显示
    public static int getTotalChunksToScan() { return totalChunksToScan; }
    public static int getChunksScanned() { return chunksScanned; }
    public static float getScanProgress() {
        if (totalChunksToScan == 0) return 1.0f; // 无区块时视为100%
        // Example: 250 of 1000 chunks gives 0.25. The min caps the value at 1.0 if chunksScanned
        // ever exceeds the total.
        return Math.min(1.0f, (float) chunksScanned / (float) totalChunksToScan);
    }
    public static boolean isScanningComplete() { return scanningComplete; }
    /**
     * These read the shared counters. They follow the tick path as it runs, but the background
     * scanner only after it finishes; its live figures reach clients through
     * sendMultiThreadProgressUpdate.
     */
    public static int getLampsFound() { return lampsFound; }
    public static int getDripstonesFound() { return dripstonesFound; }
    public static int getGlassBlocksFound() { return glassBlocksFound; }

    /**
     * Clear scan data silently (without sending packets) - used for server scans
     */
    private static void clearScanDataSilent() {
        // Wipes the index for every dimension, not just one, along with queued work and counters.
        // No packet is sent, so callers that start a scan straight away avoid pushing a zeroed HUD
        // first.
        indexByDimension.clear();
        chunkScanQueue.clear();
        pendingChunkKeys.clear();
        totalChunksToScan = 0;
        chunksScanned = 0;
        scanningComplete = false;
        currentScannedWorld = null; // Reset current scanned world tracking
        lastScannedDimension = null; // Reset dimension tracking
        lampsFound = 0;
        dripstonesFound = 0;
        glassBlocksFound = 0;
    }

    /**
     * Clear all scan data and reset state (used when switching worlds)
     */
    private static void clearScanData() {
        // Same wipe, followed by a packet that carries the zeroed counters to authorized players.
        clearScanDataSilent();
        sendProgressUpdate(); // Send update after clearing
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: cleared all scan data for world switch");
    }

    /**
     * Clear and save scan data (used for singleplayer world switching)
     */
    private static void clearAndSaveData() {
        // Save data before clearing (check if we have data to save)
        if (!indexByDimension.isEmpty() && scanningComplete) {
            // The save must run before the wipe below. saveIndexData deletes the file when
            // scanningComplete is false, so the guard above also keeps an unfinished scan from
            // erasing an earlier good save.
            try {
                MinecraftServer server = currentServer;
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
     * Start singleplayer scan (simplified confirmation)
     */
    private static void startSingleplayerScan(class_3218 level) {
        // The given level is only used to reach its server; the scan then covers every dimension,
        // just as startServerScan does.
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: starting singleplayer scan for ALL dimensions");
        clearScanDataSilent(); // Clear silently to avoid multiple packets

        // Use server-wide scan to enable multi-dimensional scanning
        MinecraftServer server = level.method_8503();
        scanExistingChunksOnServer(server);
    }

    /**
     * Start server-wide scan (for multiplayer) - scans ALL dimensions
     */
    private static void startServerScan(MinecraftServer server) {
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: starting server-wide scan for all dimensions");
        // After the silent clear, scanExistingChunksOnServer sends a single progress packet
        // carrying the new total.
        clearScanDataSilent(); // Clear silently to avoid multiple packets

        // Scan ALL dimensions on the server
        scanExistingChunksOnServer(server);
    }

    /**
     * Scan existing chunks for a single world/dimension
     */
    private static void scanSingleWorld(class_3218 level) {
        // Queues one dimension for the tick path rather than the background scanner. Index entries
        // of other dimensions are kept, but the counters are reset, so progress reflects this
        // dimension alone.
        try {
            // Don't clear existing data - allow multiple dimensions to be scanned
            chunksScanned = 0;
            scanningComplete = false;
            // Recording the dimension makes onChunkLoad ignore chunk loads from any other
            // dimension from here on.
            lastScannedDimension = level.method_27983();

            // Reset block counters for this dimension scan
            lampsFound = 0;
            dripstonesFound = 0;
            glassBlocksFound = 0;

            String dimensionName = level.method_27983().method_29177().toString();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning existing chunks in world: {}", dimensionName);

            // Get all existing chunk files from the world storage
            Set<class_1923> existingChunks = getAllExistingChunks(level);
            // The total is fixed before any task is queued, so scanChunk can detect completion
            // when chunksScanned reaches it. An empty set leaves the total at 0, which never
            // counts as complete there.
            totalChunksToScan = existingChunks.size();

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: found {} chunks to scan", totalChunksToScan);

            // Chunks are scanned on the server thread from the live world
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: using safe server-thread scanning for live chunks");
            scanWithSingleThread(level, existingChunks);

        } catch (Exception ex) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to start scan: {}", ex.toString());
        }
    }

    /**
     * Enqueue chunk scan tasks to be executed in server tick (safe, server-loaded chunks)
     */
    private static void scanWithSingleThread(class_3218 level, Set<class_1923> existingChunks) {
        // Each task carries its dimension key so onServerTick can look the level up again.
        // scanChunk skips chunks that already hold an entry, so a chunk queued twice is searched
        // again only if the first pass found nothing.
        for (class_1923 cp : existingChunks) {
            chunkScanQueue.add(new ScanTask(level.method_27983(), cp));
        }
        // Send initial progress update
        sendProgressUpdate();
    }

    /**
     * Get information about all existing chunks in the world storage
     */
    private static Set<class_1923> getAllExistingChunks(class_3218 level) {
        // Backed by a concurrent map because the parallel stream below adds to it from several
        // threads.
        Set<class_1923> existingChunks = Collections.newSetFromMap(new ConcurrentHashMap<>());

        try {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning for all existing chunks...");

            // Resolve the region directory of this dimension
            MinecraftServer server = level.method_8503();
            String dimPath = level.method_27983().method_29177().method_12832();
            Path worldPath = server.method_27050(class_5218.field_24188);
            // The three built-in dimensions keep their region folders at fixed places under the
            // world root. Any other dimension is found under dimensions/<namespace>/<path>/region;
            // for example an id example:mining resolves to dimensions/example/mining/region.
            Path regionPath = "overworld".equals(dimPath)
                    ? worldPath.resolve("region")
                    : "the_nether".equals(dimPath)
                        ? worldPath.resolve("DIM-1").resolve("region")
                        : "the_end".equals(dimPath)
                            ? worldPath.resolve("DIM1").resolve("region")
                            : worldPath.resolve("dimensions").resolve(level.method_27983().method_29177().method_12836()).resolve(level.method_27983().method_29177().method_12832()).resolve("region");

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: scanning region files in: {}", regionPath);

            if (Files.exists(regionPath)) {
                try (Stream<Path> regionFiles = Files.list(regionPath)) {
                    // Collected into a list first, keeping only names that end in .mca, so the
                    // parallel work below runs over a fixed set of files.
                    List<Path> mcaFiles = regionFiles.filter(path -> path.toString().endsWith(".mca")).collect(Collectors.toList());
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: found {} .mca files in region directory", mcaFiles.size());
                    // Each region file is read on a common-pool worker; a failure in one file is
                    // logged and does not stop the others.
                    mcaFiles.parallelStream().forEach(regionFile -> {
                                try {
                                    String fileName = regionFile.getFileName().toString();
                                    if (fileName.startsWith("r.") && fileName.endsWith(".mca")) {
                                        // Parse region coordinates: r.x.z.mca
                                        String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
                                        // A name such as r.-1.2.mca is stripped to -1.2 and split
                                        // into regionX -1 and regionZ 2. Names with any other
                                        // number of parts are skipped, and a non-numeric part
                                        // throws into the outer catch below.
                                        if (parts.length == 2) {
                                            int regionX = Integer.parseInt(parts[0]);
                                            int regionZ = Integer.parseInt(parts[1]);
                                            // Real scan of .mca header for actual chunks
                                            int chunksInThisRegion = 0;
                                            try (InputStream is = Files.newInputStream(regionFile)) {
                                                byte[] header = new byte[4096];
                                                // Reads the first 4096 bytes: 1024 four-byte
                                                // entries, one per chunk slot. A read that returns
                                                // fewer bytes, whether from a short file or a short
                                                // read, adds no chunks for this region.
                                                int bytesRead = is.read(header);

                                                if (bytesRead >= 4096) {
                                                    for (int i = 0; i < 1024; i++) {
                                                        // Only the first three bytes of each entry are
                                                        // combined, as a big-endian offset. The fourth byte
                                                        // is not consulted here, and a zero offset means the
                                                        // slot is empty.
                                                        int offset = i * 4;
                                                        // Parse location in 3 bytes
                                                        int chunkOffset = ((header[offset] & 0xFF) << 16) |
                                                                ((header[offset + 1] & 0xFF) << 8) |
                                                                (header[offset + 2] & 0xFF);

                                                        if (chunkOffset > 0) {
                                                            // Slot index runs x-fastest: slot 33 is local x 1, z
                                                            // 1. In region -1,2 that becomes chunk -32+1 = -31
                                                            // and 64+1 = 65.
                                                            int cx = (i % 32);
                                                            int cz = (i / 32);
                                                            int chunkX = (regionX * 32) + cx;
                                                            int chunkZ = (regionZ * 32) + cz;
                                                            class_1923 cp = new class_1923(chunkX, chunkZ);

                                                            existingChunks.add(cp);
                                                            chunksInThisRegion++;
                                                        }
                                                    }
                                                }
                                            } catch (Exception readEx) {
                                                // If the header can't be read, all 32 by 32 = 1024
                                                // slots are assumed to exist, so the count for this
                                                // region can exceed the chunks really stored.
                                                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to read region file {}: {}",
                                                        fileName, readEx.getMessage());
                                                // Fall back to assuming the whole region is filled if reading fails
                                                for (int cx = 0; cx < 32; cx++) {
                                                    for (int cz = 0; cz < 32; cz++) {
                                                        int chunkX = (regionX * 32) + cx;
                                                        int chunkZ = (regionZ * 32) + cz;
                                                        class_1923 cp = new class_1923(chunkX, chunkZ);
                                                        existingChunks.add(cp);
                                                        chunksInThisRegion++;
                                                    }
                                                }
                                            }

                                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: region {},{} - found {} existing chunks (read from .mca header)",
                                                    regionX, regionZ, chunksInThisRegion);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Parse errors, such as a non-numeric region coordinate, land
                                    // here and skip only this file.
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
            // Reached if resolving the path or listing the folder throws. The fallback repeats the
            // path resolution and assumes every region file is full.
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: failed to scan world storage: {}", e.getMessage());
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: using fallback - estimate chunks from .mca files");

            // Fallback: assume every region file is completely filled
            try {
                String dimPath = level.method_27983().method_29177().method_12832();
                MinecraftServer server = level.method_8503();
                Path worldPath = server.method_27050(class_5218.field_24188);
                // Same dimension-to-folder mapping as above and as in resolveRegionPath.
                Path regionPath = "overworld".equals(dimPath)
                        ? worldPath.resolve("region")
                        : "the_nether".equals(dimPath)
                            ? worldPath.resolve("DIM-1").resolve("region")
                            : "the_end".equals(dimPath)
                                ? worldPath.resolve("DIM1").resolve("region")
                                : worldPath.resolve("dimensions").resolve(level.method_27983().method_29177().method_12836()).resolve(level.method_27983().method_29177().method_12832()).resolve("region");

                if (Files.exists(regionPath)) {
                    try (Stream<Path> regionFiles = Files.list(regionPath)) {
                        // Runs sequentially with no per-file catch, so a badly named file throws
                        // to the outer catch and ends the fallback, keeping the chunks added
                        // before it.
                        regionFiles.filter(path -> path.toString().endsWith(".mca")).forEach(regionFile -> {
                                    String fileName = regionFile.getFileName().toString();
                                    if (fileName.startsWith("r.") && fileName.endsWith(".mca")) {
                                        String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
                                        if (parts.length == 2) {
                                            int regionX = Integer.parseInt(parts[0]);
                                            int regionZ = Integer.parseInt(parts[1]);
                                            // Adds all 1024 chunk positions for each region file,
                                            // whether or not they were ever generated.
                                            for (int cx = 0; cx < 32; cx++) {
                                                for (int cz = 0; cz < 32; cz++) {
                                                    int chunkX = (regionX * 32) + cx;
                                                    int chunkZ = (regionZ * 32) + cz;
                                                    class_1923 cp = new class_1923(chunkX, chunkZ);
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

        // May be empty if the folder is missing or every read failed; the caller then sets
        // totalChunksToScan from this size.
        return existingChunks;
    }

    /**
     * Auto-save scan data after completion (will create save file automatically)
     */
    private static void saveIndexDataAfterScan(MinecraftServer server) {
        // Wraps the save for use on the server thread after the background scan finishes.
        try {
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Starting auto-save after scan completion...");
            saveIndexData(server);
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to auto-save scan data: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Send scan progress update to all authorized players
     */
    private static void sendProgressUpdate() {
        // Builds one packet from the shared counters and sends it to each authorized online
        // player, on whatever thread the caller is running.
        try {
            ExplosionOverhaul.LOGGER.debug("sendProgressUpdate: {}/{} chunks, complete={}, L:{} D:{} G:{}",
                chunksScanned, totalChunksToScan, scanningComplete, lampsFound, dripstonesFound, glassBlocksFound);

            if (scanningComplete) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: sending final progress update to OP players - {}/{} chunks, lamps={}, dripstones={}, glass={}",
                    chunksScanned, totalChunksToScan, lampsFound, dripstonesFound, glassBlocksFound);
            }
            // Packs the shared counters as they are now. On the background path they hold final
            // values only after the scanner has copied them in.
            ScanProgressPacket packet = new ScanProgressPacket(
                totalChunksToScan,
                chunksScanned,
                scanningComplete,
                lampsFound,
                dripstonesFound,
                glassBlocksFound
            );
            // 仅向OP称号或单人世界管理员广播进度，避免权限泄漏
            MinecraftServer server = currentServer;
            // With no stored server, as before start or after stop, nothing is sent.
            if (server != null) {
                for (class_3222 player : server.method_3760().method_14571()) {
                    // Only authorized players receive progress, which in singleplayer means every
                    // player.
                    if (isPlayerAuthorized(player)) {
                        PacketHandler.sendToPlayer(player, packet);
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan progress update: {}", e.getMessage());
        }
    }

    /**
     * Send multi-thread progress update (thread-safe)
     */
    private static void sendMultiThreadProgressUpdate(int currentProcessed, int currentLamps, int currentDripstones, int currentGlass) {
        // HyperScanner posts this to the server thread with counter snapshots taken on a worker,
        // so the packet shows the scanner's live totals rather than the shared fields. Completion
        // is always false here; the final packet comes from sendProgressUpdate.
        try {
            ScanProgressPacket packet = new ScanProgressPacket(
                totalChunksToScan,
                currentProcessed, // Use the passed parameter instead of instance variable
                false, // Not complete yet
                currentLamps,
                currentDripstones,
                currentGlass
            );
            // 仅向OP称号或单人世界管理员广播进度，避免权限泄漏
            MinecraftServer server = currentServer;
            if (server != null) {
                for (class_3222 player : server.method_3760().method_14571()) {
                    if (isPlayerAuthorized(player)) {
                        PacketHandler.sendToPlayer(player, packet);
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send multi-thread progress update: {}", e.getMessage());
        }
    }

    /**
     * Send scan prompt packet to player
     */
    private static void sendScanPromptPacket(class_3222 player) {
        // Sends a show-prompt packet to one player with no authorization check; failures are only
        // logged.
        try {
            ScanPromptPacket packet = new ScanPromptPacket(true);
            PacketHandler.sendToPlayer(player, packet);
            ExplosionOverhaul.LOGGER.info("Sent scan prompt to player: {}", player.method_5477().getString());
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt: {}", e.getMessage());
        }
    }

    /**
     * Start manual scan after the user confirmed the scan prompt
     */
    public static void startManualScan() {
        // 检查区块扫描是否禁用
        if (isChunkScanningDisabled()) {
            // With indexing disabled, a confirm turns into a cancel, so the prompt still closes
            // and the declined flag is set.
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: manual scan cancelled - chunk scanning is disabled in config");
            cancelManualScan();
            return;
        }
        
        // Only start when a scan prompt is pending
        if (waitingForUserInput && pendingScanLevel != null) {
            // Clearing the waiting flag first makes a repeated confirm do nothing, because the
            // guard above then fails.
            waitingForUserInput = false;
            serverScanDecisionMade = true; // Mark server scan decision as made
            userDeclinedScan = false; // Reset declined flag

            // If this is a rescan operation, clear existing data first
            if (isRescanMode) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: clearing data for rescan as user confirmed");
                // A rescan wipes every dimension's index and the counters before the new scan
                // starts.
                clearScanDataSilent(); // Clear silently to avoid multiple packets

                // Delete old save file in rescan mode
                try {
                    // With the old save gone, hasSaveFile reports false until the new scan
                    // completes and is saved, so a join in the meantime gets the scan prompt
                    // rather than the load prompt.
                    MinecraftServer server = pendingScanLevel.method_8503();
                    Path saveFile = getSaveFilePath(server);
                    if (Files.exists(saveFile)) {
                        Files.delete(saveFile);
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: deleted old save file for rescan");
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to delete old save file: {}", e.getMessage());
                }
            }

            // Start appropriate scan type based on environment and mode
            if (isSingleplayer || isRescanMode) {
                // Both branches clear silently and end in scanExistingChunksOnServer across every
                // dimension, using the pending level's server; they differ only in what they log.
                startSingleplayerScan(pendingScanLevel);
            } else {
                startServerScan(pendingScanLevel.method_8503());
            }
            
            // Store the requesting player before clearing state
            class_3222 requestingPlayer = rescanRequestingPlayer;
            
            // The requester was captured above before these resets; clearing
            // rescanRequestingPlayer first would send the hide packet down the broadcast branch.
            pendingScanLevel = null;
            isRescanMode = false;
            rescanRequestingPlayer = null;

            // Hide the scan prompt for the requesting player, or for all authorized players
            try {
                // method_5805 is checked so that a requester who can no longer receive it is
                // skipped; in that case every authorized player gets the hide packet.
                if (requestingPlayer != null && requestingPlayer.method_5805()) {
                    // Send hide prompt only to the requesting player
                    ScanPromptPacket packet = new ScanPromptPacket(false);
                    PacketHandler.sendToPlayer(requestingPlayer, packet);
                } else {
                    // Fallback: send to all authorized players
                    MinecraftServer server = currentServer;
                    if (server != null) {
                        for (class_3222 player : server.method_3760().method_14571()) {
                            if (!isPlayerAuthorized(player)) continue;
                            ScanPromptPacket packet = new ScanPromptPacket(false);
                            PacketHandler.sendToPlayer(player, packet);
                        }
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to hide scan prompt: {}", e.getMessage());
            }
        }
    }


    /**
     * Load existing scan data from disk
     */
    public static void loadExistingData() {
        // Acts only while the load prompt is pending. The decision flag is set before loading, so
        // in multiplayer onChunkLoad and onServerTick may proceed once data is in place.
        if (waitingForLoadDecision && pendingScanLevel != null) {
            waitingForLoadDecision = false;
            serverScanDecisionMade = true;

            MinecraftServer server = pendingScanLevel.method_8503();
            // loadIndexData replaces the whole index and marks the scan complete, so the next
            // sendProgressUpdate carries zero counters with the complete flag set.
            boolean loaded = loadIndexData(server);

            if (loaded) {
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Successfully loaded existing scan data");
                // Send progress update to show loaded data
                sendProgressUpdate();

                // Hide the load prompt for all authorized players
                try {
                    MinecraftServer currentServerInstance = currentServer;
                    if (currentServerInstance != null) {
                        for (class_3222 serverPlayer : currentServerInstance.method_3760().method_14571()) {
                            if (!isPlayerAuthorized(serverPlayer)) continue;
                            ScanLoadPromptPacket packet = new ScanLoadPromptPacket(false);
                            PacketHandler.sendToPlayer(serverPlayer, packet);
                            ExplosionOverhaul.LOGGER.debug("Hidden load prompt for player: {}", serverPlayer.method_5477().getString());
                        }
                    }
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to hide load prompt: {}", e.getMessage());
                }
            } else {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Failed to load existing data, falling back to new scan");
                startNewScan();
            }

            // Cleared whichever way the load went, so a second load request does nothing.
            pendingScanLevel = null;
        }
    }

    /**
     * Switch from the load prompt to the scan prompt
     */
    public static void startNewScan() {
        // Turns a pending load decision into a pending scan decision. It starts nothing itself;
        // startManualScan or cancelManualScan must follow.
        if (waitingForLoadDecision && pendingScanLevel != null) {
            waitingForLoadDecision = false;
            serverScanDecisionMade = true;
            userDeclinedScan = false;

            // Switch from load prompt to scan prompt for all authorized players
            try {
                MinecraftServer server = currentServer;
                if (server != null) {
                    for (class_3222 serverPlayer : server.method_3760().method_14571()) {
                        if (!isPlayerAuthorized(serverPlayer)) continue;
                        // Hide load prompt
                        ScanLoadPromptPacket hideLoadPacket = new ScanLoadPromptPacket(false);
                        PacketHandler.sendToPlayer(serverPlayer, hideLoadPacket);
                        // Show scan prompt
                        ScanPromptPacket showScanPacket = new ScanPromptPacket(true);
                        PacketHandler.sendToPlayer(serverPlayer, showScanPacket);
                        ExplosionOverhaul.LOGGER.debug("Switched prompts for player: {}", serverPlayer.method_5477().getString());
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to switch prompts: {}", e.getMessage());
            }

            // Wait for the scan confirmation
            waitingForUserInput = true;
            // Reset to false after being set above, so in multiplayer onChunkLoad and onServerTick
            // stay blocked until the scan prompt is answered.
            serverScanDecisionMade = false;
            // Don't start scan ourselves - let player confirm
            // Don't clear pendingScanLevel - we need it for the scan operation
        }
    }

    /**
     * Cancel manual scan
     */
    public static void cancelManualScan() {
        // Acts only while a scan prompt is pending. Marking the decision as made but declined
        // opens the multiplayer gates, while userDeclinedScan still stops onChunkLoad and
        // onServerTick.
        if (waitingForUserInput) {
            waitingForUserInput = false;
            serverScanDecisionMade = true;
            userDeclinedScan = true;
            pendingScanLevel = null;
            
            // Store the requesting player before clearing state
            class_3222 requestingPlayer = rescanRequestingPlayer;
            isRescanMode = false;
            rescanRequestingPlayer = null;
            
            // Clear the scan queue and reset state
            chunkScanQueue.clear();
            // The index itself is left alone; only queued tick work and progress counters are
            // cleared, so a cancelled rescan keeps the earlier data in memory.
            totalChunksToScan = 0;
            chunksScanned = 0;
            scanningComplete = false;
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: manual scan cancelled by user - cleared scan queue");
            
            // Send hide prompt to the requesting player, or to all authorized players
            try {
                if (requestingPlayer != null && requestingPlayer.method_5805()) {
                    ScanPromptPacket packet = new ScanPromptPacket(false);
                    PacketHandler.sendToPlayer(requestingPlayer, packet);
                } else {
                    // Fallback: send to all authorized players
                    MinecraftServer server = currentServer;
                    if (server != null) {
                        for (class_3222 player : server.method_3760().method_14571()) {
                            if (!isPlayerAuthorized(player)) continue;
                            ScanPromptPacket packet = new ScanPromptPacket(false);
                            PacketHandler.sendToPlayer(player, packet);
                        }
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to hide scan prompt: {}", e.getMessage());
            }
        }
    }

    /**
     * Reset scan state (for admin command)
     */
    public static void resetScanState() {
        // Returns every prompt and decision flag to its starting value, so the next join prompts
        // again.
        waitingForUserInput = false;
        waitingForLoadDecision = false;
        pendingScanLevel = null;
        serverScanPromptShown = false;
        serverScanDecisionMade = false;
        isRescanMode = false;
        rescanRequestingPlayer = null;
        userDeclinedScan = false;
        hasSaveFile = false;

        // Reset initial scan flag and clear data, allowing next enter world trigger scan
        INITIAL_SCAN_ENQUEUED = false;
        // Saves only when a finished index exists, then wipes all data and sends a zeroed progress
        // packet.
        clearAndSaveData();

        ExplosionOverhaul.LOGGER.info("BlockIndexManager: scan state reset by command");
    }

    /**
     * Force a server-wide scan
     */
    public static void forceServerScan(MinecraftServer server) {
        // Skips any prompt: the reset clears flags and data, then a background scan of every
        // dimension starts at once. The decision flag stays false, so in multiplayer the tick
        // queue stays blocked, but the background scanner does not consult that flag.
        resetScanState();
        startServerScan(server);
    }

    /**
     * Force a singleplayer scan
     */
    public static void forceSingleplayerScan(class_3218 level) {
        // Same as forceServerScan but reaches the server through the given level; both scan every
        // dimension.
        resetScanState();
        startSingleplayerScan(level);
    }

    /**
     * Show rescan prompt to a specific player
     */
    public static void showRescanPrompt(class_3222 player) {
        // Set rescan mode and prompt for confirmation
        isRescanMode = true;
        // Marks a pending rescan for the player's level from method_51469. Only the requester sees
        // the prompt, and only a confirm through startManualScan wipes the index and deletes the
        // save.
        waitingForUserInput = true;
        pendingScanLevel = player.method_51469();
        rescanRequestingPlayer = player;
        
        serverScanPromptShown = true;
        serverScanDecisionMade = false;

        // Show the scan prompt to the requesting player only
        try {
            ScanPromptPacket packet = new ScanPromptPacket(true);
            PacketHandler.sendToPlayer(player, packet);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing rescan prompt to player: {}", player.method_5477().getString());
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send rescan prompt: {}", e.getMessage());
        }
    }

    /**
     * Send scan prompt packet to all authorized players
     */
    private static void sendScanPromptPacket(boolean show) {
        // Broadcast form of the prompt: each authorized online player gets a packet with the given
        // show flag.
        try {
            MinecraftServer server = currentServer;
            if (server != null) {
                for (class_3222 player : server.method_3760().method_14571()) {
                    if (!isPlayerAuthorized(player)) continue;
                    ScanPromptPacket packet = new ScanPromptPacket(show);
                    PacketHandler.sendToPlayer(player, packet);
                    if (show) {
                        ExplosionOverhaul.LOGGER.debug("Sent scan prompt to player: {}", player.method_5477().getString());
                    }
                }
            }
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt packet: {}", e.getMessage());
        }
    }
    
    /**
     * 检查方块状态是否为玻璃类方块（通用玻璃类检测）
     */
    private static boolean isGlassBlock(class_2680 state) {
        // Matches by registry id text, lowercased. Example: minecraft:white_stained_glass contains
        // glass and passes, while mekanism:structural_glass is on the default blacklist and
        // returns false before the substring test. If the id lookup throws, only two fixed
        // class_2246 blocks count.
        try {
            String blockName = class_7923.field_41175.method_10221(state.method_26204()).toString().toLowerCase();
            // 首先检查是否被黑名单保护
            if (isGlassProtected(blockName)) return false;
            // 通用检测：只要方块名称包含 "glass" 就识别为玻璃类方块
            return blockName.contains("glass");
        } catch (Exception e) {
            // 如果获取方块名称失败，回退到原版玻璃检测
            return state.method_27852(class_2246.field_10033) || state.method_27852(class_2246.field_27115);
        }
    }
    
    
    /**
     * 检查方块名称是否为红石灯
     */
    private static boolean isLampName(String name) {
        return "minecraft:redstone_lamp".equals(name);
    }
    
    /**
     * 检查方块名称是否为滴水石
     */
    private static boolean isDripstoneName(String name) {
        return "minecraft:pointed_dripstone".equals(name);
    }
    
    /**
     * 检查方块名称是否为玻璃类方块（通用检测）
     */
    private static boolean isGlassName(String name) {
        // Name-only counterpart of isGlassBlock for palette entries, where no state object exists;
        // null gives false. The blacklist holds lowercase ids, so a name matches an entry only
        // when it is lowercase too.
        return name != null && name.contains("glass")
            && !isGlassProtected(name);
    }

    /**
     * Reports whether a state's id is on the blacklist, the other side of the test in
     * isGlassBlock; any lookup failure counts as not protected.
     */
    public static boolean isReinforcedGlass(class_2680 state) {
        try {
            String blockName = class_7923.field_41175.method_10221(state.method_26204()).toString().toLowerCase();
            return isGlassProtected(blockName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a copy, so callers can't change the live list; edits go through
     * setReinforcedGlassBlacklist.
     */
    public static List<String> getReinforcedGlassBlacklist() {
        return new ArrayList<>(GLASS_BLACKLIST);
    }

    public static List<String> getDefaultReinforcedGlassBlacklist() {
        return new ArrayList<>(DEFAULT_REINFORCED_GLASS_BLACKLIST);
    }

    /**
     * Normalizes and swaps the list in memory first, then writes it. A failed write is logged, and
     * the new list stays active while the file keeps the old one.
     */
    public static void setReinforcedGlassBlacklist(List<String> list) {
        applyGlassBlacklistList(list);
        saveGlassBlacklistToJson();
    }

    /**
     * createDirectories accepts a folder that already exists, so this can run before every read
     * and write.
     */
    private static void ensureModConfigDirectory() {
        try {
            Files.createDirectories(MOD_CONFIG_DIRECTORY);
        } catch (IOException e) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to create config directory for glass blacklist", e);
        }
    }

    /**
     * On first run the defaults are applied and written out, giving an editable file. A file
     * holding JSON null, or one that fails to parse, also falls back to the defaults in memory,
     * but the file is not rewritten.
     */
    private static void loadGlassBlacklistFromJson() {
        ensureModConfigDirectory();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        if (!Files.exists(GLASS_BLACKLIST_FILE)) {
            applyGlassBlacklistList(DEFAULT_REINFORCED_GLASS_BLACKLIST);
            saveGlassBlacklistToJson();
            return;
        }
        try (Reader reader = Files.newBufferedReader(GLASS_BLACKLIST_FILE)) {
            Type type = new TypeToken<List<String>>() {}.getType();
            List<String> list = gson.fromJson(reader, type);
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

    /**
     * Writes the normalized in-memory list, not what a caller passed, as a pretty-printed JSON
     * array that replaces the file whole.
     */
    private static void saveGlassBlacklistToJson() {
        ensureModConfigDirectory();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (Writer writer = Files.newBufferedWriter(GLASS_BLACKLIST_FILE)) {
            gson.toJson(new ArrayList<>(GLASS_BLACKLIST), writer);
        } catch (IOException e) {
            ExplosionOverhaul.LOGGER.warn("BlockIndexManager: failed to save GlassBlacklist.json", e);
        }
    }

    /**
     * The list and the lookup set are both rebuilt from one normalized list. The set that the
     * glass tests read is replaced in one step.
     */
    private static void applyGlassBlacklistList(List<String> list) {
        List<String> normalized = normalizeBlacklist(list);
        GLASS_BLACKLIST.clear();
        GLASS_BLACKLIST.addAll(normalized);
        GLASS_BLACKLIST_LOOKUP.set(new HashSet<>(normalized));
    }

    /**
     * Trims, lowercases with the root locale, and drops nulls, blanks and repeats while keeping
     * first-seen order. Example: [" Mekanism:Structural_Glass ", "mekanism:structural_glass",
     * null, ""] becomes ["mekanism:structural_glass"]; a null list gives an empty one.
     */
    private static List<String> normalizeBlacklist(List<String> entries) {
        if (entries == null) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String raw : entries) {
            if (raw == null) {
                continue;
            }
            String candidate = raw.trim().toLowerCase(Locale.ROOT);
            if (candidate.isEmpty() || !seen.add(candidate)) {
                continue;
            }
            result.add(candidate);
        }
        return result;
    }

    /**
     * Exact membership on the full id, with no prefix or wildcard matching.
     */
    private static boolean isGlassProtected(String name) {
        return GLASS_BLACKLIST_LOOKUP.get().contains(name);
    }

    /**
     * Get world identifier for save file naming
     */
    private static String generateWorldId(MinecraftServer server) {
        // Combines the world folder name with the level.dat world name, so two worlds with the
        // same name in different folders get different ids. Blank parts are replaced by world and
        // Unknown.
        try {
            Path worldPath = server.method_27050(class_5218.field_24188);

            // World name from level.dat
            String worldName = server.method_27728().method_150();
            String folderName = worldPath.getFileName().toString();

            // Debug logging
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: World path: {}", worldPath);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: World name from level.dat: '{}'", worldName);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Folder name: '{}'", folderName);

            if (folderName == null || folderName.trim().isEmpty()) {
                folderName = "world";
            }
            if (worldName == null || worldName.trim().isEmpty()) {
                worldName = "Unknown";
            }

            // Combine folder name and world name for uniqueness
            String combined = folderName + "_" + worldName;
            // Every character that is not a letter, digit, underscore or hyphen becomes an
            // underscore, and then the result is lowercased. Example: folder world and name My
            // World! give world_My World!, then world_My_World_, then world_my_world_.
            String result = combined.replaceAll("[^a-zA-Z0-9_-]", "_").toLowerCase();

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Generated world ID: '{}'", result);
            return result;
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("Failed to generate world ID, using fallback: {}", e.getMessage());
            // The fallback embeds the current time, so its value differs on every call.
            String fallback = "unknown_world_" + System.currentTimeMillis();
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Using fallback ID: '{}'", fallback);
            return fallback;
        }
    }

    /**
     * Get save file path for current world (in the config directory next to the world folder)
     */
    private static Path getSaveFilePath(MinecraftServer server) {
        // Recomputes the id and makes sure the folder exists on each call; hasSaveFile,
        // saveIndexData, loadIndexData and the rescan delete all go through here.
        String worldId = generateWorldId(server);
        
        // Resolved from the world folder's parent, so worlds that share that parent share one
        // folder and are told apart only by the id in the file name.
        Path configDir = server.method_27050(class_5218.field_24188).getParent().resolve("config").resolve("explosionoverhaul");
        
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
     * Save scan data to disk
     */
    public static void saveIndexData(MinecraftServer server) {
        // Runs after a finished scan, on server stop, and before clears. The checks below run in
        // order: an unfinished scan deletes any save, an empty index writes nothing, and very
        // short JSON writes nothing.
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: Attempting to save data...");
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: IndexByDimension size: {}", indexByDimension.size());

        try {
            Path saveFile = getSaveFilePath(server);
            
            // 数据完整性检查：如果扫描不完整，删除无效存档而不是保存损坏数据
            if (!scanningComplete) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Scan incomplete - deleting save file instead of saving corrupted data");
                // Because an unfinished scan deletes the file for this world, calling this while a
                // scan is running discards the previous save as well.
                if (Files.exists(saveFile)) {
                    Files.delete(saveFile);
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: Deleted incomplete save file: {}", saveFile);
                }
                return;
            }
            
            // If no data to save, don't create file
            if (indexByDimension.isEmpty()) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: No data to save - index is empty!");
                return;
            }

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Saving to file: {}", saveFile);

            // Create save data structure
            Map<String, Map<String, Set<Long>>> saveData = new HashMap<>();
            int totalBlocks = 0;

            // Output nests the dimension id text, then the chunk key as a decimal string, since
            // JSON object keys must be strings, then the packed positions as numbers.
            for (var dimEntry : indexByDimension.entrySet()) {
                String dimKey = dimEntry.getKey().method_29177().toString();
                Map<String, Set<Long>> chunkMap = new HashMap<>();

                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Processing dimension: {}", dimKey);
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: Chunks in dimension: {}", dimEntry.getValue().size());

                for (var chunkEntry : dimEntry.getValue().entrySet()) {
                    Set<Long> blocks = chunkEntry.getValue();
                    if (!blocks.isEmpty()) { // Only save chunks with blocks
                        chunkMap.put(chunkEntry.getKey().toString(), blocks);
                        totalBlocks += blocks.size();
                    }
                }

                // Dimensions whose chunks are all empty are left out, so an index with no
                // positions produces {} and fails the size check below.
                if (!chunkMap.isEmpty()) {
                    saveData.put(dimKey, chunkMap);
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: Added {} chunks with blocks to save data for dimension {}", chunkMap.size(), dimKey);
                }
            }

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Total blocks to save: {}", totalBlocks);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Dimensions to save: {}", saveData.size());

            Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();

            // Pretty-printed for readability; the plain Gson in loadIndexData reads either form.
            String json = gson.toJson(saveData);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: JSON length: {}", json.length());
            
            // 确保数据有效性：如果保存的数据看起来异常（例如完全空但扫描完成了），则不保存
            if (json.length() < 20) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: JSON too small ({} bytes) - skipping save to prevent corruption", json.length());
                return;
            }
            
            // Encoded with the platform default charset, the same one loadIndexData decodes with;
            // any earlier file is replaced.
            Files.write(saveFile, json.getBytes());

            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Successfully saved index data to {}", saveFile);

        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.error("BlockIndexManager: Failed to save index data: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Load scan data from disk
     */
    public static boolean loadIndexData(MinecraftServer server) {
        try {
            Path saveFile = getSaveFilePath(server);
            if (!Files.exists(saveFile)) {
                ExplosionOverhaul.LOGGER.debug("BlockIndexManager: No save file found at {}", saveFile);
                return false;
            }

            // Read whole into memory; the JSON must parse into the same nested map shape that
            // saveIndexData writes.
            String json = new String(Files.readAllBytes(saveFile));
            // Use default Gson for data loading (matches serialization)
            Gson gson = new Gson();

            TypeToken<Map<String, Map<String, Set<Long>>>> typeToken = new TypeToken<Map<String, Map<String, Set<Long>>>>() {};
            Map<String, Map<String, Set<Long>>> saveData = gson.fromJson(json, typeToken.getType());

            // An empty object, or a file holding JSON null, counts as no data, and the index in
            // memory is left untouched.
            if (saveData == null || saveData.isEmpty()) {
                ExplosionOverhaul.LOGGER.warn("BlockIndexManager: Save file is empty or corrupted");
                return false;
            }

            // Clear current data and load from save file
            indexByDimension.clear();

            // The in-memory index has just been cleared, so from here a failing dimension is
            // dropped while the others still load.
            for (var dimEntry : saveData.entrySet()) {
                try {
                    // Text that isn't a valid identifier yields null and is rejected explicitly,
                    // landing in the per-dimension catch.
                    class_2960 parsed = class_2960.method_12829(dimEntry.getKey());
                    if (parsed == null) {
                        throw new IllegalArgumentException("Invalid dimension id: " + dimEntry.getKey());
                    }
                    class_5321<class_1937> dimKey = class_5321.method_29179(class_7924.field_41223, parsed);
                    ConcurrentHashMap<Long, Set<Long>> chunkMap = new ConcurrentHashMap<>();

                    for (var chunkEntry : dimEntry.getValue().entrySet()) {
                        // Chunk keys come back as decimal strings and are parsed to the same
                        // 64-bit keys chunkKey produces; one malformed key fails its whole
                        // dimension.
                        Long chunkKey = Long.parseLong(chunkEntry.getKey());
                        // Rebuilt as concurrent sets, so later register and unregister calls work
                        // on loaded data as they do on scanned data.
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

            // Set scan as complete since we loaded existing data
            scanningComplete = true;
            totalChunksToScan = 0; // Reset since we're not actually scanning
            chunksScanned = 0;
            // Counters start at zero after a load because the file stores positions but not their
            // kinds, so the HUD shows no found blocks for loaded data.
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
        // Requires a regular file, so a folder with the save file's name does not count.
        Path saveFile = getSaveFilePath(server);
        return Files.exists(saveFile) && Files.isRegularFile(saveFile);
    }

    /**
     * Get the number of chunks to scan per tick based on CPU usage config
     */
    private static int getChunksToScanPerTick() {
        int cpuPercent = Config.COMMON.scan.cpuUsagePercent.get();
        
        // 100% = 500区块/tick，按CPU使用率线性缩放，最少1个
        int baseChunks = 500;
        
        // Linear in the configured percent against a base of 500. Examples: 25 gives 125 chunks
        // per tick, 100 gives 500, and 0 gives 0, which the max raises to 1.
        return Math.max(1, (baseChunks * cpuPercent) / 100);
    }
    
    /**
     * 检查区块扫描是否禁用
     */
    private static boolean isChunkScanningDisabled() {
        // 直接读取启用区块扫描的配置项（true=启用）
        return !Config.COMMON.scan.enableBlockIndexing.get();
    }
    
    /**
     * 检查扫描是否正在进行中
     */
    private static boolean isScanning() {
        // True only between a scan setting a positive total and its completion; a scan with zero
        // chunks never counts as running.
        return totalChunksToScan > 0 && !scanningComplete;
    }
    
    /**
     * 检查是否处于重新扫描模式
     */
    public static boolean isRescanMode() {
        return isRescanMode;
    }
    
    /**
     * Register block to index
     */
    public static void register(class_3218 level, class_2338 pos, BlockType type) {
        // Only the position is stored and the type argument does not affect the index; getNearby
        // makes up for this by checking the live block.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        class_1923 cp = new class_1923(pos);
        long ck = chunkKey(cp);
        dimIndex.computeIfAbsent(ck, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(packPos(pos));
    }
    
    /**
     * Unregister block from index
     */
    public static void unregister(class_3218 level, class_2338 pos, BlockType type) {
        // Removing the last position also removes the chunk's entry, which lets scanChunk search
        // that chunk again if it is queued later.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        class_1923 cp = new class_1923(pos);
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
     * Scan chunk for blocks
     */
    public static void scanChunk(class_3218 level, class_1923 cp) {
        // Searches one chunk of a live level on the calling thread; onServerTick calls it for each
        // queued task.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        long ck = chunkKey(cp);
        
        // Skip if already indexed
        if (dimIndex.containsKey(ck)) {
            // A chunk that already has entries, from a load, the background scanner or a
            // placement, is left alone and not counted toward progress.
            return;
        }
        
        // The chunk's starting block x and z; every column 0 to 15 is offset from them.
        int baseX = cp.method_8326();
        int baseZ = cp.method_8328();
        Set<Long> set = Collections.newSetFromMap(new ConcurrentHashMap<>());
        int chunkLamps = 0;
        int chunkDripstones = 0;
        int chunkGlass = 0;
        
        // Scan all blocks in chunk and detect block types
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // Covers the level's full height. For a level 384 blocks tall this is 16 × 16 ×
                // 384 = 98,304 state reads per chunk.
                for (int y = level.method_31607(); y < level.method_31600(); y++) {
                    class_2338 pos = new class_2338(baseX + lx, y, baseZ + lz);
                    
                    // Ensure chunk data is loaded
                    if (level.method_8477(pos)) {
                        class_2680 state = level.method_8320(pos);
                        
                        // Check if it's target block type
                        if (state.method_27852(class_2246.field_10524)) {
                            set.add(packPos(pos));
                            chunkLamps++;
                        } else if (state.method_27852(class_2246.field_28048)) {
                            set.add(packPos(pos));
                            chunkDripstones++;
                        } else if (isGlassBlock(state)) {
                            set.add(packPos(pos));
                            chunkGlass++;
                        }
                    }
                }
            }
        }
        
        // Update totals statistics
        lampsFound += chunkLamps;
        dripstonesFound += chunkDripstones;
        glassBlocksFound += chunkGlass;
        
        // Save results
        if (!set.isEmpty()) {
            // Chunks with no hits get no entry, so they are not remembered as scanned and would be
            // searched again if queued once more.
            dimIndex.put(ck, set);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Found {} blocks in chunk {} {}: {}",
                set.size(), cp.field_9181, cp.field_9180,
                set.size() > 10 ? set.size() + " blocks" : set);
        }
        
        // Update scan progress
        chunksScanned++;
        // Completion needs a positive total, so tick scans of chunk-load tasks with no total set
        // never finish a scan here. Example: with a total of 1000, the thousandth counted chunk
        // marks the scan complete, totals the index and saves it.
        if (chunksScanned >= totalChunksToScan && totalChunksToScan > 0) {
            scanningComplete = true;
            
            // Calculate total blocks found across all dimensions
            int totalBlocksFound = 0;
            // Sums across every dimension, including data kept from earlier scans, so it can
            // exceed this scan's own counters.
            for (var dimEntry : indexByDimension.entrySet()) {
                for (var chunkEntry : dimEntry.getValue().entrySet()) {
                    totalBlocksFound += chunkEntry.getValue().size();
                }
            }
            
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: chunk scanning completed! Scanned {}/{} chunks", chunksScanned, totalChunksToScan);
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: Found {} total blocks across {} dimensions", totalBlocksFound, indexByDimension.size());
            
            // Auto-save scan data
            try {
                MinecraftServer server = currentServer;
                if (server != null) {
                    ExplosionOverhaul.LOGGER.info("BlockIndexManager: Starting auto-save after scan completion...");
                    // Runs on the calling thread, which on the tick path is the server thread.
                    saveIndexData(server);
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to auto-save scan data: {}", e.getMessage());
                e.printStackTrace();
            }
            
            // Send final update on the server thread
            try {
                MinecraftServer server = currentServer;
                if (server != null) {
                    server.execute(() -> sendProgressUpdate());
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to enqueue final progress update: {}", e.getMessage());
            }
        }
        
        // Send progress update every 10 chunks or on completion
        if (chunksScanned % 10 == 0 || scanningComplete) {
            // Sent on every tenth counted chunk and on completion: counts 10, 20 and 30 trigger a
            // packet, 15 does not.
            sendProgressUpdate();
        }
    }
    
    /**
     * Remove chunk index
     */
    public static void removeChunk(class_3218 level, class_1923 cp) {
        // Drops the chunk's positions and its pending mark; a task already in chunkScanQueue stays
        // there and will search the chunk again.
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        long ck = chunkKey(cp);
        dimIndex.remove(ck);
        // Also remove from pending set
        Set<Long> pending = getOrCreatePendingSet(level);
        pending.remove(ck);
    }
    
    /**
     * Get all block positions of specified type near center point within radius
     */
    public static List<class_2338> getNearby(class_3218 level, class_2338 center, int radius, BlockType type) {
        // Collects indexed positions of the requested kind within a sphere of the given radius. It
        // visits only the chunks under the bounding square, tests each stored position's distance,
        // and confirms the live block.
        List<class_2338> result = new ArrayList<>();
        
        // Calculate radius range
        int minX = center.method_10263() - radius;
        int maxX = center.method_10263() + radius;
        int minZ = center.method_10260() - radius;
        int maxZ = center.method_10260() + radius;
        
        // Convert to chunk coordinates
        int minChunkX = minX >> 4;
        // Shifting right by 4 divides by 16 rounding toward negative infinity, so block x -1 lands
        // in chunk -1 and x 15 in chunk 0. Example: center x 20 with radius 10 spans x 10 to 30,
        // which is chunks 0 and 1.
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;
        
        ConcurrentHashMap<Long, Set<Long>> dimIndex = getOrCreateDimIndex(level);
        // Compared with squared distances to avoid a square root; the long keeps the squared
        // radius from overflowing for large radii.
        long r2 = (long) radius * radius;
        
        // Iterate through all chunks in radius
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                long ck = chunkKey(new class_1923(cx, cz));
                Set<Long> set = dimIndex.get(ck);
                
                // Chunks in the square are only candidates; each stored position is then tested
                // against the sphere, y included.
                if (set != null && !set.isEmpty()) {
                    for (long packed : set) {
                        class_2338 pos = unpackPos(packed);
                        
                        // Calculate exact distance (Euclidean distance)
                        long dx = pos.method_10263() - center.method_10263();
                        long dy = pos.method_10264() - center.method_10264();
                        long dz = pos.method_10260() - center.method_10260();
                        if (dx * dx + dy * dy + dz * dz <= r2) {
                            // Verify block type is still correct (safety check)
                            class_2680 state = level.method_8320(pos);
                            // Positions whose current block isn't of the requested kind are
                            // skipped but not removed from the index.
                            if (type == BlockType.LAMP && state.method_27852(class_2246.field_10524)) {
                                result.add(pos);
                            } else if (type == BlockType.DRIPSTONE && state.method_27852(class_2246.field_28048)) {
                                result.add(pos);
                            } else if (type == BlockType.GLASS && isGlassBlock(state)) {
                                result.add(pos);
                            }
                        }
                    }
                }
            }
        }
        
        // Order follows map iteration, so the list is not sorted by distance.
        return result;
    }
    
    /**
     * Handle chunk load event
     */
    private static void onChunkLoad(class_3218 level, class_2818 chunk) {
        // 检查全局开关
        if (!ENABLED) return;
        
        // 检查区块扫描是否禁用
        if (isChunkScanningDisabled()) {
            // The checks in this handler run in order and each one ends it: indexing off, indexing
            // disabled, a declined scan, a pending multiplayer decision, an initial scan already
            // enqueued, a different dimension from the last scanned, and a finished scan.
            return;
        }
        
        // 用户拒绝扫描时跳过
        if (userDeclinedScan) {
            return;
        }
        
        // 检查扫描决策
        // 服务器多人世界：必须有用户明确确认
        if (!isSingleplayer && !serverScanDecisionMade) {
            return;
        }
        
        // 初始扫描已入队时不再入队
        if (INITIAL_SCAN_ENQUEUED) return;
        
        // 检查世界限制：如果已经扫描过特定世界，且当前世界不同，则禁止新扫描
        class_5321<class_1937> chunkDimension = level.method_27983();
        // A null lastScannedDimension accepts any dimension; once scanSingleWorld has run, loads
        // elsewhere are ignored.
        if (lastScannedDimension != null && 
            !lastScannedDimension.equals(chunkDimension)) {
            // 已经扫描过其他世界的区块，禁止在当前世界新增扫描
            return;
        }
        
        // 如果已完成一次扫描，则不再在加载区块时入队
        if (scanningComplete) return;
        
        // pending.add returns false for a chunk that is already queued, so a chunk loaded
        // repeatedly before its turn yields one task.
        long ck = chunkKey(chunk.method_12004());
        Set<Long> pending = getOrCreatePendingSet(level);
        if (pending.add(ck)) {
            chunkScanQueue.add(new ScanTask(level.method_27983(), chunk.method_12004()));
        }
    }
    
    /**
     * Handle chunk unload event
     */
    private static void onChunkUnload(class_3218 level, class_2818 chunk) {
        // Runs even while a scan is declined or disabled, so stale pending marks do not outlive
        // the chunk.
        if (!ENABLED) return; // 检查全局开关
        
        // The queue removal below is linear in the queue's length and matches by both dimension
        // and chunk, so chunks with the same coordinates in other dimensions stay queued.
        getOrCreatePendingSet(level).remove(chunkKey(chunk.method_12004()));
        // Remove from queue (lightweight removal)
        chunkScanQueue.removeIf(t -> t.dim().equals(level.method_27983()) && t.chunkPos().equals(chunk.method_12004()));
    }
    
    /**
     * Handle block place event
     */
    private static void onBlockPlaced(class_3218 level, class_2338 pos, class_2680 state) {
        // Classifies with the same order of tests as scanChunk and indexes at most one kind; any
        // other block is ignored.
        if (!ENABLED) return; // 检查全局开关
        
        if (state.method_27852(class_2246.field_10524)) {
            register(level, pos, BlockType.LAMP);
        } else if (state.method_27852(class_2246.field_28048)) {
            register(level, pos, BlockType.DRIPSTONE);
        } else if (isGlassBlock(state)) {
            register(level, pos, BlockType.GLASS);
        }
    }
    
    /**
     * Handle block break event
     */
    private static void onBlockBroken(class_3218 level, class_2338 pos) {
        // unregister ignores its type, so the first call removes the position if present and the
        // next two find nothing.
        if (!ENABLED) return; // 检查全局开关
        
        // Remove index for any block type
        unregister(level, pos, BlockType.LAMP);
        unregister(level, pos, BlockType.DRIPSTONE);
        unregister(level, pos, BlockType.GLASS);
    }
    
    /**
     * Check if player has authorization to access scanning functionality:
     * permission level 2, or any player in singleplayer
     */
    public static boolean isPlayerAuthorized(class_3222 player) {
        // In singleplayer every player passes; otherwise method_5687(2) must hold.
        if (player == null) return false;
        
        return player.method_5687(2) || isSingleplayer;
    }

    /**
     * Handle player join server event
     */
    private static void onPlayerJoinServer(class_3222 player) {
        if (!ENABLED) return;
        
        // 检查区块扫描是否禁用
        if (isChunkScanningDisabled()) {
            return; // Don't interfere with other systems
        }
        
        // Check if player is authorized for scanning
        boolean isAuthorized = isPlayerAuthorized(player);
        
        // The save check uses the joining player's level and its server; getSaveFilePath also
        // creates the config folder along the way.
        class_3218 level = player.method_51469();
        MinecraftServer server = level.method_8503();
        
        // Check if save file exists
        boolean saveFileExists = hasSaveFile(server);

        // Singleplayer: a prompt appears only when nothing is pending, running, finished or
        // declined; otherwise a running scan's progress is replayed to the joiner.
        if (isSingleplayer) {
            // Singleplayer: show per player
            // 玩家加入时只有在未开始扫描时才重置数据
            // 如果扫描已经在进行中，不要重置数据，让回调继续更新同一个进度
            // 检查是否正在等待用户输入（弹窗状态）或正在扫描
            if (!waitingForUserInput && !waitingForLoadDecision && !scanningComplete && !isScanning()) {
                // 只有在既不是扫描中也没有等待用户输入时才重置
                chunkScanQueue.clear();
                // Reached only with no scan running or done, so leftover queued tick work is
                // discarded before a fresh prompt.
                totalChunksToScan = 0;
                chunksScanned = 0;
            }

            // 只有在没有等待用户输入且没有待处理扫描时才显示弹窗
            if (!waitingForUserInput && !waitingForLoadDecision && !isScanning() && !scanningComplete && !userDeclinedScan) {
                pendingScanLevel = level;

                // Only authorized players see prompts
                if (isAuthorized) {
                    // A save file takes priority: the load prompt is shown, and the scan prompt
                    // follows only if the user picks a new scan through startNewScan.
                    if (saveFileExists) {
                        // Show load prompt if save file exists
                        waitingForLoadDecision = true;
                        hasSaveFile = true;
                        try {
                            ScanLoadPromptPacket packet = new ScanLoadPromptPacket(true);
                            PacketHandler.sendToPlayer(player, packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing load prompt for existing save file in world: {}", level.method_27983().method_29177());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send load prompt: {}", e.getMessage());
                        }
                    } else {
                        // Show scan prompt if no save file
                        waitingForUserInput = true;
                        hasSaveFile = false;
                        try {
                            ScanPromptPacket packet = new ScanPromptPacket(true);
                            PacketHandler.sendToPlayer(player, packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: sent scan prompt to joining player: {}", player.method_5477().getString());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt to joining player: {}", e.getMessage());
                            // If the direct send throws, the prompt is broadcast to all authorized
                            // players instead.
                            sendScanPromptPacket(true);
                        }
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: waiting for user input to start scan in world: {}", level.method_27983().method_29177());
                    }
                }
            } else if ((isScanning() || (!chunkScanQueue.isEmpty() && totalChunksToScan > 0)) && isAuthorized) {
                // Gives a rejoining authorized player the current counters so the HUD resumes; on
                // the background path these still hold the zeros set at the start until the scan
                // finishes.
                try {
                    ScanProgressPacket packet = new ScanProgressPacket(
                        totalChunksToScan, chunksScanned, scanningComplete,
                        lampsFound, dripstonesFound, glassBlocksFound
                    );
                    PacketHandler.sendToPlayer(player, packet);
                    ExplosionOverhaul.LOGGER.debug("Sent scan progress to rejoining player: {}/{} chunks", chunksScanned, totalChunksToScan);
                } catch (Exception e) {
                    ExplosionOverhaul.LOGGER.warn("Failed to send scan progress to rejoining player: {}", e.getMessage());
                }
            }
        } else {
            // Server: authorized players get the pending decision prompt, or the
            // progress of a running scan once the decision has been made.
            if (!serverScanDecisionMade && !userDeclinedScan) {
                // Only OP can make scan decisions. If authorized, present prompt.
                if (isAuthorized) {
                    // While no decision exists, every authorized joiner is shown the prompt; this
                    // flag only changes which line is logged.
                    if (!serverScanPromptShown) {
                        serverScanPromptShown = true;
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: first player joined server, waiting for scan decision from: {}", player.method_5477().getString());
                    } else {
                        ExplosionOverhaul.LOGGER.info("BlockIndexManager: additional player joined server, showing pending decision to: {}", player.method_5477().getString());
                    }

                    // The latest authorized joiner's level becomes the pending one, replacing any
                    // earlier one.
                    pendingScanLevel = level;

                    if (saveFileExists) {
                        // Show load prompt if save file exists
                        waitingForLoadDecision = true;
                        hasSaveFile = true;
                        try {
                            ScanLoadPromptPacket packet = new ScanLoadPromptPacket(true);
                            PacketHandler.sendToPlayer(player, packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing load prompt for existing save file to OP: {}", player.method_5477().getString());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send load prompt: {}", e.getMessage());
                        }
                    } else {
                        // Show scan prompt if no save file
                        waitingForUserInput = true;
                        hasSaveFile = false;
                        try {
                            ScanPromptPacket packet = new ScanPromptPacket(true);
                            PacketHandler.sendToPlayer(player, packet);
                            ExplosionOverhaul.LOGGER.info("BlockIndexManager: showing scan prompt to OP: {}", player.method_5477().getString());
                        } catch (Exception e) {
                            ExplosionOverhaul.LOGGER.warn("Failed to send scan prompt: {}", e.getMessage());
                        }
                    }
                }
            } else {
                // Scan decision already made. If a scan is in progress, send a
                // progress packet so this player can update their client HUD.
                if (totalChunksToScan > 0 && !scanningComplete && isAuthorized) {
                    // Once a decision exists, a packet goes only to authorized joiners while a
                    // scan is unfinished; a declined scan sends nothing.
                    try {
                        ScanProgressPacket packet = new ScanProgressPacket(
                            totalChunksToScan, chunksScanned, scanningComplete,
                            lampsFound, dripstonesFound, glassBlocksFound
                        );
                        PacketHandler.sendToPlayer(player, packet);
                        ExplosionOverhaul.LOGGER.debug("Sent scan progress to joining player: {}/{} chunks", chunksScanned, totalChunksToScan);
                    } catch (Exception e) {
                        ExplosionOverhaul.LOGGER.warn("Failed to send scan progress to joining player: {}", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Handle server tick for scan processing
     */
    private static void onServerTick(MinecraftServer server) {
        // 检查区块扫描是否禁用
        if (isChunkScanningDisabled()) {
            return; // Don't interfere with other systems
        }
        
        // 用户拒绝扫描时跳过处理
        if (userDeclinedScan) return;
        
        // 服务器多人模式：必须用户明确确认后才开始处理队列
        // 单人模式：默认允许
        if (!isSingleplayer && !serverScanDecisionMade) {
            return;
        }
        
        // Process a limited number of queued chunk scan tasks each tick
        int chunksToScan = getChunksToScanPerTick();
        // At most getChunksToScanPerTick tasks run per tick, stopping early when the queue is
        // empty; a missing level or an exception still uses up a slot.
        for (int processed = 0; processed < chunksToScan; processed++) {
            ScanTask task = chunkScanQueue.poll();
            if (task == null) break;
            
            // The level is looked up by key each time; a dimension no longer present drops its
            // task without counting it.
            class_3218 level = server.method_3847(task.dim());
            if (level != null) {
                try {
                    scanChunk(level, task.chunkPos());
                    // remove pending flag when done
                    long ck = chunkKey(task.chunkPos());
                    Set<Long> pending = getOrCreatePendingSet(level);
                    // Skipped when scanChunk throws, which leaves the chunk marked pending, so
                    // onChunkLoad won't queue it again until it unloads.
                    pending.remove(ck);
                } catch (Exception ex) {
                    ExplosionOverhaul.LOGGER.warn("BlockIndexManager: error scanning chunk {} {}: {}", task.chunkPos().field_9181, task.chunkPos().field_9180, ex.toString());
                }
            }
        }
    }
    
    /**
     * Handle server start
     */
    private static void onServerStarted(MinecraftServer server) {
        // Stored before the enabled check, so packets can still be sent while indexing is off.
        currentServer = server; // Store server reference
        // Cleared here because stop and singleplayer logout leave it set; without this a scan
        // started after them would stop at once.
        abortCurrentScan = false;
        if (!ENABLED) return; // 检查全局开关
        
        // 检查区块扫描是否禁用
        if (isChunkScanningDisabled()) {
            return; // Don't interfere with other systems
        }
        
        // 如果当前配置确保仅扫描一次且已经入队过，则不再重复入队
        if (INITIAL_SCAN_ENQUEUED) return;
        
        // Detect if singleplayer
        isSingleplayer = server.method_3724();
        
        // 重置用户拒绝扫描标志
        if (!isSingleplayer) {
            // A decline is forgotten on every multiplayer start; in singleplayer the stop and
            // logout handlers clear it instead.
            userDeclinedScan = false;
        }
        
        // 重置扫描决策
        serverScanPromptShown = false;
        serverScanDecisionMade = false;
        
        if (isSingleplayer) {
            // In singleplayer, defer scanning until user enters world
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: singleplayer detected, will scan on world entry");
            // Both branches set the flag, so after start onChunkLoad queues nothing until
            // resetScanState clears it; scanning begins from a prompt instead.
            INITIAL_SCAN_ENQUEUED = true; // Prevent server-wide scan
        } else {
            // In server, wait for user decision before scanning
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: multiplayer server detected, will wait for user decision before scanning");
            // DO NOT enqueue scan immediately - wait for user decision
            INITIAL_SCAN_ENQUEUED = true;
        }
    }

    /**
     * 后台扫描任务（不阻塞服务器线程）
     */
    private static void scanExistingChunksOnServer(MinecraftServer server) {
        // Resets counters and tick-path state, then prepareTasks reads every region header of
        // every level on the calling thread, so the total is known before the first packet.
        try {
            // reset counters
            chunksScanned = 0;
            scanningComplete = false;
            lampsFound = 0;
            dripstonesFound = 0;
            glassBlocksFound = 0;
            chunkScanQueue.clear();
            // Tick-path work is dropped here, so the tick path and the background scan don't run
            // over the same chunks together.
            pendingChunkKeys.clear();

            final HyperScanner scanner = new HyperScanner(server);
            final int totalChunks = scanner.prepareTasks();
            totalChunksToScan = totalChunks;
            INITIAL_SCAN_ENQUEUED = true; // prevent duplicate scans
            // Sends the new total with zero progress.
            sendProgressUpdate();

            // The scan runs on a common-pool thread that blocks in scanner.run until all workers
            // end, leaving the server thread free.
            CompletableFuture.runAsync(() -> {
                try {
                    scanner.run(); // will respect abortCurrentScan
                    // An aborted scan returns here, leaving scanningComplete false and the shared
                    // counters unchanged.
                    if (abortCurrentScan) return;
                    // Worker totals are copied into the shared fields only now, so the final
                    // packet and the log below show them.
                    chunksScanned = scanner.getProcessedChunks();
                    lampsFound = scanner.getLampsFound();
                    dripstonesFound = scanner.getDripstonesFound();
                    glassBlocksFound = scanner.getGlassFound();
                    scanningComplete = true;

                    // Sending and saving are moved onto the server thread, after the workers have
                    // finished writing the index.
                    server.execute(() -> {
                        sendProgressUpdate();
                        saveIndexDataAfterScan(server);
                        ExplosionOverhaul.LOGGER.info("HyperScanner: background scan complete. Found {} lamps, {} dripstones, {} glass.",
                            lampsFound, dripstonesFound, glassBlocksFound);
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
     * Handle server shutdown
     */
    private static void onServerStopped(MinecraftServer server) {
        // With indexing off, everything below is skipped, including the abort and the resets.
        if (!ENABLED) return; // 检查全局开关

        // 安全中断后台扫描（不强制终止区块加载）
        abortCurrentScan = true;

        // Only a finished scan is saved; after an interrupted one the earlier file stays, since
        // saveIndexData is not reached.
        if (!indexByDimension.isEmpty() && scanningComplete) {
            try {
                saveIndexData(server);
                ExplosionOverhaul.LOGGER.info("BlockIndexManager: saved data before server shutdown");
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("Failed to save data on server stop: {}", e.getMessage());
            }
        }

        // 退出世界：重置扫描状态，等待下次进入再提示扫描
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
        INITIAL_SCAN_ENQUEUED = false; // allow next world entry to prompt

        // Notify all players to close the progress HUD immediately
        try {
            // A zero total with the complete flag set is sent to every player, authorized or not.
            ScanProgressPacket packet = new ScanProgressPacket(0, 0, true, 0, 0, 0);
            for (class_3222 p : server.method_3760().method_14571()) {
                PacketHandler.sendToPlayer(p, packet);
            }
        } catch (Exception ignored) {}

        // Cleared after the packet loop, which used the server passed in rather than this field.
        currentServer = null;
        scanningComplete = false;
        totalChunksToScan = 0;
        chunksScanned = 0;
        ExplosionOverhaul.LOGGER.info("BlockIndexManager: reset scan state and aborted background tasks on server stop");
    }
    
    /**
     * Handle player logout
     */
    private static void onPlayerLogout(class_3222 player) {
        if (!ENABLED) return; // 检查全局开关
        
        // In singleplayer, reset for next world entry
        if (isSingleplayer) {
            // Abort the background scan and reset state before clearing scan data
            abortCurrentScan = true;
            // In singleplayer any player leaving aborts the background scan, saves a finished
            // index and wipes it; in multiplayer only the leaving player's HUD is closed below.
            waitingForUserInput = false;
            waitingForLoadDecision = false;
            pendingScanLevel = null;
            userDeclinedScan = false;
            hasSaveFile = false;
            clearAndSaveData();
            scanningComplete = false;
            totalChunksToScan = 0;
            chunksScanned = 0;
            ExplosionOverhaul.LOGGER.info("BlockIndexManager: saved and cleared scan data on singleplayer logout");
        }
        // Close client HUD for this player
        try {
            // Sent to the leaving player in either mode.
            ScanProgressPacket packet = new ScanProgressPacket(0, 0, true, 0, 0, 0);
            PacketHandler.sendToPlayer(player, packet);
        } catch (Exception ignored) {}
    }

    /**
     * 描述一个待扫描的区域文件任务
     */
    private record RegionTask(class_3218 level, Path file, int regionX, int regionZ) {}

    /**
     * 高阶并行扫描引擎：parse-only regions + NBT palette fast path
     */
    private static class HyperScanner {
        private final MinecraftServer server;
        /**
         * Region files are laid out in 4096-byte sectors; the header size and chunk offsets are
         * both counted in these units.
         */
        private static final int SECTOR_BYTES = 4096;
        /**
         * One task per region file holding at least one chunk; workers poll it until it is empty.
         */
        private final ConcurrentLinkedQueue<RegionTask> tasks = new ConcurrentLinkedQueue<>();
        /**
         * Chunks fully parsed, shared by all workers; it becomes chunksScanned when the scan ends.
         */
        private final AtomicInteger processedChunks = new AtomicInteger();
        /**
         * LongAdder keeps contention low while many workers increment at once; values are read
         * with intValue for packets.
         */
        private final LongAdder lamps = new LongAdder();
        private final LongAdder drips = new LongAdder();
        private final LongAdder glass = new LongAdder();
        private final int workerCount;

        /**
         * The worker count is fixed at construction from config and the available cores.
         */
        HyperScanner(MinecraftServer server) {
            this.server = server;
            this.workerCount = resolveWorkerCount();
        }

        /**
         * Lists each level's region folder and reads each file's header once to count chunks. The
         * sum becomes totalChunksToScan, files with no chunks add no task, and scanRegion reads
         * the headers again.
         */
        int prepareTasks() {
            int total = 0;
            for (class_3218 lvl : server.method_3738()) {
                Path regionPath = resolveRegionPath(lvl);
                if (regionPath == null || !Files.exists(regionPath)) {
                    ExplosionOverhaul.LOGGER.info("HyperScanner: region path not found for {}", lvl.method_27983().method_29177());
                    continue;
                }
                try (Stream<Path> regionFiles = Files.list(regionPath)) {
                    for (Path file : regionFiles.filter(p -> p.toString().endsWith(".mca")).toList()) {
                        RegionInfo info = parseRegion(file);
                        if (info == null || info.chunkCount <= 0) continue;
                        tasks.add(new RegionTask(lvl, file, info.regionX, info.regionZ));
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
         * Blocks the caller until every worker ends; a worker exits when the queue empties or
         * abortCurrentScan is set.
         */
        void run() {
            if (tasks.isEmpty()) {
                ExplosionOverhaul.LOGGER.info("HyperScanner: no tasks to run");
                return;
            }
            // Daemon threads, all with the same name, so the pool does not by itself keep the JVM
            // alive.
            ExecutorService pool = Executors.newFixedThreadPool(workerCount, r -> {
                Thread t = new Thread(r, "EO-HyperScanner");
                t.setDaemon(true);
                return t;
            });
            for (int i = 0; i < workerCount; i++) {
                // Every worker loops over the shared queue, so region files are shared out as
                // workers free up rather than split in advance.
                pool.execute(this::workerLoop);
            }
            // shutdown lets the running loops finish while accepting no new tasks, and termination
            // is checked once a second.
            pool.shutdown();
            try {
                while (!pool.isTerminated()) {
                    pool.awaitTermination(1, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ie) {
                // On interrupt the flag is restored and run returns, while workers may still be
                // running.
                Thread.currentThread().interrupt();
            }
        }

        int getProcessedChunks() { return processedChunks.get(); }
        int getLampsFound() { return lamps.intValue(); }
        int getDripstonesFound() { return drips.intValue(); }
        int getGlassFound() { return glass.intValue(); }

        /**
         * Checks the abort flag before taking each region.
         */
        private void workerLoop() {
            RegionTask task;
            while (!abortCurrentScan && (task = tasks.poll()) != null) {
                scanRegion(task);
            }
        }

        /**
         * Opens the region file read-only and visits each occupied slot, checking abort between
         * chunks. A slot needs both a non-zero offset and a non-zero sector count, the same rule
         * countChunksInRegion uses, so the slots visited match those counted.
         */
        private void scanRegion(RegionTask task) {
            try (RandomAccessFile raf = new RandomAccessFile(task.file().toFile(), "r")) {
                byte[] header = new byte[SECTOR_BYTES];
                int read = raf.read(header);
                if (read < SECTOR_BYTES) return;

                for (int i = 0; i < 1024; i++) {
                    if (abortCurrentScan) return;
                    int offsetIndex = i * 4;
                    int chunkOffset = ((header[offsetIndex] & 0xFF) << 16) |
                            ((header[offsetIndex + 1] & 0xFF) << 8) |
                            (header[offsetIndex + 2] & 0xFF);
                    int sectorCount = header[offsetIndex + 3] & 0xFF;
                    if (chunkOffset == 0 || sectorCount == 0) continue;

                    int localX = i % 32;
                    int localZ = i / 32;
                    int chunkX = task.regionX() * 32 + localX;
                    int chunkZ = task.regionZ() * 32 + localZ;

                    try {
                        // A failure in one chunk is logged, and the next slot continues.
                        processChunk(raf, chunkOffset, sectorCount, new class_1923(chunkX, chunkZ), task.level());
                    } catch (Exception e) {
                        ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to process chunk {} {} in {}: {}", chunkX, chunkZ, task.file().getFileName(), e.getMessage());
                    }
                }
            } catch (Exception e) {
                ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to scan region {}: {}", task.file().getFileName(), e.getMessage());
            }
        }

        /**
         * Reads one chunk record: a 4-byte big-endian length, one compression byte, then length
         * minus one bytes of data. Example: offset 3 with 1 sector puts the record at byte 12288,
         * and its length may not exceed 4096.
         */
        private void processChunk(RandomAccessFile raf, int chunkOffsetSectors, int sectorCount, class_1923 chunkPos, class_3218 level) throws IOException {
            long filePos = (long) chunkOffsetSectors * SECTOR_BYTES;
            raf.seek(filePos);
            int length = raf.readInt();
            // Rejects lengths that can't fit in the sectors the header gave, which also bounds the
            // buffer allocated below.
            if (length <= 0 || length > sectorCount * SECTOR_BYTES) return;
            int compressionType = raf.readUnsignedByte();
            // The length includes the compression byte already read, hence the minus one.
            byte[] data = new byte[length - 1];
            raf.readFully(data);

            // 2 = zlib, 1 = gzip; other compression types are skipped
            InputStream in;
            ByteArrayInputStream base = new ByteArrayInputStream(data);
            if (compressionType == 2) {
                in = new InflaterInputStream(base);
            } else if (compressionType == 1) {
                in = new GZIPInputStream(base);
            } else {
                // Chunks stored with any other compression type are skipped and not counted.
                return;
            }

            // Parses the decompressed stream into a class_2487 compound.
            class_2487 root = class_2507.method_10627(new DataInputStream(in));
            if (root == null) return;
            // Accepts data nested under a Level or level compound, or at the root, and takes the
            // sections list from whichever one was chosen.
            class_2487 levelTag = root.method_10573("Level", 10) ? root.method_10562("Level") : (root.method_10573("level", 10) ? root.method_10562("level") : root);
            class_2499 sections = levelTag.method_10554("sections", 10);
            // A plain HashSet filled by this worker alone, then stored as the chunk's index entry.
            Set<Long> found = new HashSet<>();

            for (int i = 0; i < sections.size(); i++) {
                class_2487 section = sections.method_10602(i);
                processSection(section, chunkPos, level, found);
            }

            if (!found.isEmpty()) {
                // Only chunks with hits get an entry, and put replaces any entry the chunk already
                // had.
                var dimIndex = BlockIndexManager.getOrCreateDimIndex(level);
                dimIndex.put(BlockIndexManager.chunkKey(chunkPos), found);
            }

            // An abort after parsing still stores the chunk's hits but leaves the chunk uncounted.
            if (abortCurrentScan) return;
            // incrementAndGet gives each chunk a distinct count, so exactly one worker sees each
            // multiple of 50.
            int processed = processedChunks.incrementAndGet();
            maybeSendProgress(processed);
        }

        /**
         * Decodes a section's block states only when needed, adds each tracked block's packed
         * world position to out, and bumps the matching counter.
         */
        private void processSection(class_2487 section, class_1923 chunkPos, class_3218 level, Set<Long> out) {
            if (!section.method_10573("block_states", 10)) return;
            class_2487 blockStatesTag = section.method_10562("block_states");
            // Skip sections whose palette contains no block of interest
            if (blockStatesTag.method_10573("palette", 9)) {
                class_2499 palette = blockStatesTag.method_10554("palette", 10);
                boolean hasInterestingBlock = false;
                for (int i = 0; i < palette.size(); i++) {
                    class_2487 entry = palette.method_10602(i);
                    String name = entry.method_10558("Name");
                    if (name.equals("minecraft:redstone_lamp") || name.equals("minecraft:pointed_dripstone") || BlockIndexManager.isGlassName(name)) {
                        hasInterestingBlock = true;
                        break;
                    }
                }
                if (!hasInterestingBlock) {
                    return;
                }
            }

            try {
                // A new class_2841 codec is built for each section that reaches this point.
                Codec<class_2841<class_2680>> codec = class_2841.method_44343(
                        class_2248.field_10651,
                        class_2680.field_24734,
                        class_2841.class_6563.field_34569,
                        class_2246.field_10124.method_9564()
                );
                DataResult<class_2841<class_2680>> result = codec.parse(class_2509.field_11560, blockStatesTag);
                // Decode errors are dropped and any partial result is used; a section that yields
                // nothing, or throws into the catch below, is skipped without notice.
                result.resultOrPartial(err -> { }).ifPresent(container -> {
                    int sectionY = section.method_10571("Y");
                    // Section Y counts in units of 16 blocks, so section -4 starts at y -64.
                    // Sections starting outside the level's bounds are skipped whole, and each row
                    // is bounded again below.
                    int baseY = sectionY * 16;
                    if (baseY < level.method_31607() || baseY >= level.method_31600()) return;
                    // Caches each distinct state's kind by identity: 0 none, 1 lamp, 2 dripstone,
                    // 3 glass. A 4096-block section with five distinct states runs the
                    // classification five times.
                    Map<class_2680, Byte> stateTypeCache = new IdentityHashMap<>();
                    for (int y = 0; y < 16; y++) {
                        int worldY = baseY + y;
                        if (worldY < level.method_31607() || worldY >= level.method_31600()) continue;
                        for (int z = 0; z < 16; z++) {
                            for (int x = 0; x < 16; x++) {
                                // Loop order is y, then z, then x; method_12321 reads the state at
                                // those local coordinates.
                                class_2680 state = container.method_12321(x, y, z);
                                Byte type = stateTypeCache.get(state);
                                if (type == null) {
                                    if (state.method_27852(class_2246.field_10524)) {
                                        type = 1;
                                    } else if (state.method_27852(class_2246.field_28048)) {
                                        type = 2;
                                    } else if (BlockIndexManager.isGlassBlock(state)) {
                                        type = 3;
                                    } else {
                                        type = 0;
                                    }
                                    stateTypeCache.put(state, type);
                                }
                                if (type == 0) continue;
                                int worldX = chunkPos.method_8326() + x;
                                int worldZ = chunkPos.method_8328() + z;
                                // Stores the world position, found by offsetting the local x and z
                                // from the chunk's start, in the chunk's set, then bumps the
                                // counter for its kind.
                                out.add(class_2338.method_10064(worldX, worldY, worldZ));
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
            } catch (Exception ignored) {
            }
        }

        /**
         * Sends every 50 chunks and when the count equals the total, for example at 50, 100 and a
         * final 1234 of 1234. The counters are read and captured on the worker, so the packet sent
         * later on the server thread carries values from this moment.
         */
        private void maybeSendProgress(int processed) {
            if (processed % 50 == 0 || processed == BlockIndexManager.totalChunksToScan) {
                int l = lamps.intValue();
                int d = drips.intValue();
                int g = glass.intValue();
                server.execute(() -> BlockIndexManager.sendMultiThreadProgressUpdate(processed, l, d, g));
            }
        }

        /**
         * Returns null for names that are not of the form r.<x>.<z>.mca or that have non-numeric
         * parts, so those files get no task. Example: r.0.-1.mca gives region 0,-1.
         */
        private RegionInfo parseRegion(Path regionFile) {
            String fileName = regionFile.getFileName().toString();
            if (!fileName.startsWith("r.") || !fileName.endsWith(".mca")) return null;
            String[] parts = fileName.substring(2, fileName.length() - 4).split("\\.");
            if (parts.length != 2) return null;
            int regionX, regionZ;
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
         * Counts header slots that have both an offset and a sector count. An unreadable or short
         * header counts as zero chunks, which drops the file from the scan.
         */
        private int countChunksInRegion(Path regionFile) {
            int count = 0;
            try (RandomAccessFile raf = new RandomAccessFile(regionFile.toFile(), "r")) {
                byte[] header = new byte[SECTOR_BYTES];
                int read = raf.read(header);
                if (read < SECTOR_BYTES) return 0;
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
         * Caps the configured count at the core count, with at least 1. Examples: config 16 on 8
         * cores gives 8; config 0 or below uses all 8.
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
     * Region coordinates from the file name plus the slot count from its header, passed from
     * parseRegion to prepareTasks.
     */
    private record RegionInfo(int regionX, int regionZ, int chunkCount) {}

    /**
     * Same folder mapping as getAllExistingChunks; returns null on failure, which prepareTasks
     * treats like a missing folder.
     */
    private static Path resolveRegionPath(class_3218 lvl) {
        try {
            MinecraftServer server = lvl.method_8503();
            Path worldPath = server.method_27050(class_5218.field_24188);
            String dimPath = lvl.method_27983().method_29177().method_12832();
            if ("overworld".equals(dimPath)) {
                return worldPath.resolve("region");
            } else if ("the_nether".equals(dimPath)) {
                return worldPath.resolve("DIM-1").resolve("region");
            } else if ("the_end".equals(dimPath)) {
                return worldPath.resolve("DIM1").resolve("region");
            }
            return worldPath.resolve("dimensions").resolve(lvl.method_27983().method_29177().method_12836()).resolve(lvl.method_27983().method_29177().method_12832()).resolve("region");
        } catch (Exception e) {
            ExplosionOverhaul.LOGGER.warn("HyperScanner: failed to resolve region path: {}", e.getMessage());
            return null;
        }
    }
}
