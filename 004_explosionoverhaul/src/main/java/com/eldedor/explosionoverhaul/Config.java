/*
 * Keeps the mod's settings in two commented TOML files, a client file and a common file, under a
 * subdirectory of the loader's config directory, and exposes them as TrackedValue fields on the
 * static CLIENT and COMMON objects. load() first moves any legacy JSON or root-level TOML into
 * that directory. It then parses each file line by line into plain data objects whose field
 * initializers supply the defaults, copies those into the holders by reflection, and writes a
 * default file only where none existed. save() runs the other way: it copies holder values into
 * fresh data objects and regenerates both files with their comments. Holders, data classes,
 * writers and parser switches are linked only by matching key and field names, so a setting needs
 * a holder field, a data field, a written line and a parse case to be both loaded and saved.
 */
package com.eldedor.explosionoverhaul;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Simple config manager with comments for COMMON and CLIENT.
 * Saves and loads commented TOML files; a legacy JSON file is migrated once.
 */
@SuppressWarnings("unused")
public class Config {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used only to map the legacy JSON tree onto RootData during migration; Gson matches by field
     * name, so the JSON is expected to hold top-level client and common objects shaped like
     * ClientData and CommonData.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The same file names are used at the new and the legacy location, so migrating a TOML only
     * changes the directory it sits in.
     */
    private static final String FILE_NAME = "explosionoverhaul-client.toml";
    private static final String COMMON_FILE_NAME = "explosionoverhaul-common.toml";
    // Directory-based config path
    private static final java.nio.file.Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("explosionoverhaul");
    /**
     * Both current files live in this subdirectory; the save helpers open their files without
     * creating it, so load and save create the directory before writing defaults or saving.
     */
    private static final java.nio.file.Path CONFIG_PATH = CONFIG_DIR.resolve(FILE_NAME);
    // Legacy paths for migration
    private static final java.nio.file.Path LEGACY_JSON_PATH = FabricLoader.getInstance().getConfigDir().resolve("explosionoverhaul.json");
    /**
     * Root-level TOMLs from the flat layout; load moves them into CONFIG_DIR and, where a new file
     * is already there, lets the legacy content overwrite it.
     */
    private static final java.nio.file.Path LEGACY_CLIENT_TOML = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    private static final java.nio.file.Path LEGACY_COMMON_TOML = FabricLoader.getInstance().getConfigDir().resolve(COMMON_FILE_NAME);
    private static final java.nio.file.Path CONFIG_COMMON_PATH = CONFIG_DIR.resolve(COMMON_FILE_NAME);

    // Tracked value wrapper
    public static final class TrackedValue<T> {
        /**
         * Current value; starts equal to the default and is replaced in place by applySection on
         * every load, so a reference to this TrackedValue sees reloaded values.
         */
        private T value;
        /**
         * Holds the constructor argument for getDefault; load never changes it, and the value load
         * applies for a key missing from the file comes from the data class initializers instead.
         */
        private final T defaultValue;
        TrackedValue(T def) { this.value = def; this.defaultValue = def; }
        public T get() { return value; }
        /**
         * Rejects null with a NullPointerException, so get never returns null through this path;
         * the change stays in memory until save() writes the files.
         */
        public void set(T newValue) { this.value = Objects.requireNonNull(newValue); }
        @SuppressWarnings("unchecked")
        void setUnchecked(Object newValue) { this.value = (T) newValue; }
        public T getDefault() { return defaultValue; }
    }

    // Public structured holders
    public static final Client CLIENT = new Client();
    public static final Common COMMON = new Common();

    // Root class for simple serialization
    private static final class RootData {
        /**
         * The field names client and common are also the JSON keys Gson maps during migration; a
         * new instance starts with every data-class default.
         */
        ClientData client = new ClientData();
        CommonData common = new CommonData();
    }

    // --- Public API ---
    public static void load() {
        // Starts from data-class defaults; the legacy JSON step may replace it, and the TOML
        // parsers then overwrite only the keys present in each file.
        RootData data = new RootData();
        // 0) One-time migration of legacy files/locations
        try {
            // Migrate legacy JSON
            if (Files.exists(LEGACY_JSON_PATH)) {
                // Migrates only when no new client TOML exists; otherwise the JSON is deleted
                // without being read and the existing TOMLs stay as they are.
                if (!Files.exists(CONFIG_PATH)) {
                    try (BufferedReader reader = Files.newBufferedReader(LEGACY_JSON_PATH)) {
                        JsonElement el = JsonParser.parseReader(reader);
                        // A non-object root such as an array leaves data at its defaults, and the
                        // TOMLs below are still written from those defaults.
                        if (el.isJsonObject()) {
                            // Replaces the default RootData with the JSON mapping; these values
                            // then go straight into both new TOML files and are read back from
                            // them below.
                            data = GSON.fromJson(el, RootData.class);
                        }
                    } catch (IOException | JsonParseException e) {
                        // A failed read is only logged; execution continues, so TOMLs are written
                        // from the current data and the JSON is still deleted.
                        LOGGER.warn("Failed to read legacy JSON config {}", LEGACY_JSON_PATH, e);
                    }
                    // Write both TOMLs from data
                    saveClientToml(data);
                    saveCommonToml(data);
                    // Delete legacy JSON after successful write
                    Files.deleteIfExists(LEGACY_JSON_PATH);
                } else {
                    // If client TOML already exists, just delete the legacy JSON
                    Files.deleteIfExists(LEGACY_JSON_PATH);
                }
            }
            // Move legacy TOML -> new directory if present
            if (Files.exists(LEGACY_CLIENT_TOML)) {
                try {
                    // If no new file exists the legacy file is moved; otherwise its bytes
                    // overwrite the new file, so the legacy content wins over the current one.
                    if (!Files.exists(CONFIG_PATH)) {
                        // The directory is created only on this branch; on the other branch the
                        // target file already exists, so its directory does too.
                        Files.createDirectories(CONFIG_PATH.getParent());
                        Files.move(LEGACY_CLIENT_TOML, CONFIG_PATH);
                    } else {
                        // readAllBytes then write replaces CONFIG_PATH's contents, and the legacy
                        // copy is deleted afterwards so this branch runs at most once per legacy
                        // file.
                        byte[] bytes = Files.readAllBytes(LEGACY_CLIENT_TOML);
                        Files.write(CONFIG_PATH, bytes);
                        Files.deleteIfExists(LEGACY_CLIENT_TOML);
                    }
                } catch (IOException e) {
                    // A failed move or copy is only logged, and load continues with whatever files
                    // are in place at that point.
                    LOGGER.warn("Failed to migrate legacy client toml {}", LEGACY_CLIENT_TOML, e);
                }
            }
            // Same rules as the client file, but here the directory is created up front for both
            // branches.
            if (Files.exists(LEGACY_COMMON_TOML)) {
                try {
                    // Ensure directory exists
                    Files.createDirectories(CONFIG_COMMON_PATH.getParent());
                    // If new common file does not exist, move it from legacy
                    if (!Files.exists(CONFIG_COMMON_PATH)) {
                        // Files.move without options fails if the target exists, which the check
                        // above rules out.
                        Files.move(LEGACY_COMMON_TOML, CONFIG_COMMON_PATH);
                    } else {
                        // Overwrite target with the legacy content and delete legacy
                        byte[] bytes = Files.readAllBytes(LEGACY_COMMON_TOML);
                        Files.write(CONFIG_COMMON_PATH, bytes);
                        Files.deleteIfExists(LEGACY_COMMON_TOML);
                    }
                } catch (IOException e) {
                    LOGGER.warn("Failed to migrate legacy common toml {}", LEGACY_COMMON_TOML, e);
                }
            }
        } catch (IOException e) {
            // Reached only by IOExceptions not caught inside the per-file blocks, i.e. a failed
            // TOML write or JSON delete during the JSON migration.
            LOGGER.warn("Failed to migrate legacy explosionoverhaul.json", e);
        }
        // 1) Determine which files exist before loading
        boolean clientFileExistedBefore = Files.exists(CONFIG_PATH);
        boolean commonFileExistedBefore = Files.exists(CONFIG_COMMON_PATH);
        // 2) Try read TOML for client
        if (Files.exists(CONFIG_PATH)) {
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // lines() drops each line terminator, including \r\n, and the join puts back plain
                // \n; an empty file yields the empty string and so changes nothing.
                String content = reader.lines().reduce((a, b) -> a + "\n" + b).orElse("");
                // Only keys found in the file change data.client; all others keep the data
                // defaults or the migrated JSON values.
                parseTomlIntoClient(content, data.client);
            } catch (IOException e) {
                // A read failure keeps the defaults in memory, and the file is not rewritten below
                // because it existed before.
                LOGGER.error("Failed to read config file {}", CONFIG_PATH, e);
            }
        }
        // 3) Try read TOML for common
        if (Files.exists(CONFIG_COMMON_PATH)) {
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_COMMON_PATH)) {
                String content = reader.lines().reduce((a, b) -> a + "\n" + b).orElse("");
                // This switch knows only common keys, so a client key placed in the common file is
                // ignored.
                parseTomlIntoCommon(content, data.common);
            } catch (IOException e) {
                LOGGER.error("Failed to read common config file {}", CONFIG_COMMON_PATH, e);
            }
        }
        // 4) Apply values to holders
        applySection(CLIENT, data.client);
        // Common's nested Ambient and Scan holders, and the three holders inside Ambient, are
        // reached through the recursion in applySection.
        applySection(COMMON, data.common);
        // 5) Ensure defaults exist on disk
        try {
            // Needed before either default write, because the writers open their files without
            // creating parent directories.
            Files.createDirectories(CONFIG_PATH.getParent());
            // Existing files are never rewritten by load, so a key added to the writers reaches an
            // older file only the next time save() runs.
            if (!commonFileExistedBefore) {
                saveCommonToml(data); // creates COMMON only on first time
            }
            // Write CLIENT only in a client environment and if it didn't exist before
            if (!clientFileExistedBefore && FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
                saveClientToml(data);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to write default config files", e);
        }
    }

    public static void save() {
        // Starts from data defaults, which populateData then overwrites for every holder field
        // that has a data field of the same name.
        RootData data = new RootData();
        populateData(CLIENT, data.client);
        populateData(COMMON, data.common);
        // Both files are written in every environment, including a dedicated server; a failure in
        // the client write skips the common write and is only logged.
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // Save to both TOML files
            saveToml(data);
        } catch (IOException e) {
            LOGGER.error("Failed to save config file {}", CONFIG_PATH, e);
        }
    }

    // --- First run helpers ---
    public static boolean isFirstLaunch() {
        // Quick cache check first
        if (CLIENT.firstLaunchComplete.get()) return false;
        // Fall back to file check
        try {
            // Best-effort read of key value without full model
            Boolean fromFile = readFirstLaunchFromFile();
            // null means the client file or the key is absent; any value other than true, such as
            // false or no, also counts as a first launch.
            if (fromFile == null || !fromFile) return true;
            // Caches the file result in memory only, so later calls return at the first check
            // without touching the disk.
            CLIENT.firstLaunchComplete.set(true);
            return false;
        } catch (Exception ignored) {
            // readFirstLaunchFromFile already turns IOExceptions into null, so this catch only
            // sees runtime failures, which are also treated as a first launch.
            return true;
        }
    }

    /**
     * Persists the flag with a full save, which rewrites both files from the current holder
     * values, so any unsaved setting changes are written as well.
     */
    public static void markFirstLaunchComplete() {
        CLIENT.firstLaunchComplete.set(true);
        save();
    }

    /**
     * Scans the client file directly, without load(), and returns the first firstLaunchComplete
     * value found, or null when the file or key is absent. Unlike the parsers, the first matching
     * line wins: a file with the key set to true and later to false returns true.
     */
    private static Boolean readFirstLaunchFromFile() {
        try {
            if (!Files.exists(CONFIG_PATH)) return null;
            try (BufferedReader r = Files.newBufferedReader(CONFIG_PATH)) {
                String line;
                while ((line = r.readLine()) != null) {
                    String t = line.trim();
                    // Prefix match on the trimmed line; commented lines start with # and so never
                    // match.
                    if (t.startsWith("firstLaunchComplete")) {
                        int eq = t.indexOf('=');
                        // Only text after the first = is the value; a matching line without = is
                        // skipped and the scan goes on to later lines.
                        if (eq > 0) {
                            String v = t.substring(eq + 1).trim();
                            // A quoted true is accepted as well; parseBoolean returns true only
                            // for true in any letter case and false for everything else.
                            if (v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                            return Boolean.parseBoolean(v);
                        }
                    }
                }
            }
        } catch (IOException ignored) {}
        return null;
    }

    // --- Client config model ---
    public static class Client {
        /**
         * Constant names are written to the file and read back with valueOf, so renaming or
         * removing a constant makes an existing file's value fail to parse and fall back to the
         * data default.
         */
        public enum GlowTextureQuality {
            QUALITY_256, QUALITY_64
        }
        /**
         * Stored by name the same way; valueOf is case-sensitive, so a lower-case name in the file
         * is rejected and the current value kept.
         */
        public enum ParticleRenderMode {
            REALISTIC, REALISTIC_2, VANILA
        }

        // Client fields from TOML [Render Settings]
        public final TrackedValue<GlowTextureQuality> glowTextureQuality = new TrackedValue<>(GlowTextureQuality.QUALITY_256);
        public final TrackedValue<ParticleRenderMode> particleRenderMode = new TrackedValue<>(ParticleRenderMode.REALISTIC);
        public final TrackedValue<Double> particleSizeScale = new TrackedValue<>(1.0);
        /**
         * Stored in the client file like any other setting; isFirstLaunch reads it and
         * markFirstLaunchComplete sets and saves it.
         */
        public final TrackedValue<Boolean> firstLaunchComplete = new TrackedValue<>(false);
        public final TrackedValue<Boolean> enableGroundDustEffect = new TrackedValue<>(true);
        public final TrackedValue<Double> groundDustQuality = new TrackedValue<>(1.0);
        public final TrackedValue<Integer> groundDustRaycastFrequency = new TrackedValue<>(10);
        public final TrackedValue<Boolean> enableGroundMistEffect = new TrackedValue<>(true);
        public final TrackedValue<Double> groundMistQuality = new TrackedValue<>(1.0);
        public final TrackedValue<Integer> groundMistRaycastFrequency = new TrackedValue<>(10);
        public final TrackedValue<Boolean> enableExplosionParticles = new TrackedValue<>(true);
        public final TrackedValue<Boolean> enablePlasmaParticles = new TrackedValue<>(true);
        public final TrackedValue<Boolean> enablePlasmaSmokeTrail = new TrackedValue<>(true);
        public final TrackedValue<Double> plasmaSmokeFrequency = new TrackedValue<>(0.25);
        public final TrackedValue<Integer> plasmaSmokeCount = new TrackedValue<>(1);
        public final TrackedValue<Boolean> enableFlashEffect = new TrackedValue<>(true);
        public final TrackedValue<Double> flashMaxOpacity = new TrackedValue<>(0.5);
        public final TrackedValue<Boolean> enableLineSparks = new TrackedValue<>(true);
        public final TrackedValue<Double> lineSparkAmountMultiplier = new TrackedValue<>(1.0);
        public final TrackedValue<Boolean> enableCameraShake = new TrackedValue<>(true);
        public final TrackedValue<Double> cameraShakeAmplifier = new TrackedValue<>(1.0);
        public final TrackedValue<Boolean> enableShockwaveEffect = new TrackedValue<>(true);

        // Wind effect toggles
        public final TrackedValue<Boolean> showWindControls = new TrackedValue<>(false);
        public final TrackedValue<Double> windVisualizationOpacity = new TrackedValue<>(0.3);
        public final TrackedValue<Boolean> enableWindEffect = new TrackedValue<>(true);
        public final TrackedValue<Double> windSpeedMultiplier = new TrackedValue<>(1.0);

        // Concussion Effects
        public final TrackedValue<Boolean> enableConcussion = new TrackedValue<>(true);
        public final TrackedValue<Double> concussionDurationMultiplier = new TrackedValue<>(1.0);
        public final TrackedValue<Double> concussionChanceMultiplier = new TrackedValue<>(1.0);

        // Concussion Visual Effects
        public final TrackedValue<Boolean> enableHeartbeatPulse = new TrackedValue<>(true);
        public final TrackedValue<Boolean> enableCameraSway = new TrackedValue<>(true);
        public final TrackedValue<Double> cameraSwayIntensity = new TrackedValue<>(1.0);

        public final TrackedValue<Boolean> enableDeafness = new TrackedValue<>(true);
        public final TrackedValue<Boolean> enableLowPass = new TrackedValue<>(true);
        public final TrackedValue<Double> deafnessChanceMultiplier = new TrackedValue<>(1.0);
        public final TrackedValue<Double> lowPassChanceMultiplier = new TrackedValue<>(1.0);

        public final TrackedValue<Boolean> showHeartbeatHUD = new TrackedValue<>(false);
    }

    // --- Common config model ---
    public static class Common {
        public static class Ambient {
            public static class Scenarios {
                /**
                 * Written under the [Ambient.Scenarios] table, but the parser keys on the bare
                 * name, so these names must stay unique across the whole common file.
                 */
                public final TrackedValue<Integer> singleExplosionWeight = new TrackedValue<>(70);
                public final TrackedValue<Integer> chainReactionWeight = new TrackedValue<>(15);
                public final TrackedValue<Integer> shellingWeight = new TrackedValue<>(15);
                public final TrackedValue<Integer> minChainReactionShots = new TrackedValue<>(3);
                public final TrackedValue<Integer> maxChainReactionShots = new TrackedValue<>(7);
                public final TrackedValue<Integer> minTimeBetweenChainShots = new TrackedValue<>(10);
                public final TrackedValue<Integer> maxTimeBetweenChainShots = new TrackedValue<>(40);
                public final TrackedValue<Integer> minShellingDelay = new TrackedValue<>(40);
                public final TrackedValue<Integer> maxShellingDelay = new TrackedValue<>(140);
            }
            public static class PowerTiers {
                public final TrackedValue<Integer> tier1_weight = new TrackedValue<>(50);
                public final TrackedValue<Integer> tier2_weight = new TrackedValue<>(25);
                public final TrackedValue<Integer> tier3_weight = new TrackedValue<>(15);
                public final TrackedValue<Integer> tier4_weight = new TrackedValue<>(8);
                public final TrackedValue<Integer> tier5_weight = new TrackedValue<>(2);
            }
            public static class SoundTypes {
                public final TrackedValue<Boolean> enableSurfaceSounds = new TrackedValue<>(true);
                public final TrackedValue<Boolean> enableCaveSounds = new TrackedValue<>(true);
                public final TrackedValue<Boolean> enableAmbientCaveDust = new TrackedValue<>(true);
            }

            public final TrackedValue<Boolean> enableAmbientExplosions = new TrackedValue<>(false);
            public final TrackedValue<Integer> minTimeBetweenExplosions = new TrackedValue<>(1200);
            public final TrackedValue<Integer> maxTimeBetweenExplosions = new TrackedValue<>(6000);
            public final TrackedValue<Integer> minExplosionDistance = new TrackedValue<>(501);
            public final TrackedValue<Integer> maxExplosionDistance = new TrackedValue<>(5001);
            public final TrackedValue<Double> maxAmbientExplosionPower = new TrackedValue<>(80.0);

            /**
             * Non-TrackedValue fields are followed recursively by applySection and populateData,
             * so this name must match the scenarios field in AmbientData; the same holds for
             * powerTiers, soundTypes, ambient and scan.
             */
            public final Scenarios scenarios = new Scenarios();
            public final PowerTiers powerTiers = new PowerTiers();
            public final SoundTypes soundTypes = new SoundTypes();
        }

        public static class Scan {
            public final TrackedValue<Integer> maxScanThreads = new TrackedValue<>(0);
            public final TrackedValue<Integer> cpuUsagePercent = new TrackedValue<>(75);
            public final TrackedValue<Boolean> enableBlockIndexing = new TrackedValue<>(true);
            public final TrackedValue<Boolean> showScanProgressHUD = new TrackedValue<>(true);
        }

        // Common fields
        public final TrackedValue<Boolean> enablePlayerShake = new TrackedValue<>(true);
        public final TrackedValue<Double> playerShakeAmplifier = new TrackedValue<>(1.0);
        public final TrackedValue<Boolean> enableCraterDestruction = new TrackedValue<>(true);
        public final TrackedValue<Boolean> enableFallingBlocks = new TrackedValue<>(true);
        public final TrackedValue<Boolean> enableExplosionClustering = new TrackedValue<>(true);
        public final TrackedValue<Integer> maxClusterPower = new TrackedValue<>(100);
        public final TrackedValue<Boolean> enableGlassBreaking = new TrackedValue<>(true);
        // Crater async and tuning
        public final TrackedValue<Boolean> enableAsyncCrater = new TrackedValue<>(true);
        public final TrackedValue<Integer> craterMaxThreads = new TrackedValue<>(0);
        public final TrackedValue<Integer> craterApplyBlocksPerTick = new TrackedValue<>(50000);
        // Limit of falling block entities to spawn per tick during crater application
        public final TrackedValue<Integer> craterMaxFallingBlocksPerTick = new TrackedValue<>(500);
        // Direct chunk-section writes during crater application
        public final TrackedValue<Boolean> enableDirectChunkWrites = new TrackedValue<>(true);
        // Number of chunks allowed to be processed per tick when direct writes are enabled
        public final TrackedValue<Integer> craterChunksPerTick = new TrackedValue<>(120);
        public final TrackedValue<Integer> glassBreakingIntervalTicks = new TrackedValue<>(1);
        public final TrackedValue<Integer> glassBlocksPerCycle = new TrackedValue<>(70);
        public final TrackedValue<Double> craterSizeMultiplier = new TrackedValue<>(1.0);
        public final TrackedValue<Double> craterCoreRatio = new TrackedValue<>(0.7);
        public final TrackedValue<Boolean> enableLampFlicker = new TrackedValue<>(true);
        public final TrackedValue<Integer> lampFlickerSearchRadius = new TrackedValue<>(50);
        public final TrackedValue<Boolean> enableDripstoneFalling = new TrackedValue<>(true);
        public final TrackedValue<Integer> dripstoneFallingSearchRadius = new TrackedValue<>(50);
        public final TrackedValue<Boolean> enableAdvancedSoundSpeed = new TrackedValue<>(false);

        public final Ambient ambient = new Ambient();
        public final Scan scan = new Scan();
    }

    // --- Helpers to save/load ---
    private static void saveToml(RootData data) throws IOException {
        // Client first, then common; an IOException from the client write propagates before the
        // common file is opened.
        saveClientToml(data);
        saveCommonToml(data);
    }

    /**
     * Takes its values from data.client rather than the holders, so callers fill a RootData first.
     * The text is built fully in memory and the file is opened, truncated and written only at the
     * end.
     */
    private static void saveClientToml(RootData data) throws IOException {
        StringBuilder b = new StringBuilder();
        b.append("#Visual effect settings (client-side only)\n");
        b.append("[\"Render Settings\"]\n");
        appendComment(b, "Quality of the main explosion fireball textures (glow, glow_2, sglow).", 0);
        // Enum values are written quoted with their constant names and the parser strips the
        // quotes before valueOf; doubles print in Java form such as 1.0, and booleans as true or
        // false.
        b.append("glowTextureQuality = \"").append(data.client.glowTextureQuality).append("\"\n");
        appendComment(b, "Particle rendering system mode:", 0);
        appendComment(b, "REALISTIC - Uses animated sprite sheets with complex textures (current system)", 0);
        appendComment(b, "VANILA - Vanilla-like simple textures with color phases (better performance)", 0);
        b.append("particleRenderMode = \"").append(data.client.particleRenderMode).append("\"\n");
        appendComment(b, "Scales the size of all explosion particles across all render modes.", 0);
        b.append("particleSizeScale = ").append(data.client.particleSizeScale).append("\n");
        appendComment(b, "Internal flag: marks whether the first-time setup screen has been shown.", 0);
        // readFirstLaunchFromFile searches for this key by prefix; the double newline leaves a
        // blank line before the next group.
        b.append("firstLaunchComplete = ").append(data.client.firstLaunchComplete).append("\n\n");

        appendComment(b, "Core explosion visual effects", 0);
        b.append("enableExplosionParticles = ").append(data.client.enableExplosionParticles).append("\n\n");
        appendComment(b, "Plasma particle effects", 0);
        b.append("enablePlasmaParticles = ").append(data.client.enablePlasmaParticles).append("\n");
        b.append("enablePlasmaSmokeTrail = ").append(data.client.enablePlasmaSmokeTrail).append("\n");
        appendComment(b, "Frequency of plasma smoke spawning. 0.0 = no smoke, 0.7 = default chance (70%), 1.0 = always spawn smoke.", 0);
        b.append("plasmaSmokeFrequency = ").append(data.client.plasmaSmokeFrequency).append("\n");
        appendComment(b, "Number of smoke particles spawned per plasma particle tick. Default was 2.", 0);
        b.append("plasmaSmokeCount = ").append(data.client.plasmaSmokeCount).append("\n\n");

        appendComment(b, "Enables the flash overlay effect on explosions.", 0);
        b.append("enableFlashEffect = ").append(data.client.enableFlashEffect).append("\n");
        appendComment(b, "Maximum opacity of the flash effect overlay. 0.0 = no flash, 1.0 = full opacity.", 0);
        b.append("flashMaxOpacity = ").append(data.client.flashMaxOpacity).append("\n\n");

        appendComment(b, "Configuration for the electrical spark effects", 0);
        b.append("enableLineSparks = ").append(data.client.enableLineSparks).append("\n");
        appendComment(b, "Multiplier for the number of sparks generated by an explosion.", 0);
        b.append("lineSparkAmountMultiplier = ").append(data.client.lineSparkAmountMultiplier).append("\n\n");

        appendComment(b, "Configuration for the ground dust cloud effect", 0);
        b.append("enableGroundDustEffect = ").append(data.client.enableGroundDustEffect).append("\n");
        appendComment(b, "Quality of the dust cloud effect. Affects particle count and duration.", 0);
        b.append("groundDustQuality = ").append(data.client.groundDustQuality).append("\n");
        appendComment(b, "Dust Propagation Quality. Controls how often dust particles check for the ground beneath them.", 0);
        b.append("groundDustRaycastFrequency = ").append(data.client.groundDustRaycastFrequency).append("\n\n");

        // Ground Mist documentation for client
        appendComment(b, "Configuration for the ground mist effect", 0);
        b.append("enableGroundMistEffect = ").append(data.client.enableGroundMistEffect).append("\n");
        appendComment(b, "Quality of the mist cloud effect. Affects particle count and duration.", 0);
        b.append("groundMistQuality = ").append(data.client.groundMistQuality).append("\n");
        appendComment(b, "Mist Propagation Quality. Controls how often mist particles check for the ground beneath them.", 0);
        b.append("groundMistRaycastFrequency = ").append(data.client.groundMistRaycastFrequency).append("\n\n");

        appendComment(b, "Configuration for the shockwave effect", 0);
        b.append("enableShockwaveEffect = ").append(data.client.enableShockwaveEffect).append("\n\n");

        // Table headers only group keys for a reader of the file; the parser skips every line
        // starting with [, so key names must be unique across all tables in a file.
        b.append("[\"Camera Shake\"]\n");
        appendComment(b, "Enables or disables the camera shake effect from explosions.", 0);
        b.append("enableCameraShake = ").append(data.client.enableCameraShake).append("\n");
        appendComment(b, "Amplifier for the camera shake intensity.", 0);
        b.append("cameraShakeAmplifier = ").append(data.client.cameraShakeAmplifier).append("\n\n");

        b.append("[\"Wind System\"]\n");
        appendComment(b, "Enables or disables the wind effect that moves explosion particles (dust and glow).", 0);
        b.append("enableWindEffect = ").append(data.client.enableWindEffect).append("\n");
        appendComment(b, "Speed multiplier for the wind effect on particles.", 0);
        b.append("windSpeedMultiplier = ").append(data.client.windSpeedMultiplier).append("\n\n");
        // Dotted header for a nested table; the parser still sees its keys as top-level names.
        b.append("[\"Wind System\".\"Wind Visualization\"]\n");
        appendComment(b, "Shows additional wind control information in debug screens or overlays.", 0);
        b.append("showWindControls = ").append(data.client.showWindControls).append("\n");
        appendComment(b, "Opacity of wind direction visualization effects (if any are implemented).", 0);
        b.append("windVisualizationOpacity = ").append(data.client.windVisualizationOpacity).append("\n");
        // Starts with a newline because the previous value line ended with only one.
        b.append("\n[\"Concussion\"]\n");
        appendComment(b, "Concussion, camera sway, deafness, low-pass and heartbeat HUD settings.", 0);
        b.append("enableConcussion = ").append(data.client.enableConcussion).append("\n");
        b.append("concussionDurationMultiplier = ").append(data.client.concussionDurationMultiplier).append("\n");
        b.append("concussionChanceMultiplier = ").append(data.client.concussionChanceMultiplier).append("\n");
        b.append("enableHeartbeatPulse = ").append(data.client.enableHeartbeatPulse).append("\n");
        b.append("enableCameraSway = ").append(data.client.enableCameraSway).append("\n");
        b.append("cameraSwayIntensity = ").append(data.client.cameraSwayIntensity).append("\n");
        b.append("enableDeafness = ").append(data.client.enableDeafness).append("\n");
        b.append("enableLowPass = ").append(data.client.enableLowPass).append("\n");
        b.append("deafnessChanceMultiplier = ").append(data.client.deafnessChanceMultiplier).append("\n");
        b.append("lowPassChanceMultiplier = ").append(data.client.lowPassChanceMultiplier).append("\n");
        b.append("showHeartbeatHUD = ").append(data.client.showHeartbeatHUD).append("\n");

        // Files.newBufferedWriter with no options creates or truncates the file and writes UTF-8;
        // it throws if CONFIG_DIR does not exist.
        try (BufferedWriter w = Files.newBufferedWriter(CONFIG_PATH)) {
            w.write(b.toString());
        }
    }

    /**
     * Same pattern as the client writer, reading data.common and its nested ambient and scan
     * objects.
     */
    private static void saveCommonToml(RootData data) throws IOException {
        StringBuilder b = new StringBuilder();
        appendComment(b, "Sound system settings", 0);
        b.append("[Sounds]\n");
        appendComment(b, "Enable advanced sound speed system for explosions. If disabled, sound always travels at 343 m/s.", 0);
        b.append("enableAdvancedSoundSpeed = ").append(data.common.enableAdvancedSoundSpeed).append("\n\n");

        // split on an empty string still yields one empty element, so this emits a lone # line as
        // a spacer.
        appendComment(b, "", 0);
        appendComment(b, "Player shake settings", 0);

        b.append("[\"Player Shake\"]\n");
        appendComment(b, "Enables or disables the player shake effect from explosions.", 0);
        b.append("enablePlayerShake = ").append(data.common.enablePlayerShake).append("\n");
        // The embedded newline makes appendComment write two separate # lines.
        appendComment(b, "Amplifier for the player shake intensity. 0.0 = no shake, 1.0 = default, 10.0 = maximum shake.\nRange: 0.0 ~ 10.0", 0);
        b.append("playerShakeAmplifier = ").append(data.common.playerShakeAmplifier).append("\n\n");

        appendComment(b, "Common settings that will be synced from server to client.", 0);

        b.append("[General]\n");
        appendComment(b, "Enables or disables blocks being launched from explosions. If false, explosions will still destroy blocks but won't create falling block entities.", 0);
        b.append("enableFallingBlocks = ").append(data.common.enableFallingBlocks).append("\n");
        appendComment(b, "Enables or disables the clustering of nearby explosives into a single, more powerful explosion. If true, multiple TNT blocks/entities close together will merge into one explosion with increased power.", 0);
        b.append("enableExplosionClustering = ").append(data.common.enableExplosionClustering).append("\n");
        appendComment(b, "Maximum total power for clustered TNT explosions. 4 = minimum (single TNT), 100 = default, 1000 = extreme (high crash risk). WARNING: Values above 150 may cause rendering lag. Values above 500 risk game crashes. Range: 4 ~ 1000", 0);
        b.append("maxClusterPower = ").append(data.common.maxClusterPower).append("\n");
        appendComment(b, "Enables or disables the falling effect for pointed dripstone near explosions.", 0);
        b.append("enableDripstoneFalling = ").append(data.common.enableDripstoneFalling).append("\n");
        appendComment(b, "Enables or disables the destruction of blocks, creating craters. If false, explosions will still cause visual and sound effects, but won't break blocks.", 0);
        b.append("enableCraterDestruction = ").append(data.common.enableCraterDestruction).append("\n");
        appendComment(b, "Enables or disables glass being shattered by the explosion's shockwave.", 0);
        b.append("enableGlassBreaking = ").append(data.common.enableGlassBreaking).append("\n");
        appendComment(b, "Enables or disables the flickering effect on Redstone Lamps near explosions.", 0);
        b.append("enableLampFlicker = ").append(data.common.enableLampFlicker).append("\n\n");

        appendComment(b, "Dripstone Falling", 0);
        b.append("[\"Dripstone Falling\"]\n");
        appendComment(b, "The radius around the explosion in which to search for pointed dripstone to fall. Warning: High values on servers with many players and dripstones can cause lag. Range: 1 ~ 100", 0);
        b.append("dripstoneFallingSearchRadius = ").append(data.common.dripstoneFallingSearchRadius).append("\n\n");

        appendComment(b, "Fine-tuning for the glass breaking effect. High values can impact performance.", 0);
        b.append("[\"Glass Breaking\"]\n");
        appendComment(b, "The interval in game ticks between each glass breaking cycle. 1 tick = 0.05 seconds. Lower values make the effect smoother but use more server resources. Default: 1 Range: 1 ~ 20", 0);
        b.append("glassBreakingIntervalTicks = ").append(data.common.glassBreakingIntervalTicks).append("\n");
        appendComment(b, "The maximum number of glass blocks that can be broken in a single processing cycle. This prevents server lag from massive explosions. Higher values can handle large glass structures better but may cause spikes. Default: 70 Range: 10 ~ 500", 0);
        b.append("glassBlocksPerCycle = ").append(data.common.glassBlocksPerCycle).append("\n\n");

        appendComment(b, "Crater Customization", 0);
        b.append("[\"Crater Settings\"]\n");
        appendComment(b, "Multiplier for the radius of the explosion crater. Affects both crater size and the number of generated particles. 1.0 = default size. Range: 0.1 ~ 50.0", 0);
        b.append("craterSizeMultiplier = ").append(data.common.craterSizeMultiplier).append("\n");
        appendComment(b, "For explosions with power 40+, this controls the shape of the crater. Determines the size of the solid 'core' relative to the total radius. 0.1 = very ray-like, 0.95 = almost a perfect sphere. Default: 0.7 (70%) Range: 0.1 ~ 0.95", 0);
        b.append("craterCoreRatio = ").append(data.common.craterCoreRatio).append("\n\n");

        appendComment(b, "Async crater pipeline (off-thread ray geometry + main-thread batched application)", 0);
        b.append("[\"Async Crater\"]\n");
        appendComment(b, "Enable the asynchronous crater pipeline. Compute crater geometry off-thread and apply block changes in small batches per tick to keep TPS smooth on large explosions. WARNING: When asynchronous and multi-threaded mode is enabled - destruction of VS objects - does not work.", 0);
        b.append("enableAsyncCrater = ").append(data.common.enableAsyncCrater).append("\n");
        appendComment(b, "Maximum number of threads for off-thread crater geometry precomputation. 0 = Auto (use all available) 1 = Single-threaded 2-12 = Custom thread count for this system Range: 0 ~ 12", 0);
        b.append("craterMaxThreads = ").append(data.common.craterMaxThreads).append("\n");
        appendComment(b, "Maximum number of blocks to evaluate/apply per server tick when building a crater. Higher values complete faster but can cause small TPS dips. Lower values keep TPS flatter but take longer. Range: 0 ~ 150000", 0);
        b.append("craterApplyBlocksPerTick = ").append(data.common.craterApplyBlocksPerTick).append("\n");
        appendComment(b, "Limit of falling block entities to spawn per tick during crater application (visual debris). Set to 0 to disable spawning via the async pipeline. Range: 0 ~ 2000", 0);
        b.append("craterMaxFallingBlocksPerTick = ").append(data.common.craterMaxFallingBlocksPerTick).append("\n");
        appendComment(b, "Directly write block states into chunk sections during crater application (much faster). When enabled, bypasses Level#setBlock and updates heightmaps/light manually. Note: This skips Forge block events and neighbor updates.", 0);
        b.append("enableDirectChunkWrites = ").append(data.common.enableDirectChunkWrites).append("\n");
        appendComment(b, "Maximum number of chunks to process per tick when direct writes are enabled. Used along with block budget to smooth TPS. Range: 0 ~ 500", 0);
        b.append("craterChunksPerTick = ").append(data.common.craterChunksPerTick).append("\n\n");

        appendComment(b, "Redstone Lamp Flickering", 0);
        b.append("[\"Lamp Flickering\"]\n");
        appendComment(b, "The radius around the player in which to search for lamps to flicker. Warning: High values on servers with many players and lamps can cause lag. Range: 1 ~ 100", 0);
        b.append("lampFlickerSearchRadius = ").append(data.common.lampFlickerSearchRadius).append("\n\n");

        appendComment(b, "Settings for the ambient explosion system, creating a 'battlefield' atmosphere.", 0);
        // These keys sit under [Ambient] tables in the file but are parsed by bare name into the
        // nested AmbientData objects.
        b.append("[Ambient]\n");
        appendComment(b, "Globally enables or disables the ambient explosion sound system.", 0);
        b.append("enableAmbientExplosions = ").append(data.common.ambient.enableAmbientExplosions).append("\n");
        appendComment(b, "Minimum time in ticks between ambient explosion events (20 ticks = 1 second). Range: 100 ~ 72000", 0);
        b.append("minTimeBetweenExplosions = ").append(data.common.ambient.minTimeBetweenExplosions).append("\n");
        appendComment(b, "Maximum time in ticks between ambient explosion events. Range: 200 ~ 72000", 0);
        b.append("maxTimeBetweenExplosions = ").append(data.common.ambient.maxTimeBetweenExplosions).append("\n");
        appendComment(b, "Minimum distance in blocks from the player where an ambient sound can originate. Range: 100 ~ 10000", 0);
        b.append("minExplosionDistance = ").append(data.common.ambient.minExplosionDistance).append("\n");
        appendComment(b, "Maximum distance in blocks from the player where an ambient sound can originate. Range: 200 ~ 10000", 0);
        b.append("maxExplosionDistance = ").append(data.common.ambient.maxExplosionDistance).append("\n");
        appendComment(b, "The maximum power a random 'Cataclysm' tier explosion can have. Range: 40.0 ~ 200.0", 0);
        b.append("maxAmbientExplosionPower = ").append(data.common.ambient.maxAmbientExplosionPower).append("\n\n");

        appendComment(b, "Configuration for different ambient event scenarios. The chance for a scenario is (its_weight / sum_of_all_scenario_weights).", 0);
        b.append("[Ambient.Scenarios]\n");
        appendComment(b, "Weight for a standard, single explosion event. Range: 0 ~ 1000", 0);
        b.append("singleExplosionWeight = ").append(data.common.ambient.scenarios.singleExplosionWeight).append("\n");
        appendComment(b, "Weight for a 'Chain Reaction' event (a series of increasingly powerful explosions). Range: 0 ~ 1000", 0);
        b.append("chainReactionWeight = ").append(data.common.ambient.scenarios.chainReactionWeight).append("\n");
        appendComment(b, "Weight for an 'Artillery Shelling' event (a quiet shot followed by a delayed, loud impact). Range: 0 ~ 1000", 0);
        b.append("shellingWeight = ").append(data.common.ambient.scenarios.shellingWeight).append("\n\n");

        appendComment(b, "Settings for the 'Chain Reaction' scenario.", 0);
        b.append("[Ambient.Scenarios.ChainReaction]\n");
        b.append("minChainReactionShots = ").append(data.common.ambient.scenarios.minChainReactionShots).append("\n");
        b.append("maxChainReactionShots = ").append(data.common.ambient.scenarios.maxChainReactionShots).append("\n");
        b.append("minTimeBetweenChainShots = ").append(data.common.ambient.scenarios.minTimeBetweenChainShots).append("\n");
        b.append("maxTimeBetweenChainShots = ").append(data.common.ambient.scenarios.maxTimeBetweenChainShots).append("\n\n");

        appendComment(b, "Settings for the 'Artillery Shelling' scenario.", 0);
        b.append("[Ambient.Scenarios.Shelling]\n");
        b.append("minShellingDelay = ").append(data.common.ambient.scenarios.minShellingDelay).append("\n");
        b.append("maxShellingDelay = ").append(data.common.ambient.scenarios.maxShellingDelay).append("\n\n");

        appendComment(b, "Weighted chances for explosion power tiers.", 0);
        b.append("[Ambient.Power_Tiers_Weight]\n");
        b.append("tier1_weight = ").append(data.common.ambient.powerTiers.tier1_weight).append("\n");
        b.append("tier2_weight = ").append(data.common.ambient.powerTiers.tier2_weight).append("\n");
        b.append("tier3_weight = ").append(data.common.ambient.powerTiers.tier3_weight).append("\n");
        b.append("tier4_weight = ").append(data.common.ambient.powerTiers.tier4_weight).append("\n");
        b.append("tier5_weight = ").append(data.common.ambient.powerTiers.tier5_weight).append("\n\n");

        appendComment(b, "Enable or disable specific types of ambient sound environments.", 0);
        b.append("[Ambient.Sound_Types]\n");
        b.append("enableSurfaceSounds = ").append(data.common.ambient.soundTypes.enableSurfaceSounds).append("\n");
        b.append("enableCaveSounds = ").append(data.common.ambient.soundTypes.enableCaveSounds).append("\n");
        b.append("enableAmbientCaveDust = ").append(data.common.ambient.soundTypes.enableAmbientCaveDust).append("\n\n");

        appendComment(b, "Settings for chunk scanning and block indexing system.", 0);
        // The processor count is read at write time, so these comments describe the machine that
        // last wrote the file.
        appendComment(b, "System detected: " + Runtime.getRuntime().availableProcessors() + " CPU threads available", 0);
        b.append("[Scan]\n");
        appendComment(b, "Maximum number of threads to use for chunk scanning. Available range for your system: 0-" + Runtime.getRuntime().availableProcessors() + " threads. 0 = Auto-detect (recommended).", 0);
        b.append("maxScanThreads = ").append(data.common.scan.maxScanThreads).append("\n");
        appendComment(b, "How much CPU power to use for chunk scanning (1-100%). Lower values add delays between chunk processing to reduce CPU load.", 0);
        b.append("cpuUsagePercent = ").append(data.common.scan.cpuUsagePercent).append("\n");
        appendComment(b, "Enables or disables the block indexing system.", 0);
        b.append("enableBlockIndexing = ").append(data.common.scan.enableBlockIndexing).append("\n");
        appendComment(b, "Controls visibility of the scanning progress HUD.", 0);
        b.append("showScanProgressHUD = ").append(data.common.scan.showScanProgressHUD).append("\n");

        // Written only after the whole text is built; if the client write threw earlier in
        // saveToml, this file keeps its previous contents.
        try (BufferedWriter w = Files.newBufferedWriter(CONFIG_COMMON_PATH)) {
            w.write(b.toString());
        }
    }

    /**
     * Splits on newline characters, e.g. a text of a, newline, b becomes the lines #a and #b; no
     * space is added after #, and trailing empty pieces are dropped, so a text ending in a newline
     * adds no extra line.
     */
    private static void appendComment(StringBuilder b, String text, int indent) {
        // One "#" comment line per line of text; indent is not used
        for (String line : text.split("\\n")) {
            b.append("#").append(line).append("\n");
        }
    }

    // --- Parsing minimal TOML (only flat key = value lines; section headers are skipped) ---
    private static void parseTomlIntoClient(String content, ClientData c) {
        // Parse line by line and assign to the corresponding client fields
        String[] lines = content.split("\\r?\\n");
        // Reads flat key = value lines into c: each line is trimmed, blanks, # comments and [
        // headers are skipped, text before the first = is the key and the rest is the value. A
        // later line with the same key overwrites an earlier one, and unlisted keys are ignored.
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("[")) continue; // skip comments and section headers
            int eq = line.indexOf('=');
            // Skips lines without = and lines whose key would be empty, such as one starting with
            // =.
            if (eq <= 0) continue;
            String key = line.substring(0, eq).trim();
            String val = line.substring(eq + 1).trim();
            // Strips one pair of surrounding quotes, so a value written as quoted VANILA becomes
            // VANILA; unquoted values pass unchanged.
            if (val.startsWith("\"") && val.endsWith("\"")) {
                val = val.substring(1, val.length() - 1);
            }
            // A bad value only affects its own line: a NumberFormatException, or the
            // IllegalArgumentException from valueOf, is swallowed and the field keeps its earlier
            // value, e.g. plasmaSmokeCount = 1.5 leaves 1.
            try {
                switch (key) {
                    case "glowTextureQuality" -> c.glowTextureQuality = Client.GlowTextureQuality.valueOf(val);
                    case "particleRenderMode" -> c.particleRenderMode = Client.ParticleRenderMode.valueOf(val);
                    // parseDouble also accepts integer text, so a value of 2 is stored as 2.0.
                    case "particleSizeScale" -> c.particleSizeScale = Double.parseDouble(val);
                    // parseBoolean never throws; any text other than true in some letter case,
                    // such as yes or 1, stores false.
                    case "firstLaunchComplete" -> c.firstLaunchComplete = Boolean.parseBoolean(val);

                    case "enableGroundDustEffect" -> c.enableGroundDustEffect = Boolean.parseBoolean(val);
                    case "groundDustQuality" -> c.groundDustQuality = Double.parseDouble(val);
                    // No range check happens here; zero or negative values are stored exactly as
                    // written.
                    case "groundDustRaycastFrequency" -> c.groundDustRaycastFrequency = Integer.parseInt(val);

                    // Ground Mist parsing for client
                    case "enableGroundMistEffect" -> c.enableGroundMistEffect = Boolean.parseBoolean(val);
                    case "groundMistQuality" -> c.groundMistQuality = Double.parseDouble(val);
                    case "groundMistRaycastFrequency" -> c.groundMistRaycastFrequency = Integer.parseInt(val);

                    case "enableExplosionParticles" -> c.enableExplosionParticles = Boolean.parseBoolean(val);
                    case "enablePlasmaParticles" -> c.enablePlasmaParticles = Boolean.parseBoolean(val);
                    case "enablePlasmaSmokeTrail" -> c.enablePlasmaSmokeTrail = Boolean.parseBoolean(val);
                    case "plasmaSmokeFrequency" -> c.plasmaSmokeFrequency = Double.parseDouble(val);
                    case "plasmaSmokeCount" -> c.plasmaSmokeCount = Integer.parseInt(val);
                    case "enableFlashEffect" -> c.enableFlashEffect = Boolean.parseBoolean(val);
                    case "flashMaxOpacity" -> c.flashMaxOpacity = Double.parseDouble(val);
                    case "enableLineSparks" -> c.enableLineSparks = Boolean.parseBoolean(val);
                    case "lineSparkAmountMultiplier" -> c.lineSparkAmountMultiplier = Double.parseDouble(val);
                    case "enableCameraShake" -> c.enableCameraShake = Boolean.parseBoolean(val);
                    case "cameraShakeAmplifier" -> c.cameraShakeAmplifier = Double.parseDouble(val);
                    case "enableShockwaveEffect" -> c.enableShockwaveEffect = Boolean.parseBoolean(val);

                    case "enableWindEffect" -> c.enableWindEffect = Boolean.parseBoolean(val);
                    case "windSpeedMultiplier" -> c.windSpeedMultiplier = Double.parseDouble(val);
                    case "showWindControls" -> c.showWindControls = Boolean.parseBoolean(val);
                    case "windVisualizationOpacity" -> c.windVisualizationOpacity = Double.parseDouble(val);

                    case "enableConcussion" -> c.enableConcussion = Boolean.parseBoolean(val);
                    case "concussionDurationMultiplier" -> c.concussionDurationMultiplier = Double.parseDouble(val);
                    case "concussionChanceMultiplier" -> c.concussionChanceMultiplier = Double.parseDouble(val);
                    case "enableHeartbeatPulse" -> c.enableHeartbeatPulse = Boolean.parseBoolean(val);
                    case "enableCameraSway" -> c.enableCameraSway = Boolean.parseBoolean(val);
                    case "cameraSwayIntensity" -> c.cameraSwayIntensity = Double.parseDouble(val);
                    case "enableDeafness" -> c.enableDeafness = Boolean.parseBoolean(val);
                    case "enableLowPass" -> c.enableLowPass = Boolean.parseBoolean(val);
                    case "deafnessChanceMultiplier" -> c.deafnessChanceMultiplier = Double.parseDouble(val);
                    case "lowPassChanceMultiplier" -> c.lowPassChanceMultiplier = Double.parseDouble(val);
                    case "showHeartbeatHUD" -> c.showHeartbeatHUD = Boolean.parseBoolean(val);

                    // Unknown keys, including common keys placed in the client file, fall through
                    // and change nothing.
                    default -> {}
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Same line rules as parseTomlIntoClient, writing into CommonData and its nested objects;
     * because headers are skipped, each key is routed only by its bare name.
     */
    private static void parseTomlIntoCommon(String content, CommonData c) {
        String[] lines = content.split("\\r?\\n");
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("[")) continue;
            int eq = line.indexOf('=');
            if (eq <= 0) continue;
            String key = line.substring(0, eq).trim();
            String val = line.substring(eq + 1).trim();
            if (val.startsWith("\"") && val.endsWith("\"")) {
                val = val.substring(1, val.length() - 1);
            }
            try {
                switch (key) {
                    case "enableAdvancedSoundSpeed" -> c.enableAdvancedSoundSpeed = Boolean.parseBoolean(val);

                    case "enablePlayerShake" -> c.enablePlayerShake = Boolean.parseBoolean(val);
                    case "playerShakeAmplifier" -> c.playerShakeAmplifier = Double.parseDouble(val);

                    case "enableFallingBlocks" -> c.enableFallingBlocks = Boolean.parseBoolean(val);
                    case "enableExplosionClustering" -> c.enableExplosionClustering = Boolean.parseBoolean(val);
                    // Stored without clamping; the range written in the comment beside this key in
                    // the file is not checked here.
                    case "maxClusterPower" -> c.maxClusterPower = Integer.parseInt(val);
                    case "enableDripstoneFalling" -> c.enableDripstoneFalling = Boolean.parseBoolean(val);
                    case "enableCraterDestruction" -> c.enableCraterDestruction = Boolean.parseBoolean(val);
                    case "enableGlassBreaking" -> c.enableGlassBreaking = Boolean.parseBoolean(val);
                    case "enableLampFlicker" -> c.enableLampFlicker = Boolean.parseBoolean(val);

                    case "dripstoneFallingSearchRadius" -> c.dripstoneFallingSearchRadius = Integer.parseInt(val);
                    case "glassBreakingIntervalTicks" -> c.glassBreakingIntervalTicks = Integer.parseInt(val);
                    case "glassBlocksPerCycle" -> c.glassBlocksPerCycle = Integer.parseInt(val);
                    case "craterSizeMultiplier" -> c.craterSizeMultiplier = Double.parseDouble(val);
                    case "craterCoreRatio" -> c.craterCoreRatio = Double.parseDouble(val);
                    case "enableAsyncCrater" -> c.enableAsyncCrater = Boolean.parseBoolean(val);
                    case "craterMaxThreads" -> c.craterMaxThreads = Integer.parseInt(val);
                    case "craterApplyBlocksPerTick" -> c.craterApplyBlocksPerTick = Integer.parseInt(val);
                    case "craterMaxFallingBlocksPerTick" -> c.craterMaxFallingBlocksPerTick = Integer.parseInt(val);
                    case "enableDirectChunkWrites" -> c.enableDirectChunkWrites = Boolean.parseBoolean(val);
                    case "craterChunksPerTick" -> c.craterChunksPerTick = Integer.parseInt(val);
                    case "lampFlickerSearchRadius" -> c.lampFlickerSearchRadius = Integer.parseInt(val);

                    // These keys are routed into c.ambient by name alone, whichever table they
                    // appear under in the file.
                    case "enableAmbientExplosions" -> c.ambient.enableAmbientExplosions = Boolean.parseBoolean(val);
                    case "minTimeBetweenExplosions" -> c.ambient.minTimeBetweenExplosions = Integer.parseInt(val);
                    case "maxTimeBetweenExplosions" -> c.ambient.maxTimeBetweenExplosions = Integer.parseInt(val);
                    case "minExplosionDistance" -> c.ambient.minExplosionDistance = Integer.parseInt(val);
                    case "maxExplosionDistance" -> c.ambient.maxExplosionDistance = Integer.parseInt(val);
                    case "maxAmbientExplosionPower" -> c.ambient.maxAmbientExplosionPower = Double.parseDouble(val);

                    case "singleExplosionWeight" -> c.ambient.scenarios.singleExplosionWeight = Integer.parseInt(val);
                    case "chainReactionWeight" -> c.ambient.scenarios.chainReactionWeight = Integer.parseInt(val);
                    case "shellingWeight" -> c.ambient.scenarios.shellingWeight = Integer.parseInt(val);
                    case "minChainReactionShots" -> c.ambient.scenarios.minChainReactionShots = Integer.parseInt(val);
                    case "maxChainReactionShots" -> c.ambient.scenarios.maxChainReactionShots = Integer.parseInt(val);
                    case "minTimeBetweenChainShots" -> c.ambient.scenarios.minTimeBetweenChainShots = Integer.parseInt(val);
                    case "maxTimeBetweenChainShots" -> c.ambient.scenarios.maxTimeBetweenChainShots = Integer.parseInt(val);
                    case "minShellingDelay" -> c.ambient.scenarios.minShellingDelay = Integer.parseInt(val);
                    case "maxShellingDelay" -> c.ambient.scenarios.maxShellingDelay = Integer.parseInt(val);

                    case "tier1_weight" -> c.ambient.powerTiers.tier1_weight = Integer.parseInt(val);
                    case "tier2_weight" -> c.ambient.powerTiers.tier2_weight = Integer.parseInt(val);
                    case "tier3_weight" -> c.ambient.powerTiers.tier3_weight = Integer.parseInt(val);
                    case "tier4_weight" -> c.ambient.powerTiers.tier4_weight = Integer.parseInt(val);
                    case "tier5_weight" -> c.ambient.powerTiers.tier5_weight = Integer.parseInt(val);

                    case "enableSurfaceSounds" -> c.ambient.soundTypes.enableSurfaceSounds = Boolean.parseBoolean(val);
                    case "enableCaveSounds" -> c.ambient.soundTypes.enableCaveSounds = Boolean.parseBoolean(val);
                    case "enableAmbientCaveDust" -> c.ambient.soundTypes.enableAmbientCaveDust = Boolean.parseBoolean(val);

                    // Scan keys fill the nested ScanData object, which applySection later copies
                    // into COMMON.scan.
                    case "maxScanThreads" -> c.scan.maxScanThreads = Integer.parseInt(val);
                    case "cpuUsagePercent" -> c.scan.cpuUsagePercent = Integer.parseInt(val);
                    case "enableBlockIndexing" -> c.scan.enableBlockIndexing = Boolean.parseBoolean(val);
                    case "showScanProgressHUD" -> c.scan.showScanProgressHUD = Boolean.parseBoolean(val);

                    default -> {}
                }
            } catch (Exception ignored) {}
        }
    }

    // --- Data classes used for TOML save/parse mapping and legacy JSON reading ---
    private static final class ClientData {
        /**
         * Plain mirror of Client used for parsing and writing. After load, these initializers
         * rather than the TrackedValue constructor arguments decide the live value of any key the
         * file lacks, and they also fill a newly written file.
         */
        Client.GlowTextureQuality glowTextureQuality = Client.GlowTextureQuality.QUALITY_256;
        Client.ParticleRenderMode particleRenderMode = Client.ParticleRenderMode.VANILA;
        double particleSizeScale = 1.0;
        boolean firstLaunchComplete = false;
        boolean enableGroundDustEffect = true;
        double groundDustQuality = 1.0;
        int groundDustRaycastFrequency = 10;
        boolean enableGroundMistEffect = true;
        double groundMistQuality = 1.0;
        int groundMistRaycastFrequency = 10;
        boolean enableExplosionParticles = true;
        boolean enablePlasmaParticles = true;
        boolean enablePlasmaSmokeTrail = true;
        double plasmaSmokeFrequency = 0.25;
        int plasmaSmokeCount = 1;
        boolean enableFlashEffect = true;
        double flashMaxOpacity = 0.5;
        boolean enableLineSparks = true;
        double lineSparkAmountMultiplier = 1.0;
        boolean enableCameraShake = true;
        double cameraShakeAmplifier = 1.0;
        boolean enableShockwaveEffect = true;
        boolean showWindControls = false;
        double windVisualizationOpacity = 0.3;
        boolean enableWindEffect = true;
        double windSpeedMultiplier = 1.0;
        boolean enableConcussion = true;
        double concussionDurationMultiplier = 1.0;
        double concussionChanceMultiplier = 1.0;
        boolean enableHeartbeatPulse = true;
        boolean enableCameraSway = true;
        double cameraSwayIntensity = 1.0;
        boolean enableDeafness = true;
        boolean enableLowPass = true;
        double deafnessChanceMultiplier = 1.0;
        double lowPassChanceMultiplier = 1.0;
        boolean showHeartbeatHUD = false;
    }

    /**
     * Mirror of Common; like ClientData, its initializers are the effective defaults after load,
     * and its ambient and scan fields must keep the same names as Common's nested holders.
     */
    private static final class CommonData {
        boolean enablePlayerShake = true;
        double playerShakeAmplifier = 1.0;
        boolean enableCraterDestruction = true;
        boolean enableFallingBlocks = true;
        boolean enableExplosionClustering = true;
        int maxClusterPower = 100;
        boolean enableGlassBreaking = true;
        // Crater async and tuning
        boolean enableAsyncCrater = true;
        int craterMaxThreads = 0; // 0 = auto
        int craterApplyBlocksPerTick = 50000;
        int craterMaxFallingBlocksPerTick = 500;
        boolean enableDirectChunkWrites = false;
        int craterChunksPerTick = 120;
        int glassBreakingIntervalTicks = 1;
        int glassBlocksPerCycle = 70;
        double craterSizeMultiplier = 1.0;
        double craterCoreRatio = 0.7;
        boolean enableLampFlicker = true;
        int lampFlickerSearchRadius = 50;
        boolean enableDripstoneFalling = true;
        int dripstoneFallingSearchRadius = 50;
        boolean enableAdvancedSoundSpeed = false;
        AmbientData ambient = new AmbientData();
        ScanData scan = new ScanData();

    }

    /**
     * Reached through CommonData.ambient; each field name must match the same field in
     * Common.Ambient for the reflective copy to reach it.
     */
    private static final class AmbientData {
        boolean enableAmbientExplosions = false;
        int minTimeBetweenExplosions = 1200;
        int maxTimeBetweenExplosions = 6000;
        int minExplosionDistance = 501;
        int maxExplosionDistance = 5001;
        double maxAmbientExplosionPower = 80.0;
        ScenariosData scenarios = new ScenariosData();
        PowerTiersData powerTiers = new PowerTiersData();
        SoundTypesData soundTypes = new SoundTypesData();
    }

    /**
     * Holds both the scenario weights and the chain and shelling timings, matched by name against
     * Common.Ambient.Scenarios.
     */
    private static final class ScenariosData {
        int singleExplosionWeight = 70;
        int chainReactionWeight = 15;
        int shellingWeight = 15;
        int minChainReactionShots = 3;
        int maxChainReactionShots = 7;
        int minTimeBetweenChainShots = 10;
        int maxTimeBetweenChainShots = 40;
        int minShellingDelay = 40;
        int maxShellingDelay = 140;
    }

    /**
     * Tier weights matched by name against Common.Ambient.PowerTiers and written under
     * [Ambient.Power_Tiers_Weight].
     */
    private static final class PowerTiersData {
        int tier1_weight = 50;
        int tier2_weight = 25;
        int tier3_weight = 15;
        int tier4_weight = 8;
        int tier5_weight = 2;
    }

    /**
     * Matched by name against Common.Ambient.SoundTypes.
     */
    private static final class SoundTypesData {
        boolean enableSurfaceSounds = true;
        boolean enableCaveSounds = true;
        boolean enableAmbientCaveDust = true;
    }

    /**
     * Matched by name against Common.Scan and written under the [Scan] table of the common file.
     */
    private static final class ScanData {
        int maxScanThreads = 0;
        int cpuUsagePercent = 75;
        boolean enableBlockIndexing = true;
        boolean showScanProgressHUD = true;
    }

    // Generic reflection utils
    @SuppressWarnings("unchecked")
    private static void applySection(Object section, Object source) {
        // Copies data values into holder TrackedValues by walking the holder's fields: a
        // TrackedValue receives the data field of the same name, any other non-null object is
        // followed recursively into the matching data field, and a field without a counterpart is
        // skipped. Returns at once when either side is null, so a null nested data object leaves
        // that holder subtree unchanged.
        if (section == null || source == null) return;
        // getDeclaredFields lists only this class's own fields, not inherited ones; the order does
        // not matter because each field is handled on its own.
        for (var f : section.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            try {
                Object holderVal = f.get(section);
                var srcField = findField(source.getClass(), f.getName());
                if (srcField != null) {
                    srcField.setAccessible(true);
                    Object srcVal = srcField.get(source);
                    if (holderVal instanceof TrackedValue<?> tv) {
                        // A null source value is skipped so the holder keeps its current value;
                        // primitive data fields arrive boxed, e.g. double 1.0 as Double 1.0, and
                        // so are never null.
                        if (srcVal != null) {
                            // Raw value from the data object, matched by field name
                            TrackedValue<Object> t = (TrackedValue<Object>) tv;
                            // Bypasses set's null check and generic type; correctness rests on the
                            // data field having the holder's type.
                            t.setUnchecked(srcVal);
                        }
                    } else if (holderVal != null) {
                        // Recurse
                        Object srcNested = srcField.get(source);
                        applySection(holderVal, srcNested);
                    }
                }
            } catch (IllegalAccessException ignored) {}
        }
    }

    /**
     * Reverse of applySection: writes each holder TrackedValue's current value into the data field
     * of the same name and recurses into nested holders, so a later writer call sees the live
     * settings. Holder fields without a data counterpart are skipped, and the data defaults stay
     * for any data field no holder matches.
     */
    @SuppressWarnings("unchecked")
    private static void populateData(Object holder, Object target) {
        if (holder == null || target == null) return;
        for (var f : holder.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            try {
                Object holderVal = f.get(holder);
                var tgtField = findField(target.getClass(), f.getName());
                if (tgtField != null) {
                    tgtField.setAccessible(true);
                    if (holderVal instanceof TrackedValue<?> tv) {
                        // Field.set unboxes the value into a primitive data field, e.g. Integer 10
                        // into an int field.
                        Object data = tv.get();
                        tgtField.set(target, data);
                    } else if (holderVal != null) {
                        // The nested data object already exists from the data class initializer,
                        // so it is filled in place rather than replaced.
                        Object tgtNested = tgtField.get(target);
                        populateData(holderVal, tgtNested);
                    }
                }
            } catch (IllegalAccessException ignored) {}
        }
    }

    /**
     * Looks up a field declared directly on cls and returns null instead of throwing when the name
     * is absent; both reflective copies treat null as having no counterpart.
     */
    private static java.lang.reflect.Field findField(Class<?> cls, String name) {
        try { return cls.getDeclaredField(name); } catch (NoSuchFieldException e) { return null; }
    }
}
