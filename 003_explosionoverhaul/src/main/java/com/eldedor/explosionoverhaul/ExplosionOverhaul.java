/*
 * Sets up the mod: it registers configs, content registries and event handlers, loads two JSON
 * lists from the mod's config folder at common setup, and runs per-tick queues that delay sounds
 * and particles. The static lists EXPLOSION_BLACKLIST and SOURCE_MODES are filled by the load
 * methods, replaced by the setters (which also rewrite the JSON files), and read by the lookup
 * methods. Sounds and particles are queued through addDelayedSound and addDelayedParticle and
 * drained each server tick in onServerTick. CaveEffects schedules falling dust and sounds around a
 * player through those same queues, and ClientSetup holds client registration, one-time particle
 * pre-warming and HUD layer drawing.
 */
package com.eldedor.explosionoverhaul;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;
import com.eldedor.explosionoverhaul.client.Blur;
import com.eldedor.explosionoverhaul.client.ClientBootstrap;
import com.eldedor.explosionoverhaul.client.ClientEffects;
import com.eldedor.explosionoverhaul.client.ConcussionAudioEffect;
import com.eldedor.explosionoverhaul.client.CustomGlowParticleProvider;
import com.eldedor.explosionoverhaul.client.ExplosionTextureManager;
import com.eldedor.explosionoverhaul.client.ExplosionWindController;
import com.eldedor.explosionoverhaul.client.LineSparkParticleProvider;
import com.eldedor.explosionoverhaul.client.ModKeyMappings;
import com.eldedor.explosionoverhaul.client.PlasmaParticle;
import com.eldedor.explosionoverhaul.client.SmokeParticle;
import com.eldedor.explosionoverhaul.client.TestWatermarkOverlay;
import com.eldedor.explosionoverhaul.client.compat.RenderGuiOverlayEvent;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@Mod(ExplosionOverhaul.MODID)
public class ExplosionOverhaul {
    /**
     * Per-source explosion behaviour read from ExplosionSourceBlacklist.json; getSourceMode
     * returns DEFAULT for any id that has no entry, so an empty map means every source behaves as
     * DEFAULT.
     */
    public enum ExplosionSourceMode {
        DEFAULT,
        VANILLA,
        NO_DESTRUCTION,
        NO_DESTRUCTION_GLASSWORKS
    }
    public static final String MODID = "explosionoverhaul";

    @SubscribeEvent
    public static void onServerTick(LevelTickEvent.Post event) {}

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Keyed by the id string callers pass to getSourceMode; it is cleared and refilled by
     * loadSourceModesFromJson and setSourceModes, and is a plain HashMap with no locking of its
     * own.
     */
    private static final Map<String, ExplosionSourceMode> SOURCE_MODES = new HashMap<>();
    /**
     * Full block ids as "namespace:path" strings, matched exactly by isBlockBlacklisted and
     * isBlockStateBlacklisted; a lookup is a linear scan of the list.
     */
    private static final List<String> EXPLOSION_BLACKLIST = new ArrayList<>();
    /**
     * Written to DestroyingBlacklist.json when that file does not exist yet, and copied into
     * EXPLOSION_BLACKLIST whenever reading the file throws.
     */
    private static final List<String> DEFAULT_BLACKLIST = List.of(
            "ancient_elements:block_of_raw_infernal_ore",
            "ancient_elements:celestium_ore",
            "ancient_elements:deepslate_frost_ore",
            "ancient_elements:deepslate_jungle_steel_ore",
            "ancient_elements:deepslate_lead_ore",
            "ancient_elements:deepslate_steel_ore",
            "ancient_elements:deepslate_tin_ore",
            "ancient_elements:deepslate_titanium_ore",
            "ancient_elements:ender_steel_ore",
            "ancient_elements:endrium_ore",
            "ancient_elements:frost_ore",
            "ancient_elements:infernal_ore",
            "ancient_elements:jungle_steel_ore",
            "ancient_elements:lead_ore",
            "ancient_elements:meteorite_ore",
            "ancient_elements:nether_steel_ore",
            "ancient_elements:palladium_ore",
            "ancient_elements:spectrillium_ore",
            "ancient_elements:steel_ore",
            "ancient_elements:tin_ore",
            "ancient_elements:titanium_ore",
            "ancient_elements:void_steel_ore",
            "mofus_better_end_:void_portal_block",
            "mofus_better_end_:void_portal_igniter",
            "mofus_better_end_:star_portal"
    );

    /**
     * Relative paths, so they resolve against the process working directory.
     */
    private static final Path CONFIG_DIR = Paths.get("config", MODID);
    /**
     * Old flat config locations; migrateOldTomlIfPresent moves their contents into CONFIG_DIR.
     */
    private static final Path OLD_COMMON = Paths.get("config", MODID + "-common.toml");
    private static final Path OLD_CLIENT = Paths.get("config", MODID + "-client.toml");
    /**
     * The same relative locations that the constructor passes to registerConfig, so migrated files
     * land where the config system reads them.
     */
    private static final Path NEW_COMMON = CONFIG_DIR.resolve(MODID + "-common.toml");
    private static final Path NEW_CLIENT = CONFIG_DIR.resolve(MODID + "-client.toml");
    private static final Path BLACKLIST_JSON = CONFIG_DIR.resolve("DestroyingBlacklist.json");
    private static final Path SOURCE_MODES_JSON = CONFIG_DIR.resolve("ExplosionSourceBlacklist.json");

    /**
     * createDirectories does nothing if the folder already exists; a failure is only logged, so
     * later reads and writes in the folder fail in their own try blocks instead of here.
     */
    private static void ensureConfigDirectory() {
        try {
            Files.createDirectories(CONFIG_DIR);
            writeConfigReadme();
        } catch (Exception e) {
            LOGGER.warn("Failed to create config/{} directory", MODID, e);
        }
    }

    private static void writeConfigReadme() {
        Path readmePath = CONFIG_DIR.resolve("README.md");
        // An existing README is never overwritten, so its text changes only after the file is
        // deleted.
        if (Files.exists(readmePath)) return;

        try {
            String content = """
                    # Explosion Overhaul Config Helpers
                    
                    ## Blacklist Files (.json)
                    
                    ### DestroyingBlacklist.json
                    - **Format**: `["namespace:block_id", ...]`
                    - **Effect**: Blocks listed here are immune to explosion craters.
                    
                    ### GlassBlacklist.json
                    - **Format**: `["namespace:block_id", ...]`
                    - **Effect**: Blocks listed here won't be shattered by the glass-breaking system.
                    
                    ### ExplosionSourceBlacklist.json
                    - **Format**: `{"namespace:entity_id": "MODE"}`
                    - **Modes**:
                      - `DEFAULT`: Standard mod behavior (crater + concussion + sounds).
                      - `VANILLA`: Reverts to vanilla explosion logic for this source.
                      - `NO_DESTRUCTION`: Concussions and sounds only (no crater or glass breaking).
                      - `NO_DESTRUCTION_GLASSWORKS`: Like NO_DESTRUCTION, but glass still shatters.
                    
                    **Note**: Invalid JSON (extra commas, comments) will cause the mod to use defaults. Restart the game/server for changes to take effect.
                    
                    https://www.youtube.com/watch?v=dQw4w9WgXcQ""";

            Files.writeString(readmePath, content);
        } catch (Exception e) {
            LOGGER.warn("Failed to write config README.md", e);
        }
    }

    /**
     * For each of the common and client files, if the old file exists it is moved when the new one
     * is absent; otherwise its bytes overwrite the new file and the old file is deleted, so the
     * old copy wins. Both files share one try block, so an error on the common file skips the
     * client file too.
     */
    private static void migrateOldTomlIfPresent() {
        try {
            if (Files.exists(OLD_COMMON)) {
                ensureConfigDirectory();
                if (!Files.exists(NEW_COMMON)) {
                    Files.move(OLD_COMMON, NEW_COMMON);
                } else {
                    // The new file's contents are discarded here in favour of the old file's
                    // bytes.
                    byte[] oldBytes = Files.readAllBytes(OLD_COMMON);
                    Files.write(NEW_COMMON, oldBytes, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
                    Files.delete(OLD_COMMON);
                }
            }
            if (Files.exists(OLD_CLIENT)) {
                ensureConfigDirectory();
                if (!Files.exists(NEW_CLIENT)) {
                    Files.move(OLD_CLIENT, NEW_CLIENT);
                } else {
                    byte[] oldBytes = Files.readAllBytes(OLD_CLIENT);
                    Files.write(NEW_CLIENT, oldBytes, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
                    Files.delete(OLD_CLIENT);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to migrate old toml configs", e);
        }
    }

    /**
     * On first run it writes the defaults and uses them. Otherwise it replaces the list with the
     * parsed file, so a file holding [] leaves no block immune. A null parse result (for example
     * an empty file) keeps whatever the list already held, and any IO or JSON error restores the
     * defaults.
     */
    private static void loadBlacklistFromJson() {
        ensureConfigDirectory();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            if (!Files.exists(BLACKLIST_JSON)) {
                try (Writer w = Files.newBufferedWriter(BLACKLIST_JSON)) {
                    gson.toJson(DEFAULT_BLACKLIST, w);
                }
                EXPLOSION_BLACKLIST.clear();
                EXPLOSION_BLACKLIST.addAll(DEFAULT_BLACKLIST);
                return;
            }

            try (Reader r = Files.newBufferedReader(BLACKLIST_JSON)) {
                // The TypeToken is needed because a plain List.class would lose the String element
                // type.
                List<String> list = gson.fromJson(r, new TypeToken<List<String>>(){}.getType());
                if (list != null) {
                    EXPLOSION_BLACKLIST.clear();
                    EXPLOSION_BLACKLIST.addAll(list);
                }
            }

        } catch (Exception e) {
            LOGGER.warn("Failed to load DestroyingBlacklist.json, falling back to defaults", e);
            EXPLOSION_BLACKLIST.clear();
            EXPLOSION_BLACKLIST.addAll(DEFAULT_BLACKLIST);
        }
    }

    /**
     * When the file is missing, an empty map is written, giving {}. Unlike the blacklist loader,
     * an error here only logs and leaves SOURCE_MODES as it was, which is empty on a fresh start.
     */
    private static void loadSourceModesFromJson() {
        ensureConfigDirectory();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            if (!Files.exists(SOURCE_MODES_JSON)) {
                ensureConfigDirectory();
                SOURCE_MODES.clear();
                try (Writer w = Files.newBufferedWriter(SOURCE_MODES_JSON)) {
                    gson.toJson(SOURCE_MODES, w);
                }
                return;
            }
            try (Reader r = Files.newBufferedReader(SOURCE_MODES_JSON)) {
                Map<String, ExplosionSourceMode> map = gson.fromJson(r, new TypeToken<Map<String, ExplosionSourceMode>>(){}.getType());
                if (map != null) {
                    SOURCE_MODES.clear();
                    SOURCE_MODES.putAll(map);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to load ExplosionSourceBlacklist.json", e);
        }
    }

    /**
     * The id must match a key exactly as written in the JSON; no trimming or case folding is done.
     */
    public static ExplosionSourceMode getSourceMode(String id) {
        return SOURCE_MODES.getOrDefault(id, ExplosionSourceMode.DEFAULT);
    }

    /**
     * Returns a copy, so callers cannot change the live map without going through setSourceModes.
     */
    public static Map<String, ExplosionSourceMode> getSourceModes() {
        return new HashMap<>(SOURCE_MODES);
    }

    /**
     * The in-memory map is replaced before the write, so if saving fails the new modes still apply
     * for this session but are gone after a restart.
     */
    public static void setSourceModes(Map<String, ExplosionSourceMode> modes) {
        SOURCE_MODES.clear();
        SOURCE_MODES.putAll(modes);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (Writer w = Files.newBufferedWriter(SOURCE_MODES_JSON)) {
            gson.toJson(SOURCE_MODES, w);
        } catch (Exception e) {
            LOGGER.warn("Failed to save ExplosionSourceBlacklist.json", e);
        }
    }

    /**
     * A copy; setExplosionBlacklistFromList also uses it to serialize the cleaned list.
     */
    public static List<String> getExplosionBlacklistList() {
        return new ArrayList<>(EXPLOSION_BLACKLIST);
    }

    public static List<String> getDefaultExplosionBlacklist() {
        return new ArrayList<>(DEFAULT_BLACKLIST);
    }

    /**
     * Null and blank entries are dropped and the rest are trimmed; duplicates are kept. For
     * example [" a:b ", "", null] becomes ["a:b"], and that list is then written back to
     * DestroyingBlacklist.json.
     */
    public static void setExplosionBlacklistFromList(List<String> list) {
        EXPLOSION_BLACKLIST.clear();
        for (String s : list) {
            if (s != null && !s.isBlank()) {
                EXPLOSION_BLACKLIST.add(s.trim());
            }
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (Writer w = Files.newBufferedWriter(BLACKLIST_JSON)) {
            gson.toJson(getExplosionBlacklistList(), w);
        } catch (Exception e) {
            LOGGER.warn("Failed to save DestroyingBlacklist.json", e);
        }
    }

    /**
     * Matches the block's full registry id, case-sensitively; a block with no registry key counts
     * as not blacklisted.
     */
    public static boolean isBlockBlacklisted(net.minecraft.world.level.block.Block block) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        if (blockId != null) {
            String blockName = blockId.toString();
            return EXPLOSION_BLACKLIST.contains(blockName);
        }
        return false;
    }

    /**
     * Only the block matters; the state's properties are ignored, so every state of a listed block
     * is immune.
     */
    public static boolean isBlockStateBlacklisted(net.minecraft.world.level.block.state.BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId != null) {
            String blockName = blockId.toString();
            return EXPLOSION_BLACKLIST.contains(blockName);
        }
        return false;
    }

    /**
     * One sound packet for one player, held until ticksRemaining reaches zero in onServerTick.
     */
    public static class DelayedSound {
        public ServerPlayer player;
        public SoundEvent sound;
        public SoundSource source;
        public float x, y, z;
        public float volume;
        public float pitch;
        public long seed;
        public long ticksRemaining;

        public DelayedSound(ServerPlayer player, SoundEvent sound, SoundSource source,
                            float x, float y, float z, float volume, float pitch,
                            long seed, long ticksRemaining) {
            this.player = player;
            this.sound = sound;
            this.source = source;
            this.x = x;
            this.y = y;
            this.z = z;
            this.volume = volume;
            this.pitch = pitch;
            this.seed = seed;
            this.ticksRemaining = ticksRemaining;
        }

        /**
         * If the player's connection is null by the time the delay runs out, the sound is dropped
         * silently.
         */
        public void play() {
            if (player.connection == null) return;
            player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                    source, x, y, z, volume, pitch, seed
            ));
        }
    }

    /**
     * Wrapped in a synchronized list, so add from addDelayedSound and removeIf in onServerTick run
     * under the same lock.
     */
    private static final List<DelayedSound> delayedSounds = Collections.synchronizedList(new ArrayList<>());

    /**
     * A burst of block particles that waits ticksRemaining ticks and then emits once per tick for
     * durationTicks ticks.
     */
    public static class DelayedParticle {
        public ServerLevel level;
        public BlockParticleOption particleOption;
        public double x, y, z;
        public int count;
        public double dx, dy, dz;
        public double speed;
        public long ticksRemaining;
        /**
         * durationTicks counts down the emissions that are left, while totalDurationTicks keeps
         * the starting value so each emission's share of count stays the same.
         */
        public long durationTicks;
        private final long totalDurationTicks;

        public DelayedParticle(ServerLevel level, BlockParticleOption particleOption,
                               double x, double y, double z, int count,
                               double dx, double dy, double dz, double speed,
                               long delayTicks, long durationTicks) {
            this.level = level;
            this.particleOption = particleOption;
            this.x = x;
            this.y = y;
            this.z = z;
            this.count = count;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.speed = speed;
            this.ticksRemaining = delayTicks;
            this.durationTicks = durationTicks;
            this.totalDurationTicks = durationTicks;
        }

        public void spawn() {
            // The count is spread over the duration with integer division and a floor of 1. For
            // example count 25 over 10 ticks gives 2 per tick (20 in all), and count 20 over 30
            // ticks gives 0, raised to 1 (30 in all).
            int particlesPerSpawn = Math.max(1, count / (int) Math.max(1, totalDurationTicks));
            level.sendParticles(particleOption, x, y, z, particlesPerSpawn, dx, dy, dz, speed);
        }
    }

    private static final List<DelayedParticle> delayedParticles = Collections.synchronizedList(new ArrayList<>());

    /**
     * Registers both config specs, the content registries, the game-bus handler classes and the
     * mod-bus packet handler, then adds the common setup listener and passes client-only setup to
     * ClientBootstrap.
     */
    public ExplosionOverhaul(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC, MODID + "/" + MODID + "-common.toml");
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC, MODID + "/" + MODID + "-client.toml");

        ModSounds.register(modEventBus);
        ModParticles.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModCreativeTabs.register(modEventBus);

        NeoForge.EVENT_BUS.register(ServerEventHandler.class);
        NeoForge.EVENT_BUS.register(BlockIndexManager.class);

        modEventBus.register(PacketHandler.class);
        modEventBus.addListener(this::commonSetup);

        ClientDistExecutor.run(() -> ClientBootstrap.initialize(modEventBus, modContainer));
    }

    /**
     * Migration runs before the JSON loads, and packet registration is passed to enqueueWork so it
     * runs on the main thread after the parallel setup work.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        migrateOldTomlIfPresent();
        loadBlacklistFromJson();
        loadSourceModesFromJson();
        event.enqueueWork(PacketHandler::register);
    }

    /**
     * Runs the effect managers in a fixed order each server tick, then drains the delayed sound
     * and particle queues.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        RedstoneLampEffects.onServerTick();
        if (event.getServer() != null) {
            for (net.minecraft.server.level.ServerLevel level : event.getServer().getAllLevels()) {
                DripstoneEffects.onServerTick(level);
            }
        }
        GlassBreakingEffects.onServerTick();
        AmbientExplosionManager.onServerTick(event.getServer().overworld());

        if (ServerLifecycleHooks.getCurrentServer() != null) {
            AsyncCraterManager.onServerTick(ServerLifecycleHooks.getCurrentServer());
        }
        // Each entry is decremented before it is checked, so a delay of 3 plays on the third tick
        // after queueing (3 to 2, 2 to 1, 1 to 0 and then play).
        delayedSounds.removeIf(delayedSound -> {
            delayedSound.ticksRemaining--;
            if (delayedSound.ticksRemaining <= 0) {
                delayedSound.play();
                return true;
            }
            return false;
        });
        // An entry that fires stays queued while more emissions remain, with ticksRemaining set to
        // 1 so it fires again next tick. For example delay 5 and duration 3 emit on ticks 5, 6 and
        // 7, and the entry is removed after the third emission.
        delayedParticles.removeIf(delayedParticle -> {
            delayedParticle.ticksRemaining--;
            if (delayedParticle.ticksRemaining <= 0) {
                delayedParticle.spawn();
                if (delayedParticle.durationTicks > 1) {
                    delayedParticle.durationTicks--;
                    delayedParticle.ticksRemaining = 1;
                    return false;
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Only server levels are forwarded, so the crater manager can drop its work for the level
     * being unloaded.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level) {
            AsyncCraterManager.onLevelUnload(level);
        }
    }

    /**
     * Shuts down the async crater manager when the server stops.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        AsyncCraterManager.shutdown();
    }

    /**
     * Non-server player entities are ignored.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            AmbientExplosionManager.onPlayerLoggedIn((ServerPlayer) event.getEntity());
        }
    }

    /**
     * Mirrors onPlayerLogin for the logout side.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            AmbientExplosionManager.onPlayerLoggedOut((ServerPlayer) event.getEntity());
        }
    }

    /**
     * A delay of zero or less sends the packet right away; a player without a connection gets
     * nothing, and nothing is queued for them.
     */
    public static void addDelayedSound(ServerPlayer player, SoundEvent sound, SoundSource source,
                                       float x, float y, float z, float volume, float pitch,
                                       long seed, long delayTicks) {
        if (player.connection == null) return;
        if (delayTicks <= 0) {
            player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                    source, x, y, z, volume, pitch, seed
            ));
        } else {
            delayedSounds.add(new DelayedSound(player, sound, source, x, y, z, volume, pitch, seed, delayTicks));
        }
    }

    /**
     * Sent at once with the full count only when there is no delay and at most one emission.
     * Otherwise it is queued with the duration raised to at least 1, so delay 0 with duration 5
     * still waits one tick before its first emission.
     */
    public static void addDelayedParticle(ServerLevel level, BlockParticleOption particleOption,
                                          double x, double y, double z, int count,
                                          double dx, double dy, double dz, double speed,
                                          long delayTicks, long durationTicks) {
        if (delayTicks <= 0 && durationTicks <= 1) {
            level.sendParticles(particleOption, x, y, z, count, dx, dy, dz, speed);
        } else {
            delayedParticles.add(new DelayedParticle(level, particleOption, x, y, z, count, dx, dy, dz, speed, delayTicks, Math.max(1, durationTicks)));
        }
    }

    /**
     * Schedules falling dust and cave sounds on blocks around a player after an explosion, using
     * the delayed queues.
     */
    public static class CaveEffects {
        /**
         * Half-width in blocks of the square around the player where effect columns are picked.
         */
        private static final int PLAYER_EFFECT_RADIUS = 10;

        /**
         * The overall window is 2 to 6 seconds, or 40 to 120 ticks. The spawn count grows with
         * power and is capped at 60: power 20 gives 15 + 12 = 27 spawns, and power 75 or more
         * reaches the cap. Each spawn starts within the first half of the window after
         * initialDelayTicks and lasts 10 to 49 ticks.
         */
        public static void spawnFallingBlocksAndDust(ServerLevel level, Vec3 explosionPos, ServerPlayer player, float power, long initialDelayTicks) {
            RandomSource random = level.getRandom();
            long maxEffectOverallDurationTicks = (2 + random.nextInt(5)) * 20;

            int totalEffectSpawns = 15 + (int)((power / 5.0f) * 3);
            totalEffectSpawns = Math.min(totalEffectSpawns, 60);

            for (int i = 0; i < totalEffectSpawns; i++) {
                long individualDelay = initialDelayTicks + random.nextInt((int)maxEffectOverallDurationTicks / 2);
                long randomDurationTicks = 10 + random.nextInt(40);
                spawnEffectAtPlayer(level, player, individualDelay, random, power, randomDurationTicks);
            }
        }

        /**
         * Picks a column up to 10 blocks away on x and z, starts 3 to 6 blocks above the player,
         * and scans down 8 blocks for a solid block that has air above or below it. That block
         * then gets dust particles and may get dust or falling-stone sounds.
         */
        private static void spawnEffectAtPlayer(ServerLevel level, ServerPlayer player, long delayTicks, RandomSource random, float power, long durationTicks) {
            int xOffset = random.nextInt(2 * PLAYER_EFFECT_RADIUS + 1) - PLAYER_EFFECT_RADIUS;
            int zOffset = random.nextInt(2 * PLAYER_EFFECT_RADIUS + 1) - PLAYER_EFFECT_RADIUS;

            int ySearchStart = (int) player.getY() + 3 + random.nextInt(4);
            BlockPos playerBlockPos = player.blockPosition();
            BlockPos checkPosBase = new BlockPos(playerBlockPos.getX() + xOffset, ySearchStart, playerBlockPos.getZ() + zOffset);

            BlockPos effectPos = null;
            for (int i = 0; i < 8; ++i) {
                BlockPos currentCheck = checkPosBase.below(i);
                // Unloaded positions are skipped instead of being read.
                if (!level.isLoaded(currentCheck)) continue;
                // Skips blocks at or below one block under the player's feet, so only ceiling-side
                // blocks are picked.
                if (currentCheck.getY() <= player.getY() -1.0) continue;

                BlockState currentState = level.getBlockState(currentCheck);
                if (currentState.isSolid() && !currentState.isAir()) {
                    BlockState aboveState = level.getBlockState(currentCheck.above());
                    if (aboveState.isAir() || level.getBlockState(currentCheck.below()).isAir()) {
                        effectPos = currentCheck;
                        break;
                    }
                }
            }

            // A block at the bottom build limit never gets effects.
            if (effectPos != null && effectPos.getY() > level.getMinBuildHeight()) {
                BlockState blockState = level.getBlockState(effectPos);
                if (blockState.isAir()) return;

                ResourceLocation registryName = BuiltInRegistries.BLOCK.getKey(blockState.getBlock());
                String name = registryName != null ? registryName.getPath() : "";

                // Substring checks on the id path alone, whatever the namespace, so any block
                // whose path contains one of these words gets no effect.
                boolean isSpecialBlock = name.contains("bedrock") ||
                        name.contains("end_portal") ||
                        name.contains("end_portal_frame") ||
                        name.contains("command_block") ||
                        name.contains("barrier");

                if (isSpecialBlock) return;

                // For example power 20 gives 8 + 3 = 11 particles; power 120 gives 8 + 18 = 26,
                // which is capped to 25.
                int particleCount = 8 + (int)(power / 10.0f * 1.5);
                particleCount = Math.min(particleCount, 25);

                ExplosionOverhaul.addDelayedParticle(level,
                        new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.FALLING_DUST, blockState),
                        effectPos.getX() + 0.5, effectPos.getY() + 0.2, effectPos.getZ() + 0.5,
                        particleCount, 0.3, 0.3, 0.3, 0.02, delayTicks, durationTicks);

                // The chance rises with power: power 20 gives 0.7, and from power 35 upward the
                // dust sound always plays.
                if (random.nextDouble() < (0.3 + power * 0.02)) {
                    ExplosionOverhaul.addDelayedSound(player, ModSounds.DUST_SOUND.get(), SoundSource.BLOCKS,
                            effectPos.getX() + 0.5f, effectPos.getY() + 0.5f, effectPos.getZ() + 0.5f,
                            0.6f + random.nextFloat() * 0.4f, 0.85f + random.nextFloat() * 0.3f,
                            player.getRandom().nextLong(), delayTicks + random.nextInt(10));
                }

                // Needs power above 10; power 20 gives a 0.13 chance and power 194 or more makes
                // it certain. The extra random delay of up to 19 ticks staggers it after the dust.
                if (random.nextDouble() < (0.03 + power * 0.005) && power > 10) {
                    ExplosionOverhaul.addDelayedSound(player, ModSounds.FALLING_STONES_SOUND.get(), SoundSource.BLOCKS,
                            effectPos.getX() + 0.5f, effectPos.getY() + 0.5f, effectPos.getZ() + 0.5f,
                            0.8f + random.nextFloat() * 0.2f, 0.9f + random.nextFloat() * 0.2f,
                            player.getRandom().nextLong(), delayTicks + random.nextInt(20));
                }
            }
        }
    }

    /**
     * Client-side registration callbacks and tick and HUD handlers.
     */
    public static class ClientSetup {

        /**
         * Set after the first pre-warm and cleared on logout, so each newly joined world pre-warms
         * once.
         */
        private static boolean hasPreWarmed = false;

        public static void init(FMLClientSetupEvent event) {
            // Reloads the explosion textures once during client setup.
            ExplosionTextureManager.getInstance().reload();
        }

        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(new TexturePreloader());
        }

        /**
         * If the blur shader fails to load, the error is only logged and Blur::setShader is never
         * called for it.
         */
        public static void registerShaders(RegisterShadersEvent event) {
            try {
                event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath(ExplosionOverhaul.MODID, "blur"),
                        DefaultVertexFormat.POSITION_TEX), Blur::setShader);
            } catch (IOException e) {
                LOGGER.warn("Failed to load core shaders", e);
            }
        }

        /**
         * Ties each of the mod's particle types to the provider that builds it from its sprite
         * set.
         */
        public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(ModParticles.CUSTOM_GLOW.get(), CustomGlowParticleProvider::new);
            event.registerSpriteSet(ModParticles.PLASMA.get(), PlasmaParticle.Provider::new);
            event.registerSpriteSet(ModParticles.CUSTOM_SMOKE.get(), SmokeParticle.Provider::new);
            event.registerSpriteSet(ModParticles.LINE_SPARK.get(), LineSparkParticleProvider::new);
            LOGGER.info("Registered custom particle providers.");
        }

        public static void registerGuiLayers(RegisterGuiLayersEvent event) {
            event.registerAboveAll(
                    ResourceLocation.fromNamespaceAndPath(ExplosionOverhaul.MODID, "hud_layers"),
                    (guiGraphics, deltaTracker) -> {
                        RenderGuiOverlayEvent.Post allEvent = new RenderGuiOverlayEvent.Post(guiGraphics, ResourceLocation.fromNamespaceAndPath("minecraft", "all"));
                        Blur.render(Blur.RenderStage.HUD);
                        ScanProgressHUD.onRenderGuiOverlay(allEvent);
                        ScanPromptHUD.onRenderGuiOverlay(allEvent);
                        ScanInfoHUD.onRenderGuiOverlay(allEvent);
                        ScanLoadPromptHUD.onRenderGuiOverlay(allEvent);
                        ScanLoadInfoHUD.onRenderGuiOverlay(allEvent);

                        RenderGuiOverlayEvent.Post crosshairEvent = new RenderGuiOverlayEvent.Post(guiGraphics, ResourceLocation.fromNamespaceAndPath("minecraft", "crosshair"));
                        ClientEffects.renderFlash(crosshairEvent);
                        ConcussionAudioEffect.renderHeartbeatHUD(guiGraphics);
                        TestWatermarkOverlay.render(guiGraphics);
                    }
            );
        }

        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            ModKeyMappings.register(event);
        }

        public static void registerBlockEntityRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(
                    ModBlockEntities.ELDEDOR_THE_LIGHT.get(),
                    EldedorTheLightRenderer::new
            );
        }

        /**
         * On the first client tick that has both a level and a player, it adds one plasma particle
         * and three glow particles (variants 0, 1 and 2) at y -200 under the player, so their
         * render setup runs before any real explosion.
         */
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            ClientEffects.onClientTick();
            if (!hasPreWarmed && Minecraft.getInstance().level != null && Minecraft.getInstance().player != null) {
                LOGGER.info("Pre-warming explosion particle render pipeline...");

                net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
                double x = Minecraft.getInstance().player.getX();
                double y = -200;
                double z = Minecraft.getInstance().player.getZ();

                level.addParticle(new PlasmaParticleOptions(1.0f), x, y, z, 0.0, 0.0, 0.0);

                LOGGER.info("Pre-warming 'glow' animation...");
                level.addParticle(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 0, (float) y, 4.0f, 0f), x, y, z, 0.0, 0.0, 0.0);

                LOGGER.info("Pre-warming 'glow_2' animation...");
                level.addParticle(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 1, (float) y, 4.0f, 0f), x, y, z, 0.0, 0.0, 0.0);

                LOGGER.info("Pre-warming 'sglow' animation...");
                level.addParticle(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 2, (float) y, 4.0f, 0f), x, y, z, 0.0, 0.0, 0.0);
                hasPreWarmed = true;
                LOGGER.info("Explosion particle pipeline pre-warmed successfully.");
            }
        }

        /**
         * Clears the pre-warm flag and resets wind and scan HUD state, so a new session starts
         * with none of it carried over.
         */
        @SubscribeEvent
        public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            LOGGER.info("Player logged out, resetting particle pre-warmer and scan HUDs.");
            hasPreWarmed = false;
            ExplosionWindController.reset();
            ScanProgressHUD.reset();
            ScanPromptHUD.setVisible(false);
            ScanLoadPromptHUD.setVisible(false);
            ScanInfoHUD.setVisible(false);
            ScanLoadInfoHUD.setVisible(false);
        }

        /**
         * Same routing as the layer in registerGuiLayers, chosen by the overlay id's path.
         */
        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
            if (event.getOverlay().id().getPath().equals("all")) {
                Blur.render(Blur.RenderStage.HUD);
            }
            if (event.getOverlay().id().getPath().equals("crosshair")) {
                ClientEffects.renderFlash(event);
                ConcussionAudioEffect.renderHeartbeatHUD(event.getGuiGraphics());
            }
        }

        /**
         * Reload listener that loads every PNG under the mod's textures folder onto the texture
         * manager during resource reloads.
         */
        public static class TexturePreloader implements PreparableReloadListener {
            @Override
            public CompletableFuture<Void> reload(PreparationBarrier preparationBarrier, ResourceManager resourceManager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
                // Listing runs on the background executor and only collects locations; nothing is
                // uploaded at this stage.
                CompletableFuture<List<ResourceLocation>> prepareFuture = CompletableFuture.supplyAsync(() -> {
                    LOGGER.info("Scanning for all mod textures to preload...");
                    return resourceManager.listResources("textures", path -> path.getNamespace().equals(ExplosionOverhaul.MODID) && path.getPath().endsWith(".png"))
                            .keySet().stream()
                            .toList();
                }, backgroundExecutor);

                // After the preparation barrier, the uploads run on the game executor, where
                // getTexture loads and registers each texture. ExplosionTextureManager is then
                // reloaded so it sees the fresh textures.
                return prepareFuture.thenCompose(locationsToLoad ->
                        preparationBarrier.wait(locationsToLoad)
                                .thenRunAsync(() -> {
                                    if (locationsToLoad.isEmpty()) {
                                        LOGGER.warn("Did not find any textures to preload for mod '{}'.", ExplosionOverhaul.MODID);
                                        return;
                                    }
                                    LOGGER.info("Preloading {} textures from '{}' to GPU...", locationsToLoad.size(), ExplosionOverhaul.MODID);
                                    TextureManager textureManager = Minecraft.getInstance().getTextureManager();
                                    for (ResourceLocation location : locationsToLoad) {
                                        textureManager.getTexture(location);
                                    }
                                    ExplosionTextureManager.getInstance().reload();
                                    LOGGER.info("Finished preloading all textures for the mod.");
                                }, gameExecutor)
                );
            }
        }
    }
}
