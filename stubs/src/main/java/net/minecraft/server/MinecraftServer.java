// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: a plain replacement written from this mod's callers.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

/**
 * The game server: its levels, players, world folder and a task queue run on the server thread.
 * The host drives it: addLevel at start, then tickServer once per tick from the server thread.
 */
public class MinecraftServer implements Executor {
    public static final int OPERATOR_PERMISSION_LEVEL = 4;

    private final Path worldRoot;
    private final WorldData worldData;
    private final boolean singleplayer;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private boolean runningTask;
    private int tickCount;

    public MinecraftServer(Path worldRoot, WorldData worldData, boolean singleplayer) {
        this.worldRoot = worldRoot;
        this.worldData = worldData;
        this.singleplayer = singleplayer;
        this.playerList = new PlayerList(this);
        this.serverThread = Thread.currentThread();
    }

    // ---- levels

    public synchronized void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public synchronized ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public synchronized Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableList(new ArrayList<>(levels.values()));
    }

    public synchronized ServerLevel overworld() {
        ServerLevel overworld = levels.get(Level.OVERWORLD);
        if (overworld == null && !levels.isEmpty()) {
            overworld = levels.values().iterator().next();
        }
        return overworld;
    }

    // ---- players and world

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The permission level of a player: operators have 4, others 0. */
    public int getProfilePermissions(ServerPlayer player) {
        return playerList.isOp(player.getUUID()) ? OPERATOR_PERMISSION_LEVEL : 0;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public boolean isDedicatedServer() {
        return !singleplayer;
    }

    /** A path inside the world folder (ROOT is the folder itself, as "WORLD/."); null for a server without a folder. */
    public Path getWorldPath(LevelResource resource) {
        return worldRoot == null ? null : worldRoot.resolve(resource.getId());
    }

    public WorldData getWorldData() {
        return worldData;
    }

    /**
     * Saves the world: each level's changed chunks into its region files ({@link ServerLevel#save}) and the world's
     * name into "level.dat" (read back by {@link WorldData#load}); answers how many chunks were written.
     * The host calls it for the save action and when the server stops.
     */
    public int saveAll() throws java.io.IOException {
        if (worldRoot == null) {
            return 0;
        }
        int chunks = 0;
        for (ServerLevel level : getAllLevels()) {
            chunks += level.save();
        }
        java.nio.file.Files.createDirectories(worldRoot);
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.putString("LevelName", worldData.getLevelName());
        data.putInt("DataVersion", net.minecraft.world.level.chunk.storage.ChunkSerializer.DATA_VERSION);
        data.putLong("LastPlayed", System.currentTimeMillis());
        ServerLevel overworld = overworld();
        if (overworld != null) {
            data.putLong("Time", overworld.getGameTime());
            data.putLong("DayTime", overworld.getDayTime());
        }
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put("Data", data);
        net.minecraft.nbt.NbtIo.writeCompressed(root, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        return chunks;
    }

    // ---- ticks and tasks

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick (called by the host on the server thread): counts the tick, then runs queued tasks. */
    public void tickServer() {
        tickCount++;
        runAllTasks();
    }

    public void setServerThread(Thread thread) {
        this.serverThread = thread;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now when on the server thread outside another task; otherwise queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread() && !runningTask && running) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            boolean wasRunning = runningTask;
            runningTask = true;
            try {
                task.run();
            } finally {
                runningTask = wasRunning;
            }
        }
    }

    public boolean isStopped() {
        return !running;
    }
}
