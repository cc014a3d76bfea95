/*
 * Builds the mod's two configuration specs: a client spec for particle, camera, wind and
 * concussion effects, and a common spec for sound, crater, glass, lamp, dripstone,
 * ambient-explosion and chunk-scan settings. The static initializer runs each holder's constructor
 * through ModConfigSpec.Builder.configure. Every define therefore happens during construction, and
 * the built spec and its holder come back together as one Pair. Settings are read through the
 * value handles on CLIENT and COMMON. A small first-launch helper keeps the firstLaunchComplete
 * flag consistent between memory and the client TOML file, falling back to a plain line scan of
 * that file.
 */
package com.eldedor.explosionoverhaul;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * All members are static and set once, when the class initializes, so the specs and holders exist
 * before any first-launch helper runs.
 */
public class Config {


    /**
     * Each spec is paired with the holder built from the same builder, so the handles in CLIENT
     * belong to CLIENT_SPEC and those in COMMON belong to COMMON_SPEC.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    static {
        // configure calls the Client constructor with a fresh builder and only then builds the
        // spec, so a define made after the constructor returns would not be part of CLIENT_SPEC.
        final Pair<Client, ModConfigSpec> clientSpecPair = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT_SPEC = clientSpecPair.getRight();
        CLIENT = clientSpecPair.getLeft();
        
        // Common gets its own builder, so its sections and keys are separate from the client ones
        // even where they look alike, such as the client enableCameraShake and the common
        // enablePlayerShake.
        final Pair<Common, ModConfigSpec> commonSpecPair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON_SPEC = commonSpecPair.getRight();
        COMMON = commonSpecPair.getLeft();
    }

    /**
     * Every field is final and assigned in the constructor, so a new setting needs both a field
     * here and a define call there. The order of the define calls, not the order of the field
     * declarations, sets the order of keys in the file.
     */
    public static class Client {
        
        /**
         * defineEnum stores the constant name as text, so renaming a constant leaves older files
         * holding a name the enum no longer has.
         */
        public enum GlowTextureQuality {
            QUALITY_256,
            QUALITY_64
        }
        
        /**
         * The default is the constant VANILA, spelled exactly as declared, because the stored text
         * is the constant name.
         */
        public enum ParticleRenderMode {
            REALISTIC,
            REALISTIC_2,
            VANILA
        }
        
        public final ModConfigSpec.EnumValue<GlowTextureQuality> glowTextureQuality;

        public final ModConfigSpec.EnumValue<ParticleRenderMode> particleRenderMode;
        public final ModConfigSpec.DoubleValue particleSizeScale;
        /**
         * In this class the flag is only ever set to true, by isFirstLaunch and
         * markFirstLaunchComplete, and never back to false.
         */
        public final ModConfigSpec.BooleanValue firstLaunchComplete;
        public final ModConfigSpec.BooleanValue enableGroundDustEffect;
        public final ModConfigSpec.DoubleValue groundDustQuality;
        /**
         * Range 1..20, so zero is excluded. According to the key's own comment, 1 means every dust
         * particle checks the ground and 20 means every twentieth particle does.
         */
        public final ModConfigSpec.IntValue groundDustRaycastFrequency;
        public final ModConfigSpec.BooleanValue enableGroundMistEffect;
        public final ModConfigSpec.DoubleValue groundMistQuality;
        public final ModConfigSpec.IntValue groundMistRaycastFrequency;
        public final ModConfigSpec.BooleanValue enableExplosionParticles;
        public final ModConfigSpec.BooleanValue enablePlasmaParticles;
        public final ModConfigSpec.BooleanValue enablePlasmaSmokeTrail;
        public final ModConfigSpec.DoubleValue plasmaSmokeFrequency;
        public final ModConfigSpec.IntValue plasmaSmokeCount;
        public final ModConfigSpec.BooleanValue enableFlashEffect;
        public final ModConfigSpec.DoubleValue flashMaxOpacity;
        public final ModConfigSpec.BooleanValue enableLineSparks;
        public final ModConfigSpec.DoubleValue lineSparkAmountMultiplier;
        public final ModConfigSpec.BooleanValue enableCameraShake;
        public final ModConfigSpec.DoubleValue cameraShakeAmplifier;
        public final ModConfigSpec.BooleanValue enableShockwaveEffect;
        public final ModConfigSpec.BooleanValue showWindControls;
        public final ModConfigSpec.DoubleValue windVisualizationOpacity;
        public final ModConfigSpec.BooleanValue enableWindEffect;
        public final ModConfigSpec.DoubleValue windSpeedMultiplier;
        
        // Concussion settings
        public final ModConfigSpec.BooleanValue enableConcussion;
        public final ModConfigSpec.DoubleValue concussionDurationMultiplier;
        public final ModConfigSpec.DoubleValue concussionChanceMultiplier;
        public final ModConfigSpec.BooleanValue enableHeartbeatPulse;
        public final ModConfigSpec.BooleanValue enableCameraSway;
        public final ModConfigSpec.DoubleValue cameraSwayIntensity;
        public final ModConfigSpec.BooleanValue enableDeafness;
        public final ModConfigSpec.BooleanValue enableLowPass;
        public final ModConfigSpec.DoubleValue deafnessChanceMultiplier;
        public final ModConfigSpec.DoubleValue lowPassChanceMultiplier;
        public final ModConfigSpec.BooleanValue showHeartbeatHUD;

        /**
         * Three top-level tables are produced: Render Settings, Camera Shake and Wind System. Wind
         * System holds two nested tables, Wind Visualization and Concussion. Each push is matched
         * by exactly one pop before the constructor ends.
         */
        Client(final ModConfigSpec.Builder builder) {
            // Everything up to the pop after the shockwave toggle lands in this table, including
            // firstLaunchComplete. readFirstLaunchFromFile still finds that key, because it
            // matches lines by prefix and ignores which table they are in.
            builder.comment("Visual effect settings (client-side only)").push("Render Settings");

            this.glowTextureQuality = builder
                    .comment("Quality of the main explosion fireball textures (glow, glow_2, sglow).",
                            "Lower quality (64p) can significantly improve performance on systems with less VRAM.",
                            "Requires a resource pack reload (F3+T) to apply the change.")
                    .defineEnum("glowTextureQuality", GlowTextureQuality.QUALITY_256);

            this.particleRenderMode = builder
                    .comment("Particle rendering system mode:",
                            "REALISTIC - Uses animated sprite sheets with complex textures (current system)",
                            "VANILA - Vanilla-like simple textures with color phases (better performance)")
                    .defineEnum("particleRenderMode", ParticleRenderMode.VANILA);

            // A plain factor bounded to 0.1..5.0. For example, 0.5 halves particle size and 2.0
            // doubles it, relative to the 1.0 default.
            this.particleSizeScale = builder
                    .comment("Scales the size of all explosion particles across all render modes.",
                            "1.0 = default size, 0.1 = 10% of default, 5.0 = 500% of default.")
                    .defineInRange("particleSizeScale", 1.0, 0.1, 5.0);
            
            // Defined like any user setting, so it is written to the client file; isFirstLaunch
            // and markFirstLaunchComplete read and write it.
            this.firstLaunchComplete = builder
                    .comment("Internal flag: marks whether the first-time setup screen has been shown.")
                    .define("firstLaunchComplete", false);

            builder.comment("\nCore explosion visual effects");

            this.enableExplosionParticles = builder.comment("Enables the main fiery glow particles (glow, glow_2, sglow). Disabling this can significantly improve performance.")
                    .define("enableExplosionParticles", true);

            builder.comment("\nPlasma particle effects");

            this.enablePlasmaParticles = builder.comment("Enables or disables plasma sparks entirely.")
                    .define("enablePlasmaParticles", true);

            this.enablePlasmaSmokeTrail = builder.comment("Enables the smoke trail that follows plasma sparks.")
                    .define("enablePlasmaSmokeTrail", true);

            // Bounded to 0.0..1.0 like the other chance-style and opacity values in this spec. The
            // default is 0.25.
            this.plasmaSmokeFrequency = builder.comment("Frequency of plasma smoke spawning. 0.0 = no smoke, 0.7 = default chance (70%), 1.0 = always spawn smoke.")
                    .defineInRange("plasmaSmokeFrequency", 0.25, 0.0, 1.0);

            // Zero is inside the range, so the count can be switched off here even while
            // enablePlasmaSmokeTrail stays true.
            this.plasmaSmokeCount = builder.comment("Number of smoke particles spawned per plasma particle tick. Default was 2.")
                    .defineInRange("plasmaSmokeCount", 1, 0, 5);

            this.enableFlashEffect = builder.comment("Enables the flash overlay effect on explosions.")
                    .define("enableFlashEffect", true);

            // Capped at 1.0 so the value can serve as an opacity; the default 0.5 is half of full
            // opacity.
            this.flashMaxOpacity = builder.comment("Maximum opacity of the flash effect overlay. 0.0 = no flash, 1.0 = full opacity.")
                    .defineInRange("flashMaxOpacity", 0.5, 0.0, 1.0);

            builder.comment("\nConfiguration for the electrical spark effects");
            this.enableLineSparks = builder.comment("Enables or disables the electrical line sparks that shoot out from explosions.")
                    .define("enableLineSparks", true);
            // Range 0.0..5.0. Per the key's comment, 0.0 yields no sparks, which overlaps with
            // turning enableLineSparks off.
            this.lineSparkAmountMultiplier = builder.comment("Multiplier for the number of sparks generated by an explosion.",
                            "0.0 = no sparks, 1.0 = default amount, 2.0 = double amount.",
                            "Higher values can impact performance.")
                    .defineInRange("lineSparkAmountMultiplier", 1.0, 0.0, 5.0);
            
            builder.comment("\nConfiguration for the ground dust cloud effect");
            this.enableGroundDustEffect = builder.comment("Enables or disables the dust cloud effect from explosions.")
                    .define("enableGroundDustEffect", true);
            // The maximum equals the default of 1.0, so this value can only lower dust quality,
            // never raise it above default.
            this.groundDustQuality = builder.comment("Quality of the dust cloud effect. Affects particle count and duration.",
                            "Lower values can improve performance on weaker PCs.",
                            "0.0 = minimum particles, 1.0 = default quality.")
                    .defineInRange("groundDustQuality", 1.0, 0.0, 1.0);
            // The range keeps the value between 1 and 20, so it can never be zero.
            this.groundDustRaycastFrequency = builder.comment("Dust Propagation Quality. Controls how often dust particles check for the ground beneath them.",
                            "A value of 1 means every particle checks (highest quality, high performance cost).",
                            "A value of 10 means every 10th particle checks (default performance).")
                    .defineInRange("groundDustRaycastFrequency", 10, 1, 20);

            builder.comment("\nConfiguration for the ground mist effect");
            this.enableGroundMistEffect = builder.comment("Enables or disables the mist cloud effect from explosions.")
                    .define("enableGroundMistEffect", true);
            // Mirrors groundDustQuality: range 0.0..1.0, with the default already at the top.
            this.groundMistQuality = builder.comment("Quality of the mist cloud effect. Affects particle count and duration.",
                            "Lower values can improve performance on weaker PCs.",
                            "0.0 = minimum particles, 1.0 = default quality.")
                    .defineInRange("groundMistQuality", 1.0, 0.0, 1.0);
            // Same 1..20 range and default of 10 as the dust setting, but kept as a separate key
            // so mist and dust can be tuned apart.
            this.groundMistRaycastFrequency = builder.comment("Mist Propagation Quality. Controls how often mist particles check for the ground beneath them.",
                            "A value of 1 means every particle checks (highest quality, high performance cost).",
                            "A value of 10 means every 10th particle checks (default performance).")
                    .defineInRange("groundMistRaycastFrequency", 10, 1, 20);

            builder.comment("\nConfiguration for the shockwave effect");
            this.enableShockwaveEffect = builder.comment("Enables or disables the shockwave particle effect from explosions.")
                    .define("enableShockwaveEffect", true);

            // Closes Render Settings, so the next push starts a new top-level table.
            builder.pop();

            builder.comment("\nCamera shake settings").push("Camera Shake");
            this.enableCameraShake = builder.comment("Enables or disables the camera shake effect from explosions.")
                    .define("enableCameraShake", true);
            // Range 0.0..10.0. According to the key's comment, 0.0 means no shake, which matches
            // disabling enableCameraShake.
            this.cameraShakeAmplifier = builder.comment("Amplifier for the camera shake intensity. 0.0 = no shake, 1.0 = default, 10.0 = maximum shake.")
                    .defineInRange("cameraShakeAmplifier", 1.0, 0.0, 10.0);
            builder.pop();
            
            // This table stays open until the final pop of the constructor, so both Wind
            // Visualization and Concussion are nested inside it.
            builder.comment("\nWind Effect Settings").push("Wind System");
            this.enableWindEffect = builder
                    .comment("Enables or disables the wind effect that moves explosion particles (dust and glow).",
                            "When disabled, particles will not be affected by wind and will behave as they originally did.")
                    .define("enableWindEffect", true);
            // The minimum equals the default of 1.0, so wind can only be sped up. For example, 1.5
            // makes it 50% faster and 2.0 doubles it.
            this.windSpeedMultiplier = builder
                    .comment("Speed multiplier for the wind effect on particles.",
                            "1.0 = default wind speed, 1.5 = 50% faster, 2.0 = double speed.",
                            "Supports precise values like 1.01, 1.25, 1.75, etc.",
                            "Higher values make particles move faster in the wind direction.")
                    .defineInRange("windSpeedMultiplier", 1.0, 1.0, 2.0);
            
            // Nested push, so these keys sit at the path Wind System, then Wind Visualization.
            builder.comment("\nWind Visualization").push("Wind Visualization");
            this.showWindControls = builder
                    .comment("Shows additional wind control information in debug screens or overlays.",
                            "This is a client-only visual setting that doesn't affect gameplay.")
                    .define("showWindControls", false);
            this.windVisualizationOpacity = builder
                    .comment("Opacity of wind direction visualization effects (if any are implemented).",
                            "0.0 = invisible, 1.0 = fully opaque.")
                    .defineInRange("windVisualizationOpacity", 0.3, 0.0, 1.0);
            // Closes only Wind Visualization; the builder is still inside Wind System.
            builder.pop();

            // Pushed while Wind System is still open, so every concussion key lives under Wind
            // System, then Concussion, in the TOML file. Moving this block outside would change
            // the path of every concussion key.
            builder.comment("\nConcussion Effect Settings").push("Concussion");
            this.enableConcussion = builder
                    .comment("Enables or disables the concussion system (blur, deafness, heartbeat, etc.)")
                    .define("enableConcussion", true);
            // Multiplier range 0.0..5.0. Zero is allowed and gives zero duration when the value is
            // multiplied in.
            this.concussionDurationMultiplier = builder
                    .comment("Multiplier for the duration of concussion effects.")
                    .defineInRange("concussionDurationMultiplier", 1.0, 0.0, 5.0);
            // Same 0.0..5.0 range as the other concussion multipliers. The specific deafness and
            // low-pass multipliers below are separate keys.
            this.concussionChanceMultiplier = builder
                    .comment("General chance multiplier for all concussion effects.")
                    .defineInRange("concussionChanceMultiplier", 1.0, 0.0, 5.0);
            this.enableHeartbeatPulse = builder
                    .comment("Enables or disables the visual screen pulse and audio heartbeat (lub-dub).")
                    .define("enableHeartbeatPulse", true);
            this.enableCameraSway = builder
                    .comment("Enables or disables the camera sway (disorientation) effect.")
                    .define("enableCameraSway", true);
            // Multiplier range 0.0..5.0; 0.0 gives zero sway radius when it is used as a
            // multiplier.
            this.cameraSwayIntensity = builder
                    .comment("Intensity (radius) multiplier for camera sway.")
                    .defineInRange("cameraSwayIntensity", 1.0, 0.0, 5.0);
            this.enableDeafness = builder
                    .comment("Enables or disables the high-pitched ringing (deafness) effect.")
                    .define("enableDeafness", true);
            this.enableLowPass = builder
                    .comment("Enables or disables the low-pass (muffled sound) effect.")
                    .define("enableLowPass", true);
            // Range 0.0..5.0, independent of enableDeafness, which is a separate on/off switch.
            this.deafnessChanceMultiplier = builder
                    .comment("Multiplier for the chance of deafness occurring.")
                    .defineInRange("deafnessChanceMultiplier", 1.0, 0.0, 5.0);
            this.lowPassChanceMultiplier = builder
                    .comment("Multiplier for the chance of low-pass effect occurring.")
                    .defineInRange("lowPassChanceMultiplier", 1.0, 0.0, 5.0);
            
            // Off by default, unlike the other concussion toggles, which default to true.
            this.showHeartbeatHUD = builder
                    .comment("Whether to show the Heartbeat BPM/BPS HUD in the top-right corner.")
                    .define("showHeartbeatHUD", false);
            // Closes Concussion; the pop that follows closes Wind System, which balances the push
            // made for the wind table.
            builder.pop();
            
            builder.pop();
        }
    }

    /**
     * Tables are written in constructor order: Sounds, Player Shake, General, Dripstone Falling,
     * Glass Breaking, Crater Settings, Async Crater and Lamp Flickering, followed by the Ambient
     * and Scan tables that the nested holders push themselves.
     */
    public static class Common {
        
        /**
         * Builds the Scan table. Its thread limit is derived from the processor count of the
         * machine that loads the class.
         */
        public static class Scan {
            public final ModConfigSpec.IntValue maxScanThreads;
            public final ModConfigSpec.IntValue cpuUsagePercent;
            public final ModConfigSpec.BooleanValue enableBlockIndexing;
            public final ModConfigSpec.BooleanValue showScanProgressHUD;
            
            Scan(final ModConfigSpec.Builder builder) {
                // Read while the spec is being built, so both the thread range and the comment
                // text reflect the machine running this class.
                int availableThreads = Runtime.getRuntime().availableProcessors();
                
                builder.comment("Settings for chunk scanning and block indexing system.",
                               "System detected: " + availableThreads + " CPU threads available",
                               "Configuration ranges are automatically adjusted for your system").push("Scan");
                
                // Caps the range at 32. For example, 8 hardware threads give a range of 0..8, and
                // 48 give 0..32. A value of 12 saved on a 16-thread machine falls outside the
                // range when the same file is loaded on an 8-thread machine.
                int maxThreadsForSystem = Math.min(32, availableThreads);
                // The default of 0 is always inside the range whatever the processor count. The
                // key's comment describes 0 as auto-detect.
                this.maxScanThreads = builder
                        .comment("Maximum number of threads to use for chunk scanning.",
                                "Available range for your system: 0-" + maxThreadsForSystem + " threads",
                                "0 = Auto-detect (recommended): uses all " + availableThreads + " available threads",
                                "1 = Single-threaded (slowest but safest)",
                                "2-" + maxThreadsForSystem + " = Custom thread count for this system",
                                "Your system supports up to " + availableThreads + " concurrent threads")
                        .defineInRange("maxScanThreads", 0, 0, maxThreadsForSystem);
                
                // The range starts at 1, so this percentage can never be 0.
                this.cpuUsagePercent = builder
                        .comment("How much CPU power to use for chunk scanning (1-100%).",
                                "100% = Maximum speed, uses all available threads intensively",
                                "50% = Balanced, leaves room for other server processes",
                                "25% = Conservative, minimal impact on server performance",
                                "Lower values add delays between chunk processing to reduce CPU load.")
                        .defineInRange("cpuUsagePercent", 75, 1, 100);
                
                // Per the key's comment, turning this off stops the automatic chunk scan but still
                // allows manual block registration.
                this.enableBlockIndexing = builder
                        .comment("Enables or disables the block indexing system.",
                                "When enabled, chunks are automatically scanned for Redstone Lamps and Pointed Dripstone.",
                                "When disabled, only manual registration/unregistration of blocks will occur.",
                                "This affects Redstone Lamp flickering and Pointed Dripstone falling effects near explosions.")
                        .define("enableBlockIndexing", true);
                
                this.showScanProgressHUD = builder
                        .comment("Controls visibility of the scanning progress HUD.",
                                "When disabled, no progress bar will be shown even if scanning is enabled.",
                                "Shows percentage of chunks scanned during world initialization and automatically hides when complete.")
                        .define("showScanProgressHUD", true);
                
                // Closes Scan, which balances the push that carries the detected thread count in
                // its comment.
                builder.pop();
            }
        }
        
        
        /**
         * Creates the Ambient table. Its own timing, distance and power keys come first, then the
         * Scenarios, Power_Tiers_Weight and Sound_Types tables nested inside it.
         */
        public static class Ambient {
            public final ModConfigSpec.BooleanValue enableAmbientExplosions;
            public final ModConfigSpec.IntValue minTimeBetweenExplosions;
            public final ModConfigSpec.IntValue maxTimeBetweenExplosions;
            public final ModConfigSpec.IntValue minExplosionDistance;
            public final ModConfigSpec.IntValue maxExplosionDistance;
            public final ModConfigSpec.DoubleValue maxAmbientExplosionPower;

            public final Scenarios scenarios;
            public final PowerTiers powerTiers;
            public final SoundTypes soundTypes;

            Ambient(final ModConfigSpec.Builder builder) {
                builder.comment("Settings for the ambient explosion system, creating a 'battlefield' atmosphere.").push("Ambient");

                // Off by default, unlike most toggles in this spec.
                this.enableAmbientExplosions = builder.comment("Globally enables or disables the ambient explosion sound system.")
                        .define("enableAmbientExplosions", false);
                // Values are in ticks at 20 per second, so the defaults of 1200 and 6000 are 60
                // seconds and 5 minutes. Each bound has its own range, so the spec does not relate
                // the pair to each other.
                this.minTimeBetweenExplosions = builder.comment("Minimum time in ticks between ambient explosion events (20 ticks = 1 second).")
                        .defineInRange("minTimeBetweenExplosions", 1200, 100, 72000);
                this.maxTimeBetweenExplosions = builder.comment("Maximum time in ticks between ambient explosion events.")
                        .defineInRange("maxTimeBetweenExplosions", 6000, 200, 72000);
                // The defaults of 501 and 5001 blocks lie within separate ranges of 100..10000 and
                // 200..10000, which are checked independently.
                this.minExplosionDistance = builder.comment("Minimum distance in blocks from the player where an ambient sound can originate.")
                        .defineInRange("minExplosionDistance", 501, 100, 10000);
                this.maxExplosionDistance = builder.comment("Maximum distance in blocks from the player where an ambient sound can originate.")
                        .defineInRange("maxExplosionDistance", 5001, 200, 10000);
                // Range 40.0..200.0 with a default of 80.0. The key's comment ties it to the
                // Cataclysm tier.
                this.maxAmbientExplosionPower = builder.comment("The maximum power a random 'Cataclysm' tier explosion can have.")
                        .defineInRange("maxAmbientExplosionPower", 80.0, 40.0, 200.0);

                // Built before the pop on the Ambient table, so all three nested tables sit inside
                // Ambient, in this order.
                this.scenarios = new Scenarios(builder);
                this.powerTiers = new PowerTiers(builder);
                this.soundTypes = new SoundTypes(builder);

                builder.pop();
            }

            /**
             * A scenario is chosen by weight: its chance equals its weight divided by the sum of
             * all three weights. With the defaults 70, 15 and 15, the sum is 100, so a single
             * explosion has a 70% chance. Every weight may be 0, so the sum can be zero.
             */
            public static class Scenarios {
                public final ModConfigSpec.IntValue singleExplosionWeight;
                public final ModConfigSpec.IntValue chainReactionWeight;
                public final ModConfigSpec.IntValue shellingWeight;
                public final ModConfigSpec.IntValue minChainReactionShots;
                public final ModConfigSpec.IntValue maxChainReactionShots;
                public final ModConfigSpec.IntValue minTimeBetweenChainShots;
                public final ModConfigSpec.IntValue maxTimeBetweenChainShots;
                public final ModConfigSpec.IntValue minShellingDelay;
                public final ModConfigSpec.IntValue maxShellingDelay;

                Scenarios(final ModConfigSpec.Builder builder) {
                    builder.comment("\nConfiguration for different ambient event scenarios.",
                            "The chance for a scenario is (its_weight / sum_of_all_scenario_weights).").push("Scenarios");

                    this.singleExplosionWeight = builder.comment("Weight for a standard, single explosion event.")
                            .defineInRange("singleExplosionWeight", 70, 0, 1000);
                    this.chainReactionWeight = builder.comment("Weight for a 'Chain Reaction' event (a series of increasingly powerful explosions).")
                            .defineInRange("chainReactionWeight", 15, 0, 1000);
                    this.shellingWeight = builder.comment("Weight for an 'Artillery Shelling' event (a quiet shot followed by a delayed, loud impact).")
                            .defineInRange("shellingWeight", 15, 0, 1000);

                    // The four keys in this table carry no comments of their own. The shot counts
                    // share a range of 2..20, while the two gap bounds have different ranges.
                    builder.comment("\nSettings for the 'Chain Reaction' scenario.").push("ChainReaction");
                    // Defaults of 3 to 7 shots; both bounds allow 2..20 on their own.
                    this.minChainReactionShots = builder.defineInRange("minChainReactionShots", 3, 2, 20);
                    this.maxChainReactionShots = builder.defineInRange("maxChainReactionShots", 7, 2, 20);
                    // Values are in ticks, so the defaults of 10 and 40 are 0.5 to 2 seconds. The
                    // minimum bound allows 5..200 and the maximum bound allows 10..400.
                    this.minTimeBetweenChainShots = builder.defineInRange("minTimeBetweenChainShots", 10, 5, 200);
                    this.maxTimeBetweenChainShots = builder.defineInRange("maxTimeBetweenChainShots", 40, 10, 400);
                    builder.pop();

                    // Shelling delays default to 40 and 140 ticks, which are 2 and 7 seconds. Both
                    // bounds share the range 20..400.
                    builder.comment("\nSettings for the 'Artillery Shelling' scenario.").push("Shelling");
                    this.minShellingDelay = builder.comment("Minimum delay in ticks between the 'shot' sound and the 'impact' sound (20 ticks = 1s).")
                            .defineInRange("minShellingDelay", 40, 20, 400);
                    this.maxShellingDelay = builder.comment("Maximum delay in ticks between the 'shot' and 'impact' sounds.")
                            .defineInRange("maxShellingDelay", 140, 20, 400);
                    builder.pop();

                    // Closes Scenarios; the two inner tables were already popped.
                    builder.pop();
                }
            }

            /**
             * The default weights 50, 25, 15, 8 and 2 add up to 100, so the default chances are
             * 50%, 25%, 15%, 8% and 2%. A weight of 0 removes that tier from the draw, and setting
             * all five to 0 leaves a sum of zero.
             */
            public static class PowerTiers {
                public final ModConfigSpec.IntValue tier1_weight;
                public final ModConfigSpec.IntValue tier2_weight;
                public final ModConfigSpec.IntValue tier3_weight;
                public final ModConfigSpec.IntValue tier4_weight;
                public final ModConfigSpec.IntValue tier5_weight;

                PowerTiers(final ModConfigSpec.Builder builder) {
                    builder.comment("\nWeighted chances for explosion power tiers (for single and shelling events).",
                            "The chance for a tier is (its_weight / sum_of_all_weights). Set a weight to 0 to disable that tier.").push("Power_Tiers_Weight");
                    this.tier1_weight = builder.comment("Weight for 'Background Noise' (Power 1-4)").defineInRange("tier1_weight", 50, 0, 1000);
                    this.tier2_weight = builder.comment("Weight for 'Local Skirmish' (Power 5-15)").defineInRange("tier2_weight", 25, 0, 1000);
                    this.tier3_weight = builder.comment("Weight for 'Serious Battle' (Power 16-40)").defineInRange("tier3_weight", 15, 0, 1000);
                    this.tier4_weight = builder.comment("Weight for 'Epicenter' (Power 41-80)").defineInRange("tier4_weight", 8, 0, 1000);
                    this.tier5_weight = builder.comment("Weight for 'Cataclysm' (Power 81+)").defineInRange("tier5_weight", 2, 0, 1000);
                    builder.pop();
                }
            }

            /**
             * Three independent booleans in the Sound_Types table, all on by default.
             */
            public static class SoundTypes {
                public final ModConfigSpec.BooleanValue enableSurfaceSounds;
                public final ModConfigSpec.BooleanValue enableCaveSounds;
                public final ModConfigSpec.BooleanValue enableAmbientCaveDust;

                SoundTypes(final ModConfigSpec.Builder builder) {
                    builder.comment("\nEnable or disable specific types of ambient sound environments.").push("Sound_Types");
                    this.enableSurfaceSounds = builder.comment("Surface: A clear explosion sound in an open area.")
                            .define("enableSurfaceSounds", true);
                    this.enableCaveSounds = builder.comment("Cave: A loud, reverberating sound when both player and explosion are in a cave.")
                            .define("enableCaveSounds", true);
                    this.enableAmbientCaveDust = builder.comment("If enabled, an ambient cave explosion will cause a visual dust effect to fall from the ceiling.")
                            .define("enableAmbientCaveDust", true);
                    builder.pop();
                }
            }
        }

        /**
         * Declaration order here does not match the file layout; the constructor's define order
         * decides where each key appears.
         */
        public final ModConfigSpec.BooleanValue enablePlayerShake;
        public final ModConfigSpec.DoubleValue playerShakeAmplifier;
        public final ModConfigSpec.BooleanValue enableCraterDestruction;
        public final ModConfigSpec.BooleanValue enableFallingBlocks;
        public final ModConfigSpec.BooleanValue enableExplosionClustering;
        public final ModConfigSpec.IntValue maxClusterPower;
        public final ModConfigSpec.BooleanValue enableGlassBreaking;
        public final ModConfigSpec.BooleanValue enableAsyncCrater;
        public final ModConfigSpec.IntValue craterMaxThreads;
        public final ModConfigSpec.IntValue craterApplyBlocksPerTick;
        public final ModConfigSpec.IntValue craterMaxFallingBlocksPerTick;
        public final ModConfigSpec.BooleanValue enableDirectChunkWrites;
        public final ModConfigSpec.IntValue craterChunksPerTick;
        public final ModConfigSpec.IntValue glassBreakingIntervalTicks;
        public final ModConfigSpec.IntValue glassBlocksPerCycle;
        public final ModConfigSpec.DoubleValue craterSizeMultiplier;
        public final ModConfigSpec.DoubleValue craterCoreRatio;
        public final ModConfigSpec.BooleanValue enableLampFlicker;
        public final ModConfigSpec.IntValue lampFlickerSearchRadius;
        public final ModConfigSpec.BooleanValue enableDripstoneFalling;
        public final ModConfigSpec.IntValue dripstoneFallingSearchRadius;
        public final ModConfigSpec.BooleanValue enableAdvancedSoundSpeed;


        public final Ambient ambient;
        public final Scan scan;


        /**
         * Every final field must be assigned in this constructor, so a new common setting needs a
         * define here. Its position relative to the push and pop calls decides its table.
         */
        Common(final ModConfigSpec.Builder builder) {
            
            // Holds only the sound-speed switch; it is popped right away so the next table starts
            // at the top level.
            builder.comment("Sound system settings").push("Sounds");
            this.enableAdvancedSoundSpeed = builder
                    .comment("Enable advanced sound speed system for explosions. If disabled, sound always travels at 343 m/s.")
                    .define("enableAdvancedSoundSpeed", false);
            builder.pop();
            
            // Server-side shake settings, kept separate from the client's Camera Shake table.
            builder.comment("\nPlayer shake settings").push("Player Shake");
            this.enablePlayerShake = builder.comment("Enables or disables the player shake effect from explosions.")
                    .define("enablePlayerShake", true);
            this.playerShakeAmplifier = builder.comment("Amplifier for the player shake intensity. 0.0 = no shake, 1.0 = default, 10.0 = maximum shake.")
                    .defineInRange("playerShakeAmplifier", 1.0, 0.0, 10.0);
            builder.pop();
            
            // Collects the general toggles and maxClusterPower until the pop after
            // enableLampFlicker.
            builder.comment("Common settings that will be synced from server to client.").push("General");

            this.enableFallingBlocks = builder
                    .comment("Enables or disables blocks being launched from explosions.",
                            "If false, explosions will still destroy blocks but won't create falling block entities.")
                    .define("enableFallingBlocks", true);
            this.enableExplosionClustering = builder.comment("Enables or disables the clustering of nearby explosives into a single, more powerful explosion.",
                            "If true, multiple TNT blocks/entities close together will merge into one explosion with increased power.")
                    .define("enableExplosionClustering", true);
            // Range 4..1000 with a default of 100. The key's comment equates the minimum of 4 with
            // a single TNT.
            this.maxClusterPower = builder.comment("Maximum total power for clustered TNT explosions.",
                            "4 = minimum (single TNT), 100 = default, 1000 = extreme (high crash risk).",
                            "WARNING: Values above 150 may cause rendering lag. Values above 500 risk game crashes.")
                    .defineInRange("maxClusterPower", 100, 4, 1000);
            this.enableDripstoneFalling = builder.comment("Enables or disables the falling effect for pointed dripstone near explosions.")
                    .define("enableDripstoneFalling", true);
            this.enableCraterDestruction = builder
                    .comment("Enables or disables the destruction of blocks, creating craters.",
                            "If false, explosions will still cause visual and sound effects, but won't break blocks.")
                    .define("enableCraterDestruction", true);
            this.enableGlassBreaking = builder
                    .comment("Enables or disables glass being shattered by the explosion's shockwave.")
                    .define("enableGlassBreaking", true);
            this.enableLampFlicker = builder.comment("Enables or disables the flickering effect on Redstone Lamps near explosions.")
                    .define("enableLampFlicker", true);
            
            // Closes General; the search radii for dripstone and lamps get their own tables below.
            builder.pop();
            
            builder.comment("\nDripstone Falling").push("Dripstone Falling");
            // Integer radius of 1..100 blocks with a default of 50. It is stored separately from
            // the enableDripstoneFalling toggle, which lives in General.
            this.dripstoneFallingSearchRadius = builder.comment("The radius around the explosion in which to search for pointed dripstone to fall.",
                            "Warning: High values on servers with many players and dripstones can cause lag.")
                    .defineInRange("dripstoneFallingSearchRadius", 50, 1, 100);
            builder.pop();

            builder.comment("\nFine-tuning for the glass breaking effect. High values can impact performance.").push("Glass Breaking");
            // Interval of 1..20 ticks. At 20 ticks per second, 1 means a cycle every tick and 20
            // means one cycle per second.
            this.glassBreakingIntervalTicks = builder.comment("The interval in game ticks between each glass breaking cycle.", "1 tick = 0.05 seconds. Lower values make the effect smoother but use more server resources.", "Default: 1")
                    .defineInRange("glassBreakingIntervalTicks", 1, 1, 20);
            // Range 10..500. Going by the two keys' comments, the defaults (70 blocks per cycle, a
            // cycle every tick) allow up to 70 × 20 = 1400 glass blocks per second.
            this.glassBlocksPerCycle = builder.comment("The maximum number of glass blocks that can be broken in a single processing cycle.", "This prevents server lag from massive explosions. Higher values can handle large glass structures better but may cause spikes.", "Default: 70")
                    .defineInRange("glassBlocksPerCycle", 70, 10, 500);
            builder.pop();

            builder.comment("\nCrater Customization").push("Crater Settings");
            // Range 0.1..50.0. Per the key's comment, it scales both the crater radius and the
            // particle count.
            this.craterSizeMultiplier = builder
                    .comment("Multiplier for the radius of the explosion crater.",
                            "Affects both crater size and the number of generated particles.",
                            "1.0 = default size.")
                    .defineInRange("craterSizeMultiplier", 1.0, 0.1, 50.0);
            // Range 0.1..0.95. Per the key's comment, 0.7 makes the solid core 70% of the total
            // radius.
            this.craterCoreRatio = builder
                    .comment("For explosions with power 40+, this controls the shape of the crater.",
                            "Determines the size of the solid 'core' relative to the total radius.",
                            "0.1 = very ray-like, 0.95 = almost a perfect sphere.",
                            "Default: 0.7 (70%)")
                    .defineInRange("craterCoreRatio", 0.7, 0.1, 0.95);

            builder.pop();

            // Reads the processor count a second time, separately from Scan, and applies the same
            // min(32, n) cap. On a 4-thread machine, for example, craterMaxThreads accepts 0..4.
            int availableThreadsForCrater = Runtime.getRuntime().availableProcessors();
            int maxThreadsForSystemCrater = Math.min(32, availableThreadsForCrater);

            builder.comment("\nAsync crater pipeline (off-thread ray geometry + main-thread batched application)").push("Async Crater");
            this.enableAsyncCrater = builder
                    .comment("Enable the asynchronous crater pipeline.",
                            "Compute crater geometry off-thread and apply block changes in small batches per tick to keep TPS smooth on large explosions.",
                            "",
                            "WARNING: When asynchronous and multi-threaded mode is enabled - destruction of VS objects - does not work.")
                    .define("enableAsyncCrater", true);
            // As with maxScanThreads, a value saved on a machine with more threads can fall
            // outside this range on a smaller one.
            this.craterMaxThreads = builder
                    .comment("Maximum number of threads for off-thread crater geometry precomputation.",
                            "0 = Auto (use all available: " + availableThreadsForCrater + ")",
                            "1 = Single-threaded",
                            "2-" + maxThreadsForSystemCrater + " = Custom thread count for this system")
                    .defineInRange("craterMaxThreads", 0, 0, maxThreadsForSystemCrater);
            // Range 0..150000 with a default of 50000; 0 is inside the range.
            this.craterApplyBlocksPerTick = builder
                    .comment("Maximum number of blocks to evaluate/apply per server tick when building a crater.",
                            "Higher values complete faster but can cause small TPS dips.",
                            "Lower values keep TPS flatter but take longer.")
                    .defineInRange("craterApplyBlocksPerTick", 50000, 0, 150000);
            // Range 0..2000. The key's comment says 0 turns off falling-block spawning through the
            // async pipeline.
            this.craterMaxFallingBlocksPerTick = builder
                    .comment("Limit of falling block entities to spawn per tick during crater application (visual debris).",
                            "Set to 0 to disable spawning via the async pipeline.")
                    .defineInRange("craterMaxFallingBlocksPerTick", 500, 0, 2000);
            this.enableDirectChunkWrites = builder
                        .comment("Directly write block states into chunk sections during crater application (much faster).",
                                "When enabled, bypasses Level#setBlock and updates heightmaps/light manually.",
                                "Note: This skips Forge block events and neighbor updates.")
                        .define("enableDirectChunkWrites", true);
            // Range 0..500 with a default of 120. Per the key's comment, it works together with
            // craterApplyBlocksPerTick when direct writes are on.
            this.craterChunksPerTick = builder
                        .comment("Maximum number of chunks to process per tick when direct writes are enabled.",
                                "Used along with block budget to smooth TPS.")
                        .defineInRange("craterChunksPerTick", 120, 0, 500);
            
            // Closes Async Crater, so Lamp Flickering below becomes its own top-level table.
            builder.pop();

            
            builder.comment("\nRedstone Lamp Flickering").push("Lamp Flickering");
            // Same 1..100 range and default of 50 as the dripstone radius. Per the key's comment,
            // it is measured around the player rather than the explosion.
            this.lampFlickerSearchRadius = builder
                    .comment("The radius around the player in which to search for lamps to flicker.",
                            "Warning: High values on servers with many players and lamps can cause lag.")
                    .defineInRange("lampFlickerSearchRadius", 50, 1, 100);
            builder.pop();

            // Built after every other common table has been popped, so Ambient and Scan become
            // top-level tables that follow Lamp Flickering, with Ambient first.
            this.ambient = new Ambient(builder);
            this.scan = new Scan(builder);
        }
    }
    
    

    /**
     * Returns false as soon as either the in-memory flag or the file says setup is done. In every
     * other case it returns true: a missing file, a missing key, a false value or any exception.
     * Errors therefore lead to showing the setup screen again rather than skipping it.
     */
    public static boolean isFirstLaunch() {
        // First: check in-memory config
        if (CLIENT.firstLaunchComplete.get()) {
            // The in-memory true value short-circuits the check, so the file is never opened once
            // the flag is set.
            return false;
        }
        // Fallback: read directly from the TOML file on disk
        try {
            // A null result covers a missing file, no matching key line, or an IOException inside
            // the reader. All of these fall through to return true.
            Boolean fileVal = readFirstLaunchFromFile();
            if (fileVal != null && fileVal) {
                // File says it's done - update in-memory config to match
                CLIENT.firstLaunchComplete.set(true);
                return false;
            }
            return true;
        } catch (Exception e) {
            // Catches anything else thrown by the lookup, such as an index error raised while
            // stripping the quotes, and treats it as a first launch.
            return true;
        }
    }

    /**
     * The flag must be set before save, because save writes the spec's current values to the
     * client file. That written value is what readFirstLaunchFromFile later finds on disk.
     */
    public static void markFirstLaunchComplete() {
        CLIENT.firstLaunchComplete.set(true);
        CLIENT_SPEC.save();
    }

    private static Boolean readFirstLaunchFromFile() {
        // The scan only finds the flag if the client config is stored at this exact path under the
        // config directory.
        Path configPath = FMLPaths.CONFIGDIR.get()
                .resolve("explosionoverhaul")
                .resolve("explosionoverhaul-client.toml");
        // Returns null without opening anything when the file is absent, so the caller treats it
        // as a first launch.
        if (!Files.exists(configPath)) return null;
        try (BufferedReader reader = Files.newBufferedReader(configPath)) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Prefix match after trimming. Comment lines start with '#' and never match. A
                // longer key that begins with the same text would also match.
                if (trimmed.startsWith("firstLaunchComplete")) {
                    int eq = trimmed.indexOf('=');
                    // indexOf returns -1 when the line has no '=', so such a line is skipped and
                    // scanning continues; the method returns at the first matching line that has
                    // one.
                    if (eq > 0) {
                        // For example, the line firstLaunchComplete = true yields the text true
                        // after trimming.
                        String val = trimmed.substring(eq + 1).trim();
                        // Strip surrounding quotes from the value
                        if (val.startsWith("\"") && val.endsWith("\"")) {
                            val = val.substring(1, val.length() - 1);
                        }
                        // parseBoolean ignores case, so TRUE gives true. Anything else, such as
                        // yes or true followed by a trailing comment, gives false.
                        return Boolean.parseBoolean(val);
                    }
                }
            }
        } catch (IOException ignored) {}
        // Reached when no line matched or the read failed. Either way the caller sees null and
        // returns true.
        return null;
    }
}
