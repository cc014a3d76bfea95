/*
 * Schedules explosion aftermath effects on the server and sets up the client-side rendering for
 * them. The constructor registers configs, registries and event handlers, and client-only handlers
 * are registered only on the client dist. Callers hand sounds and block particles to
 * addDelayedSound and addDelayedParticle, which either send them at once or queue them in two
 * shared synchronized lists. The END phase of each server tick counts these down, fires due
 * entries and then calls the other effect managers. CaveEffects builds on this queue to scatter
 * dust, dust sounds and falling-stone sounds around one player, while ClientSetup registers
 * particle providers, pre-warms particle rendering once per login and offers a texture preloader.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.logging.LogUtils;
import com.eldedor.explosionoverhaul.client.ClientEffects;
import com.eldedor.explosionoverhaul.client.CustomGlowParticleProvider;
import com.eldedor.explosionoverhaul.client.LineSparkParticleProvider;
import com.eldedor.explosionoverhaul.client.ModConfigScreen;
import com.eldedor.explosionoverhaul.client.PlasmaParticle;
import com.eldedor.explosionoverhaul.client.SmokeParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod(ExplosionOverhaul.MODID)
public class ExplosionOverhaul {
    public static final String MODID = "explosionoverhaul";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Pending per-player sounds, filled by addDelayedSound and drained by
     * onServerTick(ServerTickEvent); the synchronized wrapper serialises add and removeIf on the
     * list.
     */
    private static final List<DelayedSound> delayedSounds =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Pending block particles, filled by addDelayedParticle and drained tick by tick by
     * onServerTick(ServerTickEvent), with an entry staying queued across several ticks while it is
     * still spreading its spawns.
     */
    private static final List<DelayedParticle> delayedParticles =
            Collections.synchronizedList(new ArrayList<>());

    /**
     * Registers both config specs and the config screen first, then the sound and particle
     * registers on the mod bus, then the game-bus handlers. Client classes are reached only inside
     * the nested supplier passed to DistExecutor, so a dedicated server never runs that branch.
     */
    public ExplosionOverhaul() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, screen) -> ModConfigScreen.create(screen))
        );

        ModSounds.register(modEventBus);
        ModParticles.register(modEventBus);

        // Registering the class rather than an instance subscribes only its static @SubscribeEvent
        // methods: both onServerTick overloads and the login and logout handlers.
        MinecraftForge.EVENT_BUS.register(ExplosionOverhaul.class);
        MinecraftForge.EVENT_BUS.register(new ServerExplosionHandler());

        modEventBus.addListener(this::commonSetup);

        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            modEventBus.addListener(ClientSetup::registerParticleFactories);
            MinecraftForge.EVENT_BUS.register(ClientSetup.class);
            MinecraftForge.EVENT_BUS.register(new ClientSoundHandler());
        });
    }

    /**
     * Per-level tick: only server levels, and only in the END phase, drive DripstoneEffects, once
     * for each ServerLevel that ticks.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onServerTick(TickEvent.LevelTickEvent event) {
        if (event.level instanceof ServerLevel serverLevel && event.phase == TickEvent.Phase.END) {
            DripstoneEffects.onServerTick(serverLevel);
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers PacketHandler registration to the main thread after parallel mod
        // setup, so the channel exists before the commands in ModCommands send packets on it.
        event.enqueueWork(PacketHandler::register);
    }

    /**
     * One queued sound for a single player, held until ticksRemaining reaches zero and then sent
     * by play.
     */
    public static class DelayedSound {
        public ServerPlayer player;
        public SoundEvent sound;
        public SoundSource source;
        public float x, y, z;
        public float volume, pitch;
        public long seed;
        public long ticksRemaining;

        public DelayedSound(ServerPlayer player, SoundEvent sound, SoundSource source,
                            float x, float y, float z, float volume, float pitch,
                            long seed, long ticksRemaining) {
            this.player = player;
            this.sound = sound;
            this.source = source;
            this.x = x; this.y = y; this.z = z;
            this.volume = volume;
            this.pitch = pitch;
            this.seed = seed;
            this.ticksRemaining = ticksRemaining;
        }

        /**
         * Returns quietly when player.f_8906_ is null. Otherwise it looks up the registry holder
         * for the sound, where orElseThrow throws for a sound missing from the registry, and sends
         * a ClientboundSoundPacket to that player only.
         */
        public void play() {
            if (player.f_8906_ == null) {
                return;
            }
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    (Holder<SoundEvent>) ForgeRegistries.SOUND_EVENTS.getHolder(sound).orElseThrow(),
                    source, x, y, z, volume, pitch, seed
            ));
        }
    }

    /**
     * One queued block-particle burst. durationTicks counts down the spawns still owed, while
     * totalDurationTicks keeps the starting value so that each spawn uses the same share of count.
     */
    public static class DelayedParticle {
        public ServerLevel level;
        public BlockParticleOption particleOption;
        public double x, y, z;
        public int count;
        public double dx, dy, dz;
        public double speed;
        public long ticksRemaining;
        public long durationTicks;
        private final long totalDurationTicks;

        public DelayedParticle(ServerLevel level, BlockParticleOption particleOption,
                               double x, double y, double z, int count,
                               double dx, double dy, double dz, double speed,
                               long ticksRemaining, long durationTicks) {
            this.level = level;
            this.particleOption = particleOption;
            this.x = x; this.y = y; this.z = z;
            this.count = count;
            this.dx = dx; this.dy = dy; this.dz = dz;
            this.speed = speed;
            this.ticksRemaining = ticksRemaining;
            this.durationTicks = durationTicks;
            this.totalDurationTicks = durationTicks;
        }

        public void spawn() {
            // Splits count evenly over the duration, with integer division and at least one per
            // spawn. For example, count 14 over 10 ticks gives 1 per tick (10 in all), and count
            // 25 over 5 ticks gives 5 per tick.
            int particlesPerSpawn = Math.max(1, count / (int) Math.max(1, totalDurationTicks));
            level.m_8767_(particleOption, x, y, z, particlesPerSpawn, dx, dy, dz, speed);
        }
    }

    /**
     * Server-wide END tick. Sounds are processed before particles, and the other managers run
     * after both queues.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // The counter is decremented before the test, so a sound queued with delay 3 plays on the
        // third END tick after it is added.
        delayedSounds.removeIf(sound -> {
            sound.ticksRemaining--;
            if (sound.ticksRemaining <= 0) {
                sound.play();
                return true;
            }
            return false;
        });

        // Once due, a particle entry spawns once per tick until its duration is used up. With
        // delay 5 and duration 3 it spawns on ticks 5, 6 and 7: it first drops to 2, then to 1,
        // and is removed after the third spawn.
        delayedParticles.removeIf(particle -> {
            particle.ticksRemaining--;
            if (particle.ticksRemaining <= 0) {
                particle.spawn();
                if (particle.durationTicks > 1) {
                    particle.durationTicks--;
                    // Setting ticksRemaining back to 1 makes the next tick's decrement reach 0
                    // again, so the entry spawns on every following tick.
                    particle.ticksRemaining = 1;
                    return false;
                }
                return true;
            }
            return false;
        });

        RedstoneLampEffects.onServerTick();
        GlassBreakingEffects.onServerTick();
        // AmbientExplosionManager receives the level returned by the server's m_129783_.
        AmbientExplosionManager.onServerTick(event.getServer().m_129783_());
    }


    /**
     * Login and logout forward only ServerPlayer entities, keeping AmbientExplosionManager's
     * per-player tracking in step with the session.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            AmbientExplosionManager.onPlayerLoggedIn((ServerPlayer) event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            AmbientExplosionManager.onPlayerLoggedOut((ServerPlayer) event.getEntity());
        }
    }

    /**
     * Does nothing when player.f_8906_ is null. A delay of zero or less sends the packet
     * immediately, using the same lookup as DelayedSound.play, and a positive delay queues it.
     */
    public static void addDelayedSound(ServerPlayer player, SoundEvent sound, SoundSource source,
                                       float x, float y, float z, float volume, float pitch,
                                       long seed, long delayTicks) {
        if (player.f_8906_ == null) {
            return;
        }
        if (delayTicks <= 0) {
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    (Holder<SoundEvent>) ForgeRegistries.SOUND_EVENTS.getHolder(sound).orElseThrow(),
                    source, x, y, z, volume, pitch, seed
            ));
        } else {
            delayedSounds.add(new DelayedSound(player, sound, source, x, y, z, volume, pitch, seed, delayTicks));
        }
    }

    /**
     * A delay of zero or less together with a duration of at most 1 sends all count particles in
     * one call. Any other case is queued, with the duration raised to at least 1. Zero delay with
     * a longer duration still goes through the queue, where the first spawn happens on the next
     * tick.
     */
    public static void addDelayedParticle(ServerLevel level, BlockParticleOption particleOption,
                                          double x, double y, double z, int count,
                                          double dx, double dy, double dz, double speed,
                                          long delayTicks, long durationTicks) {
        if (delayTicks <= 0 && durationTicks <= 1) {
            level.m_8767_(particleOption, x, y, z, count, dx, dy, dz, speed);
        } else {
            delayedParticles.add(new DelayedParticle(level, particleOption, x, y, z, count, dx, dy, dz, speed,
                    delayTicks, Math.max(1, durationTicks)));
        }
    }

    /**
     * Scatters delayed dust, dust sounds and falling-stone sounds on solid blocks within a few
     * blocks of one player after an explosion.
     */
    public static class CaveEffects {
        /**
         * Half-width of the square of horizontal offsets around the player, giving offsets from
         * -10 to +10 on both x and z.
         */
        private static final int PLAYER_EFFECT_RADIUS = 10;

        public static void spawnFallingBlocksAndDust(ServerLevel level, Vec3 explosionPos, ServerPlayer player, float power, long initialDelayTicks) {
            RandomSource random = level.m_213780_();
            // Picks a window of 2 to 6 seconds, which is 40 to 120 ticks. Only half of it is used
            // below as the spread of start delays.
            long maxEffectOverallDurationTicks = (2 + random.m_188503_(5)) * 20;

            // Number of effect attempts grows with power and is capped at 60. For example, power
            // 20 gives 15 + 12 = 27 attempts, and power 75 or more gives 60.
            int totalEffectSpawns = 15 + (int)(power / 5.0f * 3);
            totalEffectSpawns = Math.min(totalEffectSpawns, 60);

            for (int i = 0; i < totalEffectSpawns; i++) {
                // With a 120-tick window each attempt starts between initialDelayTicks and
                // initialDelayTicks + 59, and it then lasts 10 to 49 ticks.
                long individualDelay = initialDelayTicks + random.m_188503_((int) maxEffectOverallDurationTicks / 2);
                long randomDurationTicks = 10 + random.m_188503_(40);
                spawnEffectAtPlayer(level, player, individualDelay, random, power, randomDurationTicks);
            }
        }

        /**
         * Searches for one suitable block near the player and queues dust there. Attempts that
         * find nothing, or that land on a protected block, queue nothing, so the number of visible
         * effects can fall below the number of attempts.
         */
        private static void spawnEffectAtPlayer(ServerLevel level, ServerPlayer player, long delayTicks, RandomSource random, float power, long durationTicks) {
            int xOffset = random.m_188503_(PLAYER_EFFECT_RADIUS * 2 + 1) - PLAYER_EFFECT_RADIUS;
            int zOffset = random.m_188503_(PLAYER_EFFECT_RADIUS * 2 + 1) - PLAYER_EFFECT_RADIUS;
            // The search starts 3 to 6 blocks above the player's truncated y.
            int ySearchStart = (int) player.m_20186_() + 3 + random.m_188503_(4);

            BlockPos playerBlockPos = player.m_20183_();
            BlockPos checkPosBase = new BlockPos(playerBlockPos.m_123341_() + xOffset, ySearchStart, playerBlockPos.m_123343_() + zOffset);

            BlockPos effectPos = null;
            // Tries at most eight positions derived from checkPosBase via m_6625_(i) and keeps the
            // first that passes the block-state tests. Positions that fail m_46749_, or that lie
            // at or below one block under the player's y, are skipped.
            for (int i = 0; i < 8; i++) {
                BlockPos currentCheck = checkPosBase.m_6625_(i);
                if (!level.m_46749_(currentCheck) || currentCheck.m_123342_() <= player.m_20186_() - 1) continue;
                BlockState currentState = level.m_8055_(currentCheck);
                if (currentState.m_280296_() && !currentState.m_60795_()) {
                    BlockState aboveState = level.m_8055_(currentCheck.m_7494_());
                    if (aboveState.m_60795_() || level.m_8055_(currentCheck.m_7495_()).m_60795_()) {
                        effectPos = currentCheck;
                        break;
                    }
                }
            }

            // No result, or a result at or below level.m_141937_(), ends the attempt.
            if (effectPos == null || effectPos.m_123342_() <= level.m_141937_()) return;
            BlockState blockState = level.m_8055_(effectPos);
            if (blockState.m_60795_()) return;

            ResourceLocation registryName = ForgeRegistries.BLOCKS.getKey(blockState.m_60734_());
            // A block with no registry key gets an empty name, which matches none of the
            // substrings, so it is not treated as special.
            String name = (registryName != null) ? registryName.m_135815_() : "";
            boolean isSpecialBlock = name.contains("bedrock") || name.contains("end_portal") || name.contains("end_portal_frame") || name.contains("command_block") || name.contains("barrier");
            if (isSpecialBlock) return;

            // 1. 生成粉尘
            int particleCount = 8 + (int)(power / 10.0F * 1.5);
            // Dust count grows with power and is capped at 25. For example, power 40 gives 8 + 6 =
            // 14, and power 114 or more reaches the cap. These particles are spread over
            // durationTicks spawns by DelayedParticle.spawn.
            particleCount = Math.min(particleCount, 25);
            ExplosionOverhaul.addDelayedParticle(level, new BlockParticleOption(ParticleTypes.f_123814_, blockState),
                    effectPos.m_123341_() + 0.5, effectPos.m_123342_() + 0.2, effectPos.m_123343_() + 0.5,
                    particleCount, 0.3, 0.3, 0.3, 0.02, delayTicks, durationTicks);

            // 2. 生成粉尘音效
            if (random.m_188500_() < 0.3 + (power * 0.02)) {
                // Reached with probability 0.3 + 0.02·power, which becomes certain from power 35.
                // The sound is sent only to this player, with its delay shifted 0 to 9 ticks past
                // the dust.
                ExplosionOverhaul.addDelayedSound(player, ModSounds.DUST_SOUND.get(), SoundSource.BLOCKS,
                        effectPos.m_123341_() + 0.5F, effectPos.m_123342_() + 0.5F, effectPos.m_123343_() + 0.5F,
                        0.6F + random.m_188501_() * 0.4F,
                        0.85F + random.m_188501_() * 0.3F,
                        player.m_217043_().m_188505_(),
                        delayTicks + random.m_188503_(10));
            }

            // 3. 生成偶发的落石音效
            if (random.m_188500_() < 0.03 + (power * 0.005) && power > 10.0f) {
                // Only for power above 10, with probability 0.03 + 0.005·power. For example, power
                // 20 gives 13%, and the delay is shifted 0 to 19 ticks past the dust.
                ExplosionOverhaul.addDelayedSound(player, ModSounds.FALLING_STONES_SOUND.get(), SoundSource.BLOCKS,
                        effectPos.m_123341_() + 0.5F, effectPos.m_123342_() + 0.5F, effectPos.m_123343_() + 0.5F,
                        0.8F + random.m_188501_() * 0.2F, 0.9F + random.m_188501_() * 0.2F,
                        player.m_217043_().m_188505_(), delayTicks + random.m_188503_(20));
            }
        }

    }

    /**
     * Client-only handlers, registered solely inside the client branch of the constructor.
     */
    public static class ClientSetup {
        /**
         * Set after the first pre-warm and cleared on logout, so each new session pre-warms
         * exactly once.
         */
        private static boolean hasPreWarmed = false;

        @SubscribeEvent
        public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(ModParticles.CUSTOM_GLOW.get(), CustomGlowParticleProvider::new);
            event.registerSpriteSet(ModParticles.PLASMA.get(), PlasmaParticle.Provider::new);
            event.registerSpriteSet(ModParticles.CUSTOM_SMOKE.get(), SmokeParticle.Provider::new);
            event.registerSpriteSet(ModParticles.LINE_SPARK.get(), LineSparkParticleProvider::new);
            LOGGER.info("Registered custom particle providers.");
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                ClientEffects.onClientTick(); // 客户端粒子 Tick 更新

                // Pre-warming waits until both f_91073_ and f_91074_ are non-null, since it needs
                // the level and the player's x and z.
                if (!hasPreWarmed && Minecraft.m_91087_().f_91073_ != null && Minecraft.m_91087_().f_91074_ != null) {
                    LOGGER.info("Pre-warming explosion particle render pipeline...");

                    ClientLevel level = Minecraft.m_91087_().f_91073_;
                    double x = Minecraft.m_91087_().f_91074_.m_20185_();
                    // A fixed y of -200 at the player's x and z positions these particles far
                    // beneath the player.
                    double y = -200.0;
                    double z = Minecraft.m_91087_().f_91074_.m_20189_();

                    // One plasma particle and three glow variants, indices 0, 1 and 2, are each
                    // spawned once so that their rendering runs before a real explosion needs
                    // them.
                    level.m_7106_(new PlasmaParticleOptions(1.0f), x, y, z, 0.0, 0.0, 0.0);
                    LOGGER.info("Pre-warming 'glow' animation...");
                    level.m_7106_(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 0), x, y, z, 0.0, 0.0, 0.0);
                    LOGGER.info("Pre-warming 'glow_2' animation...");
                    level.m_7106_(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 1), x, y, z, 0.0, 0.0, 0.0);
                    LOGGER.info("Pre-warming 'sglow' animation...");
                    level.m_7106_(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 2), x, y, z, 0.0, 0.0, 0.0);

                    hasPreWarmed = true;
                    LOGGER.info("Explosion particle pipeline pre-warmed successfully.");
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            LOGGER.info("Player logged out, resetting particle pre-warmer.");
            // Clearing the flag makes the next world joined run the pre-warm again.
            hasPreWarmed = false;
        }

        /**
         * Reload listener that loads every PNG under this mod's textures folder through the
         * TextureManager once the resource barrier is passed.
         */
        public static class TexturePreloader implements PreparableReloadListener {
            @Override
            public CompletableFuture<Void> m_5540_(PreparationBarrier pPreparationBarrier, ResourceManager pResourceManager,
                                                   ProfilerFiller pPreparationsProfiler, ProfilerFiller pReloadProfiler,
                                                   Executor pBackgroundExecutor, Executor pGameExecutor) {
                // Runs on the background executor. It keeps only resources whose namespace equals
                // MODID and whose path ends in .png, and collects their locations into a list.
                CompletableFuture<List<ResourceLocation>> prepareFuture = CompletableFuture.supplyAsync(() -> {
                    LOGGER.info("Scanning for all mod textures to preload...");
                    return pResourceManager.m_214159_("textures", path ->
                                    path.m_135827_().equals(MODID) && path.m_135815_().endsWith(".png")
                            ).keySet().stream()
                            .toList();
                }, pBackgroundExecutor);

                // The list is passed through the preparation barrier, and the loading that follows
                // runs on the game executor, because the TextureManager is used from the main
                // client thread.
                return prepareFuture.thenCompose(locationsToLoad ->
                        pPreparationBarrier.m_6769_(locationsToLoad).thenRunAsync(() -> {
                            // An empty scan logs a warning and finishes the future without
                            // touching the TextureManager.
                            if (locationsToLoad.isEmpty()) {
                                LOGGER.warn("Did not find any textures to preload for mod '{}'.", MODID);
                                return;
                            }
                            LOGGER.info("Preloading {} textures from '{}' to GPU...", locationsToLoad.size(), MODID);

                            TextureManager textureManager = Minecraft.m_91087_().m_91097_();
                            for (ResourceLocation location : locationsToLoad) {
                                // Each location is handed to m_118506_ in turn.
                                textureManager.m_118506_(location);
                            }

                            LOGGER.info("Finished preloading all textures for the mod.");
                        }, pGameExecutor)
                );
            }
        }
    }
}
