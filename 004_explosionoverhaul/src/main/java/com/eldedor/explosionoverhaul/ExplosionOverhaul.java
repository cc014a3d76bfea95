/*
 * Sets up the mod at load time: it moves legacy config files into a dedicated folder, loads a
 * block blacklist and a per-source mode map from JSON, runs the registries and hooks command,
 * connection, tick, world-unload and server-stop events. The blacklist and the mode map are shared
 * static tables. Query methods read them, and setters replace them and rewrite their JSON files.
 * Each end-of-tick pass drives the other effect managers and then drains two queues of delayed
 * sounds and particles, which addDelayedSound and addDelayedParticle fill. CaveEffects uses those
 * queues to scatter dust particles and sounds on blocks near a player, each with a random delay.
 */
package com.eldedor.explosionoverhaul;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

/**
 * Fabric entrypoint for ExplosionOverhaul.
 * Initializes all mod systems, registries, event listeners, and config loading.
 *
 */
public class ExplosionOverhaul implements ModInitializer {
    public static final String MODID = "explosionoverhaul";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Mode stored per source id in SOURCE_MODES; getSourceMode falls back to DEFAULT for any id
     * with no entry.
     */
    public enum ExplosionSourceMode {
        DEFAULT, VANILLA, NO_DESTRUCTION, NO_DESTRUCTION_GLASSWORKS
    }
    /**
     * Keyed by the id strings written in ExplosionSourceBlacklist.json; filled by
     * loadSourceModesFromJson and replaced wholesale by setSourceModes.
     */
    private static final Map<String, ExplosionSourceMode> SOURCE_MODES = new HashMap<>();

    /**
     * Live blacklist that isBlockBlacklisted checks; it starts empty until loadBlacklistFromJson
     * fills it. Entries are compared as exact strings, so duplicates are harmless but never
     * merged.
     */
    private static final List<String> EXPLOSION_BLACKLIST = new ArrayList<>();
    /**
     * Immutable list that is written out when DestroyingBlacklist.json is missing and restored
     * whenever that file fails to parse.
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
     * All current config files live in this subfolder of the loader's config directory.
     */
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("explosionoverhaul");
    /**
     * Legacy locations directly in the config directory; migrateOldTomlIfPresent moves these into
     * CONFIG_DIR.
     */
    private static final Path OLD_COMMON = FabricLoader.getInstance().getConfigDir().resolve("explosionoverhaul-common.toml");
    private static final Path OLD_CLIENT = FabricLoader.getInstance().getConfigDir().resolve("explosionoverhaul-client.toml");
    private static final Path NEW_COMMON = CONFIG_DIR.resolve("explosionoverhaul-common.toml");
    private static final Path NEW_CLIENT = CONFIG_DIR.resolve("explosionoverhaul-client.toml");
    /**
     * JSON array of block id strings; SOURCE_MODES_JSON below holds an object mapping source ids
     * to mode names.
     */
    private static final Path BLACKLIST_JSON = CONFIG_DIR.resolve("DestroyingBlacklist.json");
    private static final Path SOURCE_MODES_JSON = CONFIG_DIR.resolve("ExplosionSourceBlacklist.json");

    /**
     * Called before most file writes and safe to repeat, since createDirectories does nothing if
     * the folder already exists. Failures are only logged, so callers carry on and any later write
     * into the folder fails in its own try block.
     */
    private static void ensureConfigDirectory() {
        try {
            Files.createDirectories(CONFIG_DIR);
            writeConfigReadme();
        } catch (Exception e) {
            LOGGER.warn("Failed to create config/explosionoverhaul directory", e);
        }
    }

    /**
     * Writes the help file only when it is absent, so a user-edited README is never overwritten.
     */
    private static void writeConfigReadme() {
        Path readmePath = CONFIG_DIR.resolve("README.md");
        if (Files.exists(readmePath)) return;
        try {
            String content = "# Explosion Overhaul Config Helpers\n\n" +
                    "## Blacklist Files (.json)\n\n" +
                    "### DestroyingBlacklist.json\n" +
                    "- **Format**: `[\"namespace:block_id\", ...]`\n" +
                    "- **Effect**: Blocks listed here are immune to explosion craters.\n\n" +
                    "### GlassBlacklist.json\n" +
                    "- **Format**: `[\"namespace:block_id\", ...]`\n" +
                    "- **Effect**: Blocks listed here won't be shattered by the glass-breaking system.\n\n" +
                    "### ExplosionSourceBlacklist.json\n" +
                    "- **Format**: `{\"namespace:entity_id\": \"MODE\"}`\n" +
                    "- **Modes**:\n" +
                    "  - `DEFAULT`: Standard mod behavior (crater + concussion + sounds).\n" +
                    "  - `VANILLA`: Reverts to vanilla explosion logic for this source.\n" +
                    "  - `NO_DESTRUCTION`: Concussions and sounds only (no crater or glass breaking).\n" +
                    "  - `NO_DESTRUCTION_GLASSWORKS`: Like NO_DESTRUCTION, but glass still shatters.\n\n" +
                    "**Note**: Invalid JSON (extra commas, comments) will cause the mod to use defaults. " +
                    "Restart the game/server for changes to take effect.\n\n" +
                    "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
            Files.writeString(readmePath, content);
        } catch (Exception e) {
            LOGGER.warn("Failed to write config README.md", e);
        }
    }

    /**
     * Moves each legacy file into CONFIG_DIR. When a file already exists at the new path, the
     * legacy contents overwrite it and the legacy file is deleted, so the legacy copy always wins.
     */
    private static void migrateOldTomlIfPresent() {
        try {
            // The common and client TOML steps share the outer try, so an exception in the common
            // step skips the client step and the JSON step too.
            if (Files.exists(OLD_COMMON)) {
                ensureConfigDirectory();
                if (!Files.exists(NEW_COMMON)) {
                    Files.move(OLD_COMMON, NEW_COMMON);
                } else {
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
            // Migrate Fabric JSON config if present
            try {
                Path legacyJson = FabricLoader.getInstance().getConfigDir().resolve("explosionoverhaul.json");
                Path newJson = CONFIG_DIR.resolve("explosionoverhaul.json");
                if (Files.exists(legacyJson)) {
                    ensureConfigDirectory();
                    if (!Files.exists(newJson)) {
                        Files.move(legacyJson, newJson);
                    } else {
                        byte[] oldJson = Files.readAllBytes(legacyJson);
                        Files.write(newJson, oldJson, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
                        Files.delete(legacyJson);
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to migrate legacy Fabric JSON config", e);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to migrate old toml configs", e);
        }
    }

    /**
     * Has three outcomes: a missing file gets the defaults written and loaded, a readable file
     * replaces the list, and any read or parse exception restores the defaults.
     */
    private static void loadBlacklistFromJson() {
        ensureConfigDirectory();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Defaults are written first and then copied into memory, so even if the write throws,
            // the catch below still loads the same defaults.
            if (!Files.exists(BLACKLIST_JSON)) {
                // write default
                try (Writer w = Files.newBufferedWriter(BLACKLIST_JSON)) {
                    gson.toJson(DEFAULT_BLACKLIST, w);
                }
                EXPLOSION_BLACKLIST.clear();
                EXPLOSION_BLACKLIST.addAll(DEFAULT_BLACKLIST);
                return;
            }
            try (Reader r = Files.newBufferedReader(BLACKLIST_JSON)) {
                List<String> list = gson.fromJson(r, new TypeToken<List<String>>(){}.getType());
                // A null result, as Gson gives for an empty file, keeps whatever the list already
                // held. On the first load that is an empty list.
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
     * A missing file is created holding an empty JSON object, so every source then resolves to
     * DEFAULT. Unlike the blacklist loader, a parse failure only logs and keeps the previous map.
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
                // The map is replaced only when parsing produced one, so a null result leaves the
                // current modes in place.
                if (map != null) { SOURCE_MODES.clear(); SOURCE_MODES.putAll(map); }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to load ExplosionSourceBlacklist.json", e);
        }
    }

    /**
     * For example, an id with no entry in the file returns DEFAULT rather than null.
     */
    public static ExplosionSourceMode getSourceMode(String id) {
        return SOURCE_MODES.getOrDefault(id, ExplosionSourceMode.DEFAULT);
    }

    /**
     * Returns a copy, so callers can edit it and pass it back through setSourceModes without
     * touching the live map.
     */
    public static Map<String, ExplosionSourceMode> getSourceModes() {
        return new HashMap<>(SOURCE_MODES);
    }

    /**
     * Swaps the in-memory map first and then persists it. If the write fails, the new modes stay
     * active for this session but are not saved.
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
     * Both getters return fresh copies, so callers can change the lists without affecting the
     * blacklist or the immutable defaults.
     */
    public static List<String> getExplosionBlacklistList() { return new ArrayList<>(EXPLOSION_BLACKLIST); }
    public static List<String> getDefaultExplosionBlacklist() { return new ArrayList<>(DEFAULT_BLACKLIST); }

    /**
     * Normalises the input before storing it: [" a:b ", "", null] becomes ["a:b"]. Null and blank
     * entries are dropped, the rest are trimmed, and duplicates are kept.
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
            // A copy of the list is serialised, matching what getExplosionBlacklistList would
            // return.
            gson.toJson(getExplosionBlacklistList(), w);
        } catch (Exception e) {
            LOGGER.warn("Failed to save DestroyingBlacklist.json", e);
        }
    }

    /**
     * Synchronized wrappers, so entries added from other threads wait on the same lock that
     * removeIf holds while onServerTick drains the list.
     */
    private static final List<DelayedSound> delayedSounds = Collections.synchronizedList(new ArrayList<>());
    private static final List<DelayedParticle> delayedParticles = Collections.synchronizedList(new ArrayList<>());

    /**
     * Migration runs first so that the loaders that follow find the files at their new paths. The
     * JSON tables are loaded before the registries and event hooks that come after.
     */
    public void onInitialize() {
        migrateOldTomlIfPresent();
        loadBlacklistFromJson();
        loadSourceModesFromJson();
        Config.load();

        GeckoLib.initialize();

        BlockIndexManager.init();
        ModBlocks.init();
        ModItems.init();
        ModBlockEntities.init();
        ModParticles.init();
        ModCreativeTabs.init();
        PacketHandler.registerCommon();
        ModSounds.init();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            ModCommands.register(dispatcher);
        });

        // Both connection hooks pass handler.method_32311() to AmbientExplosionManager, so that
        // manager can track players across joins and disconnects.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                AmbientExplosionManager.onPlayerLoggedIn(handler.method_32311()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                AmbientExplosionManager.onPlayerLoggedOut(handler.method_32311()));

        ServerTickEvents.END_SERVER_TICK.register(ExplosionOverhaul::onServerTick);

        // AsyncCraterManager is told about each world unload and about server stop, so its work is
        // tied to the life of the world and the server.
        ServerWorldEvents.UNLOAD.register((server, world) -> AsyncCraterManager.onLevelUnload(world));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> AsyncCraterManager.shutdown());

        ServerExplosionHandler.register();
    }

    /**
     * Runs once at the end of each server tick. DripstoneEffects is called once per element of
     * server.method_3738(), while AmbientExplosionManager receives only server.method_30002().
     */
    private static void onServerTick(MinecraftServer server) {
        RedstoneLampEffects.onServerTick();
        for (class_3218 level : server.method_3738()) {
            DripstoneEffects.onServerTick(level);
        }
        GlassBreakingEffects.onServerTick();
        AmbientExplosionManager.onServerTick(server.method_30002());

        AsyncCraterManager.onServerTick(server);

        // Each queued sound counts down once per tick and plays when it reaches zero or below. For
        // example, a delay of 1 plays on the next tick, after which removeIf drops the entry.
        delayedSounds.removeIf(delayedSound -> {
            delayedSound.ticksRemaining--;
            if (delayedSound.ticksRemaining <= 0) {
                delayedSound.play();
                return true;
            }
            return false;
        });

        // A particle first counts down its delay and then spawns once per tick until its duration
        // runs out. For example, a delay of 3 with a duration of 4 spawns on ticks 3, 4, 5 and 6
        // and is removed after the fourth spawn.
        delayedParticles.removeIf(delayedParticle -> {
            delayedParticle.ticksRemaining--;
            if (delayedParticle.ticksRemaining <= 0) {
                delayedParticle.spawn();

                // Resetting ticksRemaining to 1 makes the next tick's decrement hit zero again, so
                // repeats come one tick apart. The entry stays queued by returning false.
                if (delayedParticle.durationTicks > 1) {
                    delayedParticle.durationTicks--;
                    delayedParticle.ticksRemaining = 1;
                    return false;
                } else {
                    return true;
                }
            }

            return false;
        });
    }

    /**
     * The block's registry id is turned into text with toString and looked up exactly: no
     * trimming, case folding or pattern matching. A null id is never blacklisted.
     */
    public static boolean isBlockBlacklisted(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id != null && EXPLOSION_BLACKLIST.contains(id.toString());
    }

    public static boolean isBlockStateBlacklisted(class_2680 state) {
        return isBlockBlacklisted(state.method_26204());
    }

    /**
     * Sends at once when delayTicks is zero or negative, otherwise queues for onServerTick.
     * Nothing is sent or queued while player.field_13987 is null.
     */
    public static void addDelayedSound(class_3222 player, class_3414 sound, class_3419 source, float x, float y, float z, float volume, float pitch, long seed, long delayTicks) {
        if (player.field_13987 == null) return;
        if (delayTicks <= 0) {
            player.field_13987.method_14364(new class_2767(class_7923.field_41172.method_47983(sound), source, x, y, z, volume, pitch, seed));
        } else {
            delayedSounds.add(new DelayedSound(player, sound, source, x, y, z, volume, pitch, seed, delayTicks));
        }
    }

    public static void addDelayedParticle(class_3218 level, class_2388 particleOption, double x, double y, double z, int count, double dx, double dy, double dz, double speed, long delayTicks, long durationTicks) {
        // Only a call with no delay and at most one tick of duration spawns immediately.
        // Everything else is queued with a duration of at least 1, so a call with delay 0 and
        // duration 5 starts spawning on the next tick.
        if (delayTicks <= 0 && durationTicks <= 1) {
            level.method_14199(particleOption, x, y, z, count, dx, dy, dz, speed);
        } else {
            delayedParticles.add(new DelayedParticle(level, particleOption, x, y, z, count, dx, dy, dz, speed, delayTicks, Math.max(1, durationTicks)));
        }
    }

    /**
     * Mutable holder whose ticksRemaining is decremented in place by onServerTick. The packet is
     * built only when play runs.
     */
    public static class DelayedSound {
        public class_3222 player;
        public class_3414 sound;
        public class_3419 source;
        public float x, y, z, volume, pitch;
        public long seed;
        public long ticksRemaining;

        public DelayedSound(class_3222 player, class_3414 sound, class_3419 source, float x, float y, float z, float volume, float pitch, long seed, long ticksRemaining) {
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
         * The null check is repeated here because the sound plays ticks after it was queued, and
         * the field is read again at that time.
         */
        public void play() {
            if (player.field_13987 == null) return;
            player.field_13987.method_14364(new class_2767(class_7923.field_41172.method_47983(sound), source, x, y, z, volume, pitch, seed));
        }
    }

    /**
     * Holds one queued particle burst. onServerTick changes ticksRemaining for the delay and the
     * one-tick spacing between repeats, and counts durationTicks down once per spawn.
     */
    public static class DelayedParticle {
        public class_3218 level;
        public class_2388 particleOption;
        public double x, y, z, dx, dy, dz, speed;
        public int count;
        public long ticksRemaining;
        public long durationTicks;

        public DelayedParticle(class_3218 level, class_2388 particleOption, double x, double y, double z, int count, double dx, double dy, double dz, double speed, long ticksRemaining, long durationTicks) {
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
            this.ticksRemaining = ticksRemaining;
            this.durationTicks = durationTicks;
        }

        public void spawn() {
            // Divides count by the remaining durationTicks at the moment of each spawn, with a
            // floor of 1. For example, count 25 with duration 10 gives 2, and count 11 with
            // duration 30 gives 0, which is raised to 1.
            int particlesPerSpawn = Math.max(1, count / (int)Math.max(1, durationTicks));
            level.method_14199(particleOption, x, y, z, particlesPerSpawn, dx, dy, dz, speed);
        }
    }

    public static class CaveEffects {
        private static final int PLAYER_EFFECT_RADIUS = 10;

        /**
         * Queues a number of dust effects around the player. That number is 15 + (int)(power / 5 *
         * 3), capped at 60: power 20 gives 27, and power 80 gives 63, which is capped to 60.
         */
        public static void spawnFallingBlocksAndDust(class_3218 level, class_243 explosionPos, class_3222 player,
                                                     float power, long initialDelayTicks) {
            class_5819 random = level.method_8409();
            // The whole effect window is a random whole number of seconds at 20 ticks each. For
            // example, a draw of 3 gives 100 ticks, and its half, 50, bounds each effect's extra
            // delay below.
            long maxEffectOverallDurationTicks = (2 + random.method_43048(5)) * 20;
            int totalEffectSpawns = (15 + (int)(power / 5.0f * 3.0f));
            totalEffectSpawns = Math.min(totalEffectSpawns, 60);

            for (int i = 0; i < totalEffectSpawns; ++i) {
                // Every effect starts at initialDelayTicks plus its own random offset, so the dust
                // arrives staggered and not in a single burst.
                long individualDelay = initialDelayTicks + random.method_43048((int)maxEffectOverallDurationTicks / 2);
                // Each effect's duration is 10 plus a random draw, which addDelayedParticle turns
                // into repeated one-tick spawns.
                long randomDurationTicks = 10 + random.method_43048(40);
                spawnEffectAtPlayer(level, player, individualDelay, random, power, randomDurationTicks);
            }
        }

        /**
         * Picks a random column near the player, searches for a suitable block there, and queues
         * dust particles and, by chance, sounds at it. The method returns quietly when no block
         * qualifies.
         */
        private static void spawnEffectAtPlayer(class_3218 level, class_3222 player, long delayTicks, class_5819 random,
                                                float power, long durationTicks) {
            // Offsets come from a draw bounded by 21, shifted by -10, so the column lies within
            // PLAYER_EFFECT_RADIUS of the player's block on each horizontal axis.
            int xOffset = random.method_43048(PLAYER_EFFECT_RADIUS * 2 + 1) - PLAYER_EFFECT_RADIUS;
            int zOffset = random.method_43048(PLAYER_EFFECT_RADIUS * 2 + 1) - PLAYER_EFFECT_RADIUS;
            // The search starts 3 above the truncated player height, plus a small random draw.
            int ySearchStart = (int)player.method_23318() + 3 + random.method_43048(4);

            class_2338 playerBlockPos = player.method_24515();
            class_2338 checkPosBase = new class_2338(playerBlockPos.method_10263() + xOffset, ySearchStart, playerBlockPos.method_10260() + zOffset);

            class_2338 effectPos = null;
            // Tries up to 8 candidates derived from the base position. A candidate is skipped if
            // it fails the level check or its method_10264 is not above player height minus 1. The
            // first candidate whose state passes both state checks and has a neighbour above or
            // below satisfying method_26215 is used.
            for (int i = 0; i < 8; ++i) {
                class_2338 currentCheck = checkPosBase.method_10087(i);
                if (!level.method_8477(currentCheck) || currentCheck.method_10264() <= player.method_23318() - 1.0) continue;
                class_2680 currentState = level.method_8320(currentCheck);
                if (!currentState.method_51367() || currentState.method_26215()) continue;
                class_2680 aboveState = level.method_8320(currentCheck.method_10084());
                if (aboveState.method_26215() || level.method_8320(currentCheck.method_10074()).method_26215()) {
                    effectPos = currentCheck;
                    break;
                }
            }

            // If no candidate matched, effectPos is null and nothing is spawned. The height must
            // also be above level.method_31607().
            if (effectPos != null && effectPos.method_10264() > level.method_31607()) {
                class_2680 blockState = level.method_8320(effectPos);
                if (blockState.method_26215()) return;

                class_2960 registryName = class_7923.field_41175.method_10221(blockState.method_26204());
                String name = registryName != null ? registryName.method_12832() : "";
                // Substring match on method_12832 of the block id. A null id becomes an empty
                // name, which matches nothing, so the block is not treated as special.
                boolean isSpecialBlock = name.contains("bedrock") || name.contains("end_portal") || name.contains("end_portal_frame") || name.contains("command_block") || name.contains("barrier");
                if (isSpecialBlock) return;

                // Particle count is 8 + (int)(power / 10 * 1.5), capped at 25. For example, power
                // 20 gives 11, and power 120 gives 26, which is capped to 25.
                int particleCount = 8 + (int)(power / 10.0f * 1.5);
                particleCount = Math.min(particleCount, 25);

                addDelayedParticle(level,
                        new class_2388(class_2398.field_11206, blockState),
                        effectPos.method_10263() + 0.5, effectPos.method_10264() + 0.2, effectPos.method_10260() + 0.5,
                        particleCount, 0.3, 0.3, 0.3, 0.02, delayTicks, durationTicks);

                // The threshold rises by 0.02 per power point: power 20 gives 0.7. The sound's own
                // delay adds a random draw to the particle delay, so sound and dust are not
                // exactly in step.
                if (random.method_43058() < 0.3 + (power * 0.02)) {
                    addDelayedSound(player, ModSounds.DUST_SOUND.get(), class_3419.field_15245,
                            effectPos.method_10263() + 0.5f, effectPos.method_10264() + 0.5f, effectPos.method_10260() + 0.5f,
                            0.6f + random.method_43057() * 0.4f, 0.85f + random.method_43057() * 0.3f,
                            player.method_6051().method_43055(), delayTicks + random.method_43048(10));
                }

                // The random draw is taken before the power test, so the random sequence advances
                // even at power 10 or below, where this sound never plays. At power 20 the
                // threshold is 0.13.
                if (random.method_43058() < 0.03 + (power * 0.005) && power > 10.0f) {
                    addDelayedSound(player, ModSounds.FALLING_STONES_SOUND.get(), class_3419.field_15245,
                            effectPos.method_10263() + 0.5f, effectPos.method_10264() + 0.5f, effectPos.method_10260() + 0.5f,
                            0.8f + random.method_43057() * 0.2f, 0.9f + random.method_43057() * 0.2f,
                            player.method_6051().method_43055(), delayTicks + random.method_43048(20));
                }
            }
        }
    }
}
