/*
 * Builds two Forge configuration specs, one for client-side visual settings and one for common
 * settings. The common spec covers crater destruction, glass breaking, ambient explosion sounds
 * and block scanning. Each spec is exposed as the spec itself plus a holder of typed value
 * handles. Each holder constructor receives a builder, opens named sections with push, defines
 * keyed values with defaults and ranges, and closes sections with pop, so the order of these calls
 * fixes the section layout of the written file. Nested holders such as Ambient and Scan take the
 * same builder and add their own sections. Both specs are built once in the static initializer
 * when the class is first loaded, and callers then read current values through the public handles.
 */
package com.eldedor.explosionoverhaul;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds the two built specs and their value holders in static final fields set once in the static
 * block, so every caller shares one set of handles.
 */
public class Config {

    /**
     * Client-side settings: each field is a handle whose get() returns the value loaded from the
     * client config file, with its key, default and range fixed in the constructor below.
     */
    public static class Client {

        /**
         * Each handle is assigned exactly once in the constructor. The key string passed there is
         * the name written to the file, so renaming a key leaves an old stored value unread and
         * the default takes its place.
         */
        public final ForgeConfigSpec.EnumValue<GlowTextureQuality> glowTextureQuality;
        public final ForgeConfigSpec.EnumValue<ParticleRenderMode> particleRenderMode;
        public final ForgeConfigSpec.DoubleValue particleSizeScale;
        /**
         * Stays false until markFirstLaunchComplete sets it and saves the file; isFirstLaunch
         * reports its negation.
         */
        public final ForgeConfigSpec.BooleanValue firstLaunchComplete;

        /**
         * Dust and mist each pair an on/off switch with a quality fraction and a sampling
         * interval; all six are defined inside Render Settings.
         */
        public final ForgeConfigSpec.BooleanValue enableGroundDustEffect;
        public final ForgeConfigSpec.DoubleValue groundDustQuality;
        public final ForgeConfigSpec.IntValue groundDustRaycastFrequency;
        public final ForgeConfigSpec.BooleanValue enableGroundMistEffect;
        public final ForgeConfigSpec.DoubleValue groundMistQuality;
        public final ForgeConfigSpec.IntValue groundMistRaycastFrequency;
        
        /**
         * Defined near the top of Render Settings, just after the internal first-launch flag; the
         * plasma entries follow it.
         */
        public final ForgeConfigSpec.BooleanValue enableExplosionParticles;
        public final ForgeConfigSpec.BooleanValue enablePlasmaParticles;
        public final ForgeConfigSpec.BooleanValue enablePlasmaSmokeTrail;
        public final ForgeConfigSpec.DoubleValue plasmaSmokeFrequency;
        public final ForgeConfigSpec.IntValue plasmaSmokeCount;

        public final ForgeConfigSpec.BooleanValue enableFlashEffect;
        public final ForgeConfigSpec.DoubleValue flashMaxOpacity;

        public final ForgeConfigSpec.BooleanValue enableLineSparks;
        public final ForgeConfigSpec.DoubleValue lineSparkAmountMultiplier;

        /**
         * These two live in their own Camera Shake section, not in Render Settings, so their file
         * path differs from the other effect toggles.
         */
        public final ForgeConfigSpec.BooleanValue enableCameraShake;
        public final ForgeConfigSpec.DoubleValue cameraShakeAmplifier;

        public final ForgeConfigSpec.BooleanValue enableShockwaveEffect;

        /**
         * Both visualization handles are defined in the Wind Visualization subsection nested under
         * Wind System, while enableWindEffect and windSpeedMultiplier sit directly in Wind System.
         */
        public final ForgeConfigSpec.BooleanValue showWindControls;
        public final ForgeConfigSpec.DoubleValue windVisualizationOpacity;
        public final ForgeConfigSpec.BooleanValue enableWindEffect;
        public final ForgeConfigSpec.DoubleValue windSpeedMultiplier;

        /**
         * Enum values are stored in the file by constant name. Renaming or removing a constant
         * makes a saved value unrecognised, and Forge's validation then falls back to the default
         * passed to defineEnum.
         */
        public enum GlowTextureQuality { QUALITY_256, QUALITY_64 }
        /**
         * Three modes can be stored; the default chosen below is REALISTIC, and the same by-name
         * storage rule as above applies.
         */
        public enum ParticleRenderMode { REALISTIC, REALISTIC_2, PROCEDURAL }

        /**
         * Package-private, so the configure call in the static block is what builds it. Every push
         * is matched by a pop: Render Settings closes after the shockwave entry, Camera Shake is
         * its own section, and Wind System contains a nested Wind Visualization section.
         */
        Client(ForgeConfigSpec.Builder builder) {
                // Opens Render Settings; every define until the first pop lands in it, including
                // the flash, spark, dust, mist and shockwave entries.
                builder.comment("Visual effect settings (client-side only)").push("Render Settings");
                glowTextureQuality = builder.comment("Quality of the main explosion fireball textures (glow, glow_2, sglow).","Lower quality (64p) can significantly improve performance on systems with less VRAM.","Requires a resource pack reload (F3+T) to apply the change.").defineEnum("glowTextureQuality", GlowTextureQuality.QUALITY_256);
                particleRenderMode = builder.comment("Particle rendering system mode:","REALISTIC - Uses animated sprite sheets with complex textures (current system)","PROCEDURAL - Uses procedural color animation with simple textures (new system, better performance)").defineEnum("particleRenderMode", ParticleRenderMode.REALISTIC);
                // defineInRange stores the bounds with the value, so a file value outside 0.1 to
                // 5.0, such as 7.0, fails the range check and is corrected by Forge when the file
                // is loaded.
                particleSizeScale = builder.comment("Scales the size of all explosion particles across all render modes.","1.0 = default size, 0.1 = 10% of default, 5.0 = 500% of default.").defineInRange("particleSizeScale", 1.0, 0.1, 5.0);
                // Described as internal. The first-launch helpers at the end of the class read and
                // write it.
                firstLaunchComplete = builder.comment("Internal flag: marks whether the first-time setup screen has been shown.").define("firstLaunchComplete", false);
                
                builder.comment("\nCore explosion visual effects");
                enableExplosionParticles = builder.comment("Enables the main fiery glow particles (glow, glow_2, sglow). Disabling this can significantly improve performance.").define("enableExplosionParticles", true);

                builder.comment("\nPlasma particle effects");
                enablePlasmaParticles = builder.comment("Enables or disables plasma sparks entirely.").define("enablePlasmaParticles", true);
                enablePlasmaSmokeTrail = builder.comment("Enables the smoke trail that follows plasma sparks.").define("enablePlasmaSmokeTrail", true);
                plasmaSmokeFrequency = builder.comment("Frequency of plasma smoke spawning. 0.0 = no smoke, 0.7 = default chance (70%), 1.0 = always spawn smoke.").defineInRange("plasmaSmokeFrequency", 0.25, 0.0, 1.0);
                plasmaSmokeCount = builder.comment("Number of smoke particles spawned per plasma particle tick. Default was 2.").defineInRange("plasmaSmokeCount", 1, 0, 5);
                
                enableFlashEffect = builder.comment("Enables the flash overlay effect on explosions.").define("enableFlashEffect", true);
                flashMaxOpacity = builder.comment("Maximum opacity of the flash effect overlay. 0.0 = no flash, 1.0 = full opacity.").defineInRange("flashMaxOpacity", 0.5, 0.0, 1.0);

                builder.comment("\nConfiguration for the electrical spark effects");
                enableLineSparks = builder.comment("Enables or disables the electrical line sparks that shoot out from explosions.").define("enableLineSparks", true);
                lineSparkAmountMultiplier = builder.comment(
                        "Multiplier for the number of sparks generated by an explosion.",
                        "0.0 = no sparks, 1.0 = default amount, 2.0 = double amount.",
                        "Higher values can impact performance."
                ).defineInRange("lineSparkAmountMultiplier", 1.0, 0.0, 5.0);
                
                builder.comment("\nConfiguration for the ground dust cloud effect");
                enableGroundDustEffect = builder.comment("Enables or disables the dust cloud effect from explosions.").define("enableGroundDustEffect", true);
                groundDustQuality = builder.comment("Quality of the dust cloud effect. Affects particle count and duration.","Lower values can improve performance on weaker PCs.","0.0 = minimum particles, 1.0 = default quality.").defineInRange("groundDustQuality", 1.0, 0.0, 1.0);
                groundDustRaycastFrequency = builder.comment("Dust Propagation Quality. Controls how often dust particles check for the ground beneath them.","A value of 1 means every particle checks (highest quality, high performance cost).","A value of 10 means every 10th particle checks (default performance).").defineInRange("groundDustRaycastFrequency", 10, 1, 20);
                
                builder.comment("\nConfiguration for the ground mist effect");
                enableGroundMistEffect = builder.comment("Enables or disables the mist cloud effect from explosions.").define("enableGroundMistEffect", true);
                groundMistQuality = builder.comment("Quality of the mist cloud effect. Affects particle count and duration.","Lower values can improve performance on weaker PCs.","0.0 = minimum particles, 1.0 = default quality.").defineInRange("groundMistQuality", 1.0, 0.0, 1.0);
                groundMistRaycastFrequency = builder.comment("Mist Propagation Quality. Controls how often mist particles check for the ground beneath them.","A value of 1 means every particle checks (highest quality, high performance cost).","A value of 10 means every 10th particle checks (default performance).").defineInRange("groundMistRaycastFrequency", 10, 1, 20);
                
                builder.comment("\nConfiguration for the shockwave effect");
                enableShockwaveEffect = builder.comment("Enables or disables the shockwave particle effect from explosions.").define("enableShockwaveEffect", true);
                
                // Closes Render Settings. Without this pop, Camera Shake and Wind System would
                // nest inside it and their keys would move under a deeper path.
                builder.pop();

                // Camera Shake is a top-level sibling of Render Settings because the pop above ran
                // first; its own pop follows right after its two entries.
                builder.comment("\nCamera shake settings").push("Camera Shake");
                enableCameraShake = builder.comment("Enables or disables the camera shake effect from explosions.").define("enableCameraShake", true);
                cameraShakeAmplifier = builder.comment("Amplifier for the camera shake intensity. 0.0 = no shake, 1.0 = default, 10.0 = maximum shake.").defineInRange("cameraShakeAmplifier", 1.0, 0.0, 10.0);
                builder.pop();

                builder.comment("\nWind Effect Settings").push("Wind System");
                enableWindEffect = builder.comment(
                    "Enables or disables the wind effect that moves explosion particles (dust and glow).",
                    "When disabled, particles will not be affected by wind and will behave as they originally did."
                ).define("enableWindEffect", true);
                
                // The lower bound equals the default of 1.0, so this setting can only keep or
                // raise wind speed, up to double.
                windSpeedMultiplier = builder.comment(
                    "Speed multiplier for the wind effect on particles.",
                    "1.0 = default wind speed, 1.5 = 50% faster, 2.0 = double speed.",
                    "Supports precise values like 1.01, 1.25, 1.75, etc.",
                    "Higher values make particles move faster in the wind direction."
                ).defineInRange("windSpeedMultiplier", 1.0, 1.0, 2.0);
                
                // Pushed while Wind System is still open, which makes Wind Visualization a
                // subsection of Wind System rather than a top-level section.
                builder.comment("\nWind Visualization").push("Wind Visualization");
                showWindControls = builder.comment(
                    "Shows additional wind control information in debug screens or overlays.",
                    "This is a client-only visual setting that doesn't affect gameplay."
                ).define("showWindControls", false);
                
                windVisualizationOpacity = builder.comment(
                    "Opacity of wind direction visualization effects (if any are implemented).",
                    "0.0 = invisible, 1.0 = fully opaque."
                ).defineInRange("windVisualizationOpacity", 0.3, 0.0, 1.0);
                
                // Closes Wind Visualization only; Wind System is still open here.
                builder.pop(); 
                
                // Closes Wind System and returns the builder to the top level. configure builds
                // the spec after this constructor returns, so the pushes and pops above must
                // balance for later sections to land where expected.
                builder.pop(); 
            }
        }

        /**
         * Common settings: sound speed, player shake, crater and falling-block behaviour, glass
         * breaking, lamp and dripstone effects, plus the Ambient and Scan groups built at the end
         * of the constructor.
         */
        public static class Common {

        public final ForgeConfigSpec.BooleanValue enablePlayerShake;
        public final ForgeConfigSpec.DoubleValue playerShakeAmplifier; 
        public final ForgeConfigSpec.BooleanValue enableCraterDestruction;
        public final ForgeConfigSpec.BooleanValue enableFallingBlocks;
        public final ForgeConfigSpec.BooleanValue enableExplosionClustering;
        public final ForgeConfigSpec.IntValue maxClusterPower;
        public final ForgeConfigSpec.BooleanValue enableGlassBreaking;
        public final ForgeConfigSpec.BooleanValue enableAsyncCrater;
        public final ForgeConfigSpec.IntValue craterMaxThreads;
        /**
         * Per-tick budgets for the async crater pipeline; their bounds come from the Async Crater
         * section below.
         */
        public final ForgeConfigSpec.IntValue craterApplyBlocksPerTick;
        public final ForgeConfigSpec.IntValue craterMaxFallingBlocksPerTick;
        public final ForgeConfigSpec.BooleanValue enableDirectChunkWrites;
        public final ForgeConfigSpec.IntValue craterChunksPerTick;
        /**
         * Interval and per-cycle cap work together to bound glass breaking throughput, as traced
         * at their definitions.
         */
        public final ForgeConfigSpec.IntValue glassBreakingIntervalTicks;
        public final ForgeConfigSpec.IntValue glassBlocksPerCycle;
        public final ForgeConfigSpec.DoubleValue craterSizeMultiplier;
        public final ForgeConfigSpec.DoubleValue craterCoreRatio; 
        public final ForgeConfigSpec.BooleanValue enableLampFlicker;
        public final ForgeConfigSpec.IntValue lampFlickerSearchRadius;
        public final ForgeConfigSpec.BooleanValue enableDripstoneFalling;
        public final ForgeConfigSpec.IntValue dripstoneFallingSearchRadius;
        public final ForgeConfigSpec.BooleanValue enableAdvancedSoundSpeed;

        /**
         * Groups ambient explosion settings under one Ambient section. It owns three further
         * holders whose sections become children of Ambient because they are built before its
         * closing pop.
         */
        public static class Ambient {
            public final ForgeConfigSpec.BooleanValue enableAmbientExplosions;
            public final ForgeConfigSpec.IntValue minTimeBetweenExplosions;
            public final ForgeConfigSpec.IntValue maxTimeBetweenExplosions;
            public final ForgeConfigSpec.IntValue minExplosionDistance;
            public final ForgeConfigSpec.IntValue maxExplosionDistance;
            public final ForgeConfigSpec.DoubleValue maxAmbientExplosionPower;
            /**
             * The three sub-holders are assigned in the constructor after the six top-level
             * Ambient entries, so their subsections follow those entries in the file.
             */
            public final Scenarios scenarios;
            public final PowerTiers powerTiers;
            public final SoundTypes soundTypes;

            Ambient(ForgeConfigSpec.Builder builder) {
                builder.comment("Settings for the ambient explosion system, creating a 'battlefield' atmosphere.").push("Ambient");
                enableAmbientExplosions = builder.comment("Globally enables or disables the ambient explosion sound system.").define("enableAmbientExplosions", false);
                // Times are in ticks: the defaults of 1200 and 6000 are 60 and 300 seconds at 20
                // ticks per second, and both bounds reach 72000, which is one hour.
                minTimeBetweenExplosions = builder.comment("Minimum time in ticks between ambient explosion events (20 ticks = 1 second).").defineInRange("minTimeBetweenExplosions", 1200, 100, 72000);
                maxTimeBetweenExplosions = builder.comment("Maximum time in ticks between ambient explosion events.").defineInRange("maxTimeBetweenExplosions", 6000, 200, 72000);
                // Distances are in blocks, with defaults of 501 and 5001. The two entries have
                // separate ranges (100 to 10000 and 200 to 10000).
                minExplosionDistance = builder.comment("Minimum distance in blocks from the player where an ambient sound can originate.").defineInRange("minExplosionDistance", 501, 100, 10000);
                maxExplosionDistance = builder.comment("Maximum distance in blocks from the player where an ambient sound can originate.").defineInRange("maxExplosionDistance", 5001, 200, 10000);
                // Range is 40.0 to 200.0, with a default of 80.0.
                maxAmbientExplosionPower = builder.comment("The maximum power a random 'Cataclysm' tier explosion can have.").defineInRange("maxAmbientExplosionPower", 80.0, 40.0, 200.0);

                // The order of these three calls sets the order of the Scenarios,
                // Power_Tiers_Weight and Sound_Types subsections. Each pushes and pops its own
                // section while Ambient is still open.
                this.scenarios = new Scenarios(builder);
                this.powerTiers = new PowerTiers(builder);
                this.soundTypes = new SoundTypes(builder);

                // Closes Ambient after its three subsections have closed themselves.
                builder.pop();
            }

            /**
             * Holds scenario weights plus the parameters of the chain-reaction and shelling
             * scenarios, each group in its own nested subsection.
             */
            public static class Scenarios {
                public final ForgeConfigSpec.IntValue singleExplosionWeight;
                public final ForgeConfigSpec.IntValue chainReactionWeight;
                public final ForgeConfigSpec.IntValue shellingWeight;
                public final ForgeConfigSpec.IntValue minChainReactionShots;
                public final ForgeConfigSpec.IntValue maxChainReactionShots;
                public final ForgeConfigSpec.IntValue minTimeBetweenChainShots;
                public final ForgeConfigSpec.IntValue maxTimeBetweenChainShots;
                public final ForgeConfigSpec.IntValue minShellingDelay;
                public final ForgeConfigSpec.IntValue maxShellingDelay;

                Scenarios(ForgeConfigSpec.Builder builder) {
                    // With the default weights of 70, 15 and 15 the sum is 100, so a single
                    // explosion gets a 70/100 = 70% chance and each of the other two gets 15%. A
                    // weight of 0 gives that scenario a chance of 0.
                    builder.comment("\nConfiguration for different ambient event scenarios.", "The chance for a scenario is (its_weight / sum_of_all_scenario_weights).").push("Scenarios");
                    singleExplosionWeight = builder.comment("Weight for a standard, single explosion event.").defineInRange("singleExplosionWeight", 70, 0, 1000);
                    chainReactionWeight = builder.comment("Weight for a 'Chain Reaction' event (a series of increasingly powerful explosions).").defineInRange("chainReactionWeight", 15, 0, 1000);
                    shellingWeight = builder.comment("Weight for an 'Artillery Shelling' event (a quiet shot followed by a delayed, loud impact).").defineInRange("shellingWeight", 15, 0, 1000);

                    // ChainReaction is nested in Scenarios. Its four entries are defined without
                    // comments, so the file shows only this section comment above them. Defaults
                    // are 3 and 7 for the counts and 10 and 40 for the gaps.
                    builder.comment("\nSettings for the 'Chain Reaction' scenario.").push("ChainReaction");
                    minChainReactionShots = builder.defineInRange("minChainReactionShots", 3, 2, 20);
                    maxChainReactionShots = builder.defineInRange("maxChainReactionShots", 7, 2, 20);
                    minTimeBetweenChainShots = builder.defineInRange("minTimeBetweenChainShots", 10, 5, 200);
                    maxTimeBetweenChainShots = builder.defineInRange("maxTimeBetweenChainShots", 40, 10, 400);
                    builder.pop();

                    // The default shelling delays of 40 and 140 ticks are 2 and 7 seconds.
                    builder.comment("\nSettings for the 'Artillery Shelling' scenario.").push("Shelling");
                    minShellingDelay = builder.comment("Minimum delay in ticks between the 'shot' sound and the 'impact' sound (20 ticks = 1s).").defineInRange("minShellingDelay", 40, 20, 400);
                    maxShellingDelay = builder.comment("Maximum delay in ticks between the 'shot' and 'impact' sounds.").defineInRange("maxShellingDelay", 140, 20, 400);
                    builder.pop();

                    // Closes Scenarios; the two pops above already closed ChainReaction and
                    // Shelling.
                    builder.pop();
                }
            }

            /**
             * Five tier weights that are read as relative chances, with the formula given in the
             * section comment.
             */
            public static class PowerTiers {
                public final ForgeConfigSpec.IntValue tier1_weight;
                public final ForgeConfigSpec.IntValue tier2_weight;
                public final ForgeConfigSpec.IntValue tier3_weight;
                public final ForgeConfigSpec.IntValue tier4_weight;
                public final ForgeConfigSpec.IntValue tier5_weight;

                PowerTiers(ForgeConfigSpec.Builder builder) {
                    // The default weights 50, 25, 15, 8 and 2 sum to 100, so each default reads
                    // directly as a percentage. Raising tier5_weight to 12 makes the sum 110 and
                    // that tier's chance 12/110, about 10.9%.
                    builder.comment("\nWeighted chances for explosion power tiers (for single and shelling events).", "The chance for a tier is (its_weight / sum_of_all_weights). Set a weight to 0 to disable that tier.").push("Power_Tiers_Weight");
                    tier1_weight = builder.comment("Weight for 'Background Noise' (Power 1-4)").defineInRange("tier1_weight", 50, 0, 1000);
                    tier2_weight = builder.comment("Weight for 'Local Skirmish' (Power 5-15)").defineInRange("tier2_weight", 25, 0, 1000);
                    tier3_weight = builder.comment("Weight for 'Serious Battle' (Power 16-40)").defineInRange("tier3_weight", 15, 0, 1000);
                    tier4_weight = builder.comment("Weight for 'Epicenter' (Power 41-80)").defineInRange("tier4_weight", 8, 0, 1000);
                    tier5_weight = builder.comment("Weight for 'Cataclysm' (Power 81+)").defineInRange("tier5_weight", 2, 0, 1000);
                    builder.pop();
                }
            }

            /**
             * Three switches: two for ambient sound environments and one for the cave dust visual.
             * All default to true.
             */
            public static class SoundTypes {
                public final ForgeConfigSpec.BooleanValue enableSurfaceSounds;
                public final ForgeConfigSpec.BooleanValue enableCaveSounds;
                public final ForgeConfigSpec.BooleanValue enableAmbientCaveDust;

                SoundTypes(ForgeConfigSpec.Builder builder) {
                    builder.comment("\nEnable or disable specific types of ambient sound environments.").push("Sound_Types");
                    enableSurfaceSounds = builder.comment("Surface: A clear explosion sound in an open area.").define("enableSurfaceSounds", true);
                    enableCaveSounds = builder.comment("Cave: A loud, reverberating sound when both player and explosion are in a cave.").define("enableCaveSounds", true);
                    enableAmbientCaveDust = builder.comment("If enabled, an ambient cave explosion will cause a visual dust effect to fall from the ceiling.").define("enableAmbientCaveDust", true);
                    builder.pop();
                }
            }
        }

        public final Ambient ambient;

        /**
         * Chunk scanning and block indexing settings. The upper bound of the thread range depends
         * on the machine that builds the spec.
         */
        public static class Scan {
            public final ForgeConfigSpec.IntValue maxScanThreads;
            public final ForgeConfigSpec.IntValue cpuUsagePercent;
            public final ForgeConfigSpec.BooleanValue enableBlockIndexing;
            public final ForgeConfigSpec.BooleanValue showScanProgressHUD;

            Scan(ForgeConfigSpec.Builder builder) {
                // Read once at class load, when the static initializer builds the common spec. The
                // count is also embedded in comment strings written to the file, so the file text
                // reflects the machine that last saved it.
                int availableThreads = Runtime.getRuntime().availableProcessors();
                
                builder.comment(
                    "Settings for chunk scanning and block indexing system.", 
                    "System detected: " + availableThreads + " CPU threads available",
                    "Configuration ranges are automatically adjusted for your system"
                ).push("Scan");
                
                // Caps the upper bound at 32: a machine reporting 8 processors gets 0 to 8, and
                // one reporting 64 gets 0 to 32. A value saved on a larger machine, such as 16,
                // falls outside the range on an 8-thread machine and is corrected on load.
                int maxThreadsForSystem = Math.min(32, availableThreads);
                
                // Defaults to 0, which the comment text treats as automatic; the range starts at 0
                // so that value stays valid on any machine.
                maxScanThreads = builder.comment(
                    "Maximum number of threads to use for chunk scanning.", 
                    "Available range for your system: 0-" + maxThreadsForSystem + " threads",
                    "0 = Auto-detect (recommended): uses all " + availableThreads + " available threads", 
                    "1 = Single-threaded (slowest but safest)",
                    "2-" + maxThreadsForSystem + " = Custom thread count for this system",
                    "Your system supports up to " + availableThreads + " concurrent threads"
                ).defineInRange("maxScanThreads", 0, 0, maxThreadsForSystem);

                // Percentage from 1 to 100, default 75; the lower bound of 1 excludes 0.
                cpuUsagePercent = builder.comment(
                    "How much CPU power to use for chunk scanning (1-100%).", 
                    "100% = Maximum speed, uses all available threads intensively", 
                    "50% = Balanced, leaves room for other server processes", 
                    "25% = Conservative, minimal impact on server performance",
                    "Lower values add delays between chunk processing to reduce CPU load."
                ).defineInRange("cpuUsagePercent", 75, 1, 100);

                enableBlockIndexing = builder.comment(
                    "Enables or disables the block indexing system.",
                    "When enabled, chunks are automatically scanned for Redstone Lamps and Pointed Dripstone.",
                    "When disabled, only manual registration/unregistration of blocks will occur.",
                    "This affects Redstone Lamp flickering and Pointed Dripstone falling effects near explosions."
                ).define("enableBlockIndexing", true);

                showScanProgressHUD = builder.comment(
                "Controls visibility of the scanning progress HUD.",
                "When disabled, no progress bar will be shown even if scanning is enabled.",
                "Shows percentage of chunks scanned during world initialization and automatically hides when complete.").define("showScanProgressHUD", true);
                
                // Closes Scan.
                builder.pop();
            }
        }
        /**
         * Assigned last in the Common constructor, so the Scan section follows Ambient in the
         * file.
         */
        public final Scan scan; 

        /**
         * Defines sections in a fixed order: Sounds, Player Shake, General, Dripstone Falling,
         * Glass Breaking, Crater Settings, Async Crater and Lamp Flickering, then Ambient and Scan
         * through their own holders. Each section here is pushed and popped at the top level, so
         * none nests inside another.
         */
        Common(ForgeConfigSpec.Builder builder) {
                // Sounds holds a single switch, enableAdvancedSoundSpeed, which defaults to false.
                builder.comment("Sound system settings").push("Sounds");
                
                enableAdvancedSoundSpeed = builder.comment(
                    "Enable advanced sound speed system for explosions. If disabled, sound always travels at 343 m/s."
                ).define("enableAdvancedSoundSpeed", false);
                
                builder.pop();

                builder.comment("\nPlayer shake settings").push("Player Shake");
                enablePlayerShake = builder.comment("Enables or disables the player shake effect from explosions.").define("enablePlayerShake", true);
                playerShakeAmplifier = builder.comment("Amplifier for the player shake intensity. 0.0 = no shake, 1.0 = default, 10.0 = maximum shake.").defineInRange("playerShakeAmplifier", 1.0, 0.0, 10.0);
                builder.pop();

                // General collects the on/off switches for falling blocks, clustering, dripstone,
                // crater destruction, glass and lamps, plus the cluster power cap. The dripstone
                // and lamp radii live in their own sections further down.
                builder.comment("Common settings that will be synced from server to client.").push("General");
                enableFallingBlocks = builder.comment("Enables or disables blocks being launched from explosions.", "If false, explosions will still destroy blocks but won't create falling block entities.").define("enableFallingBlocks", true);
                enableExplosionClustering = builder.comment("Enables or disables the clustering of nearby explosives into a single, more powerful explosion.", "If true, multiple TNT blocks/entities close together will merge into one explosion with increased power.").define("enableExplosionClustering", true);
                // Range is 4 to 1000, default 100; the lower bound matches the single-TNT value
                // named in the comment text.
                maxClusterPower = builder.comment(
                        "Maximum total power for clustered TNT explosions.",
                        "4 = minimum (single TNT), 100 = default, 1000 = extreme (high crash risk).",
                        "WARNING: Values above 150 may cause rendering lag. Values above 500 risk game crashes."
                ).defineInRange("maxClusterPower", 100, 4, 1000);
                enableDripstoneFalling = builder.comment("Enables or disables the falling effect for pointed dripstone near explosions.").define("enableDripstoneFalling", true);
                enableCraterDestruction = builder.comment("Enables or disables the destruction of blocks, creating craters.", "If false, explosions will still cause visual and sound effects, but won't break blocks.").define("enableCraterDestruction", true);
                enableGlassBreaking = builder.comment("Enables or disables glass being shattered by the explosion's shockwave.").define("enableGlassBreaking", true);
                enableLampFlicker = builder.comment("Enables or disables the flickering effect on Redstone Lamps near explosions.").define("enableLampFlicker", true);
                builder.pop();

                builder.comment("\nDripstone Falling").push("Dripstone Falling");
                dripstoneFallingSearchRadius = builder.comment(
                        "The radius around the explosion in which to search for pointed dripstone to fall.",
                        "Warning: High values on servers with many players and dripstones can cause lag."
                ).defineInRange("dripstoneFallingSearchRadius", 50, 1, 100);
                builder.pop();
                
                builder.comment("\nFine-tuning for the glass breaking effect. High values can impact performance.").push("Glass Breaking");
                // At the default of 1, a cycle runs every tick; at 20 it runs once per second.
                // Combined with the default cap of 70 blocks per cycle below, that allows at most
                // 70 × 20 = 1400 glass blocks per second at interval 1, or 70 per second at
                // interval 20.
                glassBreakingIntervalTicks = builder.comment("The interval in game ticks between each glass breaking cycle.", "1 tick = 0.05 seconds. Lower values make the effect smoother but use more server resources.", "Default: 1").defineInRange("glassBreakingIntervalTicks", 1, 1, 20); 
                glassBlocksPerCycle = builder.comment("The maximum number of glass blocks that can be broken in a single processing cycle.", "This prevents server lag from massive explosions. Higher values can handle large glass structures better but may cause spikes.", "Default: 70").defineInRange("glassBlocksPerCycle", 70, 10, 500);
                builder.pop();
                
                builder.comment("\nCrater Customization").push("Crater Settings");
                // Range is 0.1 to 50.0, default 1.0; by its comment it scales both crater radius
                // and particle count.
                craterSizeMultiplier = builder.comment("Multiplier for the radius of the explosion crater.", "Affects both crater size and the number of generated particles.", "1.0 = default size.").defineInRange("craterSizeMultiplier", 1.0, 0.1, 50.0);
                // The upper bound of 0.95 keeps the core strictly smaller than the full radius,
                // and the lower bound of 0.1 keeps some core.
                craterCoreRatio = builder.comment("For explosions with power 40+, this controls the shape of the crater.", "Determines the size of the solid 'core' relative to the total radius.", "0.1 = very ray-like, 0.95 = almost a perfect sphere.", "Default: 0.7 (70%)").defineInRange("craterCoreRatio", 0.7, 0.1, 0.95);
                builder.pop();

                // Off-thread, batched crater pipeline
                int availableThreadsForCrater = Runtime.getRuntime().availableProcessors();
                // Uses the same 32-thread cap as Scan, computed again here because Scan is built
                // later; with 12 processors, craterMaxThreads ranges from 0 to 12.
                int maxThreadsForSystemCrater = Math.min(32, availableThreadsForCrater);
                builder.comment("\nAsync crater pipeline (off-thread ray geometry + main-thread batched application)").push("Async Crater");
                enableAsyncCrater = builder.comment(
                    "Enable the asynchronous crater pipeline.",
                    "Compute crater geometry off-thread and apply block changes in small batches per tick to keep TPS smooth on large explosions.",
                    "",
                    "WARNING: When asynchronous and multi-threaded mode is enabled - destruction of VS objects - does not work."
                ).define("enableAsyncCrater", true);
                // Defaults to 0, which the comment text treats as automatic; as with
                // maxScanThreads, a value above this machine's cap is corrected on load.
                craterMaxThreads = builder.comment(
                    "Maximum number of threads for off-thread crater geometry precomputation.",
                    "0 = Auto (use all available: " + availableThreadsForCrater + ")",
                    "1 = Single-threaded",
                    "2-" + maxThreadsForSystemCrater + " = Custom thread count for this system"
                ).defineInRange("craterMaxThreads", 0, 0, maxThreadsForSystemCrater);
                // Range is 0 to 150000, default 50000 blocks per tick.
                craterApplyBlocksPerTick = builder.comment(
                        "Maximum number of blocks to evaluate/apply per server tick when building a crater.",
                        "Higher values complete faster but can cause small TPS dips.",
                        "Lower values keep TPS flatter but take longer."
                ).defineInRange("craterApplyBlocksPerTick", 50000, 0, 150000);
                // Range is 0 to 2000, default 500; the comment text gives 0 as turning off
                // spawning through the async pipeline.
                craterMaxFallingBlocksPerTick = builder.comment(
                        "Limit of falling block entities to spawn per tick during crater application (visual debris).",
                        "Set to 0 to disable spawning via the async pipeline."
                ).defineInRange("craterMaxFallingBlocksPerTick", 500, 0, 2000);
                // Defaults to true. The comment text records that this path skips Level#setBlock
                // and neighbour updates.
                enableDirectChunkWrites = builder.comment(
                        "Directly write block states into chunk sections during crater application (much faster).",
                        "When enabled, bypasses Level#setBlock and updates heightmaps/light manually.",
                        "Note: This skips Forge block events and neighbor updates."
                ).define("enableDirectChunkWrites", true);
                // Range is 0 to 500, default 120 chunks per tick; per its comment, it applies
                // alongside the block budget above.
                craterChunksPerTick = builder.comment(
                        "Maximum number of chunks to process per tick when direct writes are enabled.",
                        "Used along with block budget to smooth TPS."
                ).defineInRange("craterChunksPerTick", 120, 0, 500);
                builder.pop();

                // Per its comment, this radius is measured around the player, unlike the dripstone
                // radius, which is measured around the explosion; both range from 1 to 100 with a
                // default of 50.
                builder.comment("\nRedstone Lamp Flickering").push("Lamp Flickering");
                lampFlickerSearchRadius = builder.comment(
                        "The radius around the player in which to search for lamps to flicker.",
                        "Warning: High values on servers with many players and lamps can cause lag."
                ).defineInRange("lampFlickerSearchRadius", 50, 1, 100);
                builder.pop();
                
                // Built after every Common section has closed, so Ambient and then Scan appear as
                // further top-level sections at the end of the file.
                ambient = new Ambient(builder);
                this.scan = new Scan(builder);
        }
    }

    /**
     * Assigned once in the static block. The spec is the object that gets saved, and the holder
     * gives typed access to the same values.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    static {
        // configure calls the Client constructor with the fresh builder, then builds the spec from
        // everything defined, returning the holder on the left and the spec on the right.
        final Pair<Client, ForgeConfigSpec> clientSpecPair = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT_SPEC = clientSpecPair.getRight();
        CLIENT = clientSpecPair.getLeft();

        // The common spec uses its own builder, so its keys and sections stay separate from the
        // client ones.
        final Pair<Common, ForgeConfigSpec> commonSpecPair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON_SPEC = commonSpecPair.getRight();
        COMMON = commonSpecPair.getLeft();
    }

    /**
     * Returns true until the flag has been set; it reads through the client handle, so it reflects
     * the value loaded from the file.
     */
    public static boolean isFirstLaunch() {
        return !CLIENT.firstLaunchComplete.get();
    }

    /**
     * set changes the value held in the spec, and save then writes the client file, so the flag
     * persists after a restart; without the save, only the in-memory value would change.
     */
    public static void markFirstLaunchComplete() {
        CLIENT.firstLaunchComplete.set(true);
        CLIENT_SPEC.save();
    }
}
