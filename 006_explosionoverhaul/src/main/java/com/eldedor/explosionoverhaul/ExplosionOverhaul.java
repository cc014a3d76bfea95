/*
 * Sets up the mod, registers its configs and registries, and hooks its handlers onto the Forge and
 * mod event buses. It also runs a small server-side scheduler. Delayed sounds and particle bursts
 * go into two shared lists, and the end-phase server tick counts them down and fires them. Cave
 * dust effects pick exposed blocks near a player and feed both lists through addDelayedParticle
 * and addDelayedSound. The nested client class registers particle providers and renderers, warms
 * up particle rendering once per world join, and can preload every mod texture during a resource
 * reload.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.logging.LogUtils;
import com.eldedor.explosionoverhaul.client.ClientEffects;
import com.eldedor.explosionoverhaul.client.CustomGlowParticleProvider;
import com.eldedor.explosionoverhaul.client.ExplosionWindController;
import com.eldedor.explosionoverhaul.client.FirstTimeSetupHandler;
import com.eldedor.explosionoverhaul.client.IntroMusicTickHandler;
import com.eldedor.explosionoverhaul.client.LineSparkParticleProvider;
import com.eldedor.explosionoverhaul.client.ModConfigScreen;
import com.eldedor.explosionoverhaul.client.PlasmaParticle;
import com.eldedor.explosionoverhaul.client.SmokeParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

@Mod("explosionoverhaul")
public class ExplosionOverhaul {
    /**
     * Takes each level tick and does no work in it; the per-tick work runs in the ServerTickEvent
     * overload further down.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.LevelTickEvent event) {
    }

    public static final String MODID = "explosionoverhaul";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Entries are full "namespace:path" registry ids, matched exactly against the block's registry
     * key string. Set.of makes the set immutable and throws at class initialisation if an id is
     * listed twice.
     */
    private static final Set<String> EXPLOSION_BLACKLIST =
            Set.of(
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
                    "mofus_better_end_:star_portal" );

    /**
     * Looks up the block's registry key and tests its string form against the blacklist. A block
     * with no registry key counts as not blacklisted.
     */
    public static boolean isBlockBlacklisted( Block block) {
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
        if (blockId != null) {
            String blockName = blockId.toString();
            return EXPLOSION_BLACKLIST.contains(blockName);
        }
        return false;
    }

    public static boolean isBlockStateBlacklisted( BlockState state) {
        // Same lookup as isBlockBlacklisted, using the block that this state belongs to, so every
        // state of a listed block is blacklisted.
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (blockId != null) {
            String blockName = blockId.toString();
            return EXPLOSION_BLACKLIST.contains(blockName);
        }
        return false;
    }

    /**
     * A sound packet held back for one player, with its position, volume, pitch and seed fixed
     * when it was queued. The server tick handler decrements ticksRemaining and calls play once it
     * reaches zero or below.
     */
    public static class DelayedSound {
        public ServerPlayer player;
        public SoundEvent sound;
        public SoundSource source;
        public float x, y, z;
        public float volume, pitch;
        public long seed;
        public long ticksRemaining;

        public DelayedSound(ServerPlayer player, SoundEvent sound, SoundSource source, float x, float y, float z, float volume, float pitch, long seed, long ticksRemaining) {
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

        public void play() {
            // The player may have disconnected while the sound waited, so the connection is
            // checked again here. If it is gone, the entry is dropped without sending anything.
            if (player.f_8906_ == null) return;
            // The sound has to resolve to a registry holder. If it doesn't, orElseThrow throws
            // from inside the tick handler's removeIf.
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    ForgeRegistries.SOUND_EVENTS.getHolder(sound).orElseThrow(), source, x, y, z, volume, pitch, seed
            ));
        }

    }

    /**
     * A block-particle burst that waits ticksRemaining ticks and is then spread over durationTicks
     * ticks. The tick handler sets ticksRemaining to 1 after each spawn and lowers durationTicks,
     * so the entry spawns once per tick until durationTicks reaches 1.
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

        public DelayedParticle(ServerLevel level, BlockParticleOption particleOption, double x, double y, double z, int count, double dx, double dy, double dz, double speed, long ticksRemaining, long durationTicks) {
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
            // Uses the current durationTicks, which shrinks on each spawn, so the per-tick share
            // grows. With count 20 and duration 4, the spawns are 20/4=5, 20/3=6, 20/2=10 and then
            // 20/1=20. Both Math.max calls keep the divisor and the result at least 1.
            int particlesPerSpawn = Math.max(1, count / (int) Math.max(1, durationTicks));
            level.m_8767_(particleOption, x, y, z, particlesPerSpawn, dx, dy, dz, speed);
        }
    }

    /**
     * Both lists are synchronized, so adds from any thread are serialized with the removeIf sweeps
     * in onServerTick. Collections.synchronizedList runs removeIf under the list's lock.
     */
    private static final List<DelayedSound> delayedSounds = Collections.synchronizedList(new ArrayList<>());
    private static final List<DelayedParticle> delayedParticles = Collections.synchronizedList(new ArrayList<>());

    public ExplosionOverhaul() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        GeckoLib.initialize();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);

        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(((client, parent) -> ModConfigScreen.create(parent))));

        ModSounds.register(modEventBus);
        ModParticles.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        MinecraftForge.EVENT_BUS.register(this.getClass());
        MinecraftForge.EVENT_BUS.register(new ServerExplosionHandler());
        MinecraftForge.EVENT_BUS.register(BlockIndexManager.class);


        modEventBus.addListener(this::commonSetup);

        // The double supplier keeps the client-only handler classes from loading on a dedicated
        // server. They are only referenced when the dist is CLIENT.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            modEventBus.addListener(ClientSetup::registerParticleFactories);
            modEventBus.addListener(ClientSetup::registerBlockEntityRenderers);
            MinecraftForge.EVENT_BUS.register(ClientSetup.class);
            MinecraftForge.EVENT_BUS.register(new ClientSoundHandler());
            MinecraftForge.EVENT_BUS.register(ScanProgressHUD.class);
            MinecraftForge.EVENT_BUS.register(ScanPromptHUD.class);
            MinecraftForge.EVENT_BUS.register(ScanInfoHUD.class);
            MinecraftForge.EVENT_BUS.register(ScanLoadPromptHUD.class);
            MinecraftForge.EVENT_BUS.register(ScanLoadInfoHUD.class);
            MinecraftForge.EVENT_BUS.register(new ScanKeyHandler());
            MinecraftForge.EVENT_BUS.register(FirstTimeSetupHandler.class);
            MinecraftForge.EVENT_BUS.register(IntroMusicTickHandler.class);
        });
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs packet registration on the main thread after the parallel setup phase,
        // not on the setup worker thread.
        event.enqueueWork(PacketHandler::register);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // All work runs in the END phase, after the server has finished its own tick work for that
        // tick.
        if (event.phase == TickEvent.Phase.END) {
            RedstoneLampEffects.onServerTick();
            if (event.getServer() != null) {
                for (ServerLevel level : event.getServer().m_129785_()) {
                    DripstoneEffects.onServerTick(level);
                }
            }
            GlassBreakingEffects.onServerTick();
            // Ambient explosions are driven only from the server's overworld. The dripstone
            // effects above run for every loaded level.
            AmbientExplosionManager.onServerTick(event.getServer().m_129783_());
            if (ServerLifecycleHooks.getCurrentServer() != null) {
                AsyncCraterManager.onServerTick(ServerLifecycleHooks.getCurrentServer());
            }

            // Each entry loses one tick per server tick, so a sound queued with delay 3 plays on
            // the third tick after it was queued. Entries that play are removed by removeIf in the
            // same pass.
            delayedSounds.removeIf(delayedSound -> {
                delayedSound.ticksRemaining--;
                if (delayedSound.ticksRemaining <= 0) {
                    delayedSound.play();
                    return true;
                }
                return false;
            });

            // An entry whose countdown ends spawns once. If more duration is left, it stays in the
            // list with ticksRemaining 1, so it spawns again on the next tick. For example, delay
            // 2 and duration 3 give spawns on ticks 2, 3 and 4 after queuing, and the entry is
            // removed on tick 4.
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
    }

    @SubscribeEvent
    public static void onPlayerLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are forwarded, so the ambient explosion manager only ever sees
        // ServerPlayer instances.
        if (event.getEntity() instanceof ServerPlayer player) {
            AmbientExplosionManager.onPlayerLoggedIn(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AmbientExplosionManager.onPlayerLoggedOut(player);
        }
    }

    /**
     * Sends at once when delayTicks is zero or negative; otherwise queues. Nothing is queued for a
     * player without a connection, and play checks the connection again when the delay ends.
     */
    public static void addDelayedSound(ServerPlayer player, SoundEvent sound, SoundSource source, float x, float y, float z, float volume, float pitch, long seed, long delayTicks) {
        if (player.f_8906_ == null) return;
        if (delayTicks <= 0) {
            player.f_8906_.m_9829_(new ClientboundSoundPacket(
                    ForgeRegistries.SOUND_EVENTS.getHolder(sound).orElseThrow(), source, x, y, z, volume, pitch, seed
            ));
        } else {
            delayedSounds.add(new DelayedSound(player, sound, source, x, y, z, volume, pitch, seed, delayTicks));
        }
    }

    public static void addDelayedParticle(ServerLevel level, BlockParticleOption particleOption, double x, double y, double z, int count, double dx, double dy, double dz, double speed, long delayTicks, long durationTicks) {
        // Only a burst that is both undelayed and single-tick is sent straight away with its full
        // count. An undelayed burst with a longer duration is queued with ticksRemaining at or
        // below zero, so its first spawn comes on the next server tick.
        if (delayTicks <= 0 && durationTicks <= 1) {
            level.m_8767_(particleOption, x, y, z, count, dx, dy, dz, speed);
        } else {
            // Durations of zero or less are raised to 1 so that spawn's divisor and the tick
            // loop's countdown stay valid.
            delayedParticles.add(new DelayedParticle(level, particleOption, x, y, z, count, dx, dy, dz, speed, delayTicks, Math.max(1, durationTicks)));
        }
    }
    // ===== CAVE EFFECTS =====
    public static class CaveEffects {
        /**
         * Half-width, in blocks, of the square around the player where effect positions are
         * picked: offsets run from -10 to 10 on each horizontal axis.
         */
        private static final int PLAYER_EFFECT_RADIUS = 10; // Player local effects radius

        /**
         * Simula chute de blocos incrementais e poeira para criar o efeito de "destruição gradual".
         * Os efeitos são concentrados perto do jogador, dando a sensação de imersão.
         */
        public static void spawnFallingBlocksAndDust(ServerLevel level, Vec3 explosionPos, ServerPlayer player, float power, long initialDelayTicks) {
            RandomSource random = level.m_213780_();
            // The random bound is exclusive, so the multiplier is 2 to 6 and the window is 40 to
            // 120 ticks.
            long maxEffectOverallDurationTicks = (2 + random.m_188503_(5)) * 20; // 2 a 6 segundos

            // Grows by 3 for every 5 power: power 20 gives 15 + 12 = 27 spawns. From power 75
            // upward the count is held at the cap of 60.
            int totalEffectSpawns = 15 + (int)((power / 5.0f) * 3);
            totalEffectSpawns = Math.min(totalEffectSpawns, 60);

            for (int i = 0; i < totalEffectSpawns; i++) {
                // Each spawn starts at a random offset below half the window after
                // initialDelayTicks. With a 120-tick window that is 0 to 59 extra ticks, so the
                // dust comes in staggered over time, not all at once.
                long individualDelay = initialDelayTicks + random.m_188503_((int)maxEffectOverallDurationTicks / 2);
                // Each spawn lasts 10 to 49 ticks. addDelayedParticle spreads its particle count
                // across that span.
                long randomDurationTicks = 10 + random.m_188503_(40); // Duração individual curta para chuva rápida
                spawnEffectAtPlayer(level, player, individualDelay, random, power, randomDurationTicks);
            }
        }

        private static void spawnEffectAtPlayer(ServerLevel level, ServerPlayer player, long delayTicks, RandomSource random, float power, long durationTicks) {
            // Picks a random column within the player's effect radius and starts the search 3 to 6
            // blocks above the player's feet.
            int xOffset = random.m_188503_(PLAYER_EFFECT_RADIUS * 2 + 1) - PLAYER_EFFECT_RADIUS;
            int zOffset = random.m_188503_(PLAYER_EFFECT_RADIUS * 2 + 1) - PLAYER_EFFECT_RADIUS;
            int ySearchStart = (int) player.m_20186_() + 3 + random.m_188503_(4); // Começa um pouco acima do jogador

            BlockPos playerBlockPos = player.m_20183_();
            BlockPos checkPosBase = new BlockPos(playerBlockPos.m_123341_() + xOffset, ySearchStart, playerBlockPos.m_123343_() + zOffset);

            BlockPos effectPos = null;
            // Scans at most 8 blocks downward from the start. It takes the first loaded, solid,
            // non-air block above the player's feet level that has air directly above or directly
            // below it, so dust appears on an exposed ceiling or floor surface.
            for (int i = 0; i < 8; i++) {
                BlockPos currentCheck = checkPosBase.m_6625_(i);

                if (!level.m_46749_(currentCheck)) continue;

                // Rejects anything at or below one block under the player's height, which keeps
                // the dust from appearing beneath them.
                if (currentCheck.m_123342_() <= player.m_20186_() -1.0) continue; // Garante que não spawne muito abaixo do jogador.

                BlockState currentState = level.m_8055_(currentCheck);

                if (!currentState.m_280296_() || currentState.m_60795_()) continue;

                BlockState aboveState = level.m_8055_(currentCheck.m_7494_());
                if (aboveState.m_60795_() || level.m_8055_(currentCheck.m_7495_()).m_60795_()) {
                    effectPos = currentCheck;
                    break;
                }
            }

            // Gives up when no exposed block was found in the scan, or when the found block sits
            // at or below the level's minimum build height.
            if (effectPos == null || effectPos.m_123342_() <= level.m_141937_()) return;

            BlockState blockState = level.m_8055_(effectPos);
            if (blockState.m_60795_()) return;

            ResourceLocation registryName = ForgeRegistries.BLOCKS.getKey(blockState.m_60734_());
            String name = registryName != null ? registryName.m_135815_() : "";
            // These are substring tests on the registry path only, so any block whose path
            // contains one of these words is skipped, whatever its namespace.
            boolean isSpecialBlock = name.contains("bedrock") ||
                    name.contains("end_portal") ||
                    name.contains("end_portal_frame") ||
                    name.contains("command_block") ||
                    name.contains("barrier");

            if (isSpecialBlock) return;

            // Spawna partículas de poeira. Adicionando ao pool de efeitos para este player.
            int particleCount = 8 + (int)((power / 10.0f) * 1.5);
            particleCount = Math.min(particleCount, 25);
            addDelayedParticle(level,
                    new BlockParticleOption(ParticleTypes.f_123814_, blockState),
                    effectPos.m_123341_() + 0.5, effectPos.m_123342_() + 0.2, effectPos.m_123343_() + 0.5,
                    particleCount,
                    0.3, 0.3, 0.3, 0.02,
                    delayTicks, durationTicks);

            // Som de poeira (somente para o player, como um ambient)
            if (random.m_188500_() < (0.3 + power * 0.02)) {
                addDelayedSound(
                        player,
                        ModSounds.DUST_SOUND.get(),
                        SoundSource.BLOCKS,
                        effectPos.m_123341_() + 0.5f,
                        effectPos.m_123342_() + 0.5f,
                        effectPos.m_123343_() + 0.5f,
                        0.6f + random.m_188501_() * 0.4f,
                        0.85f + random.m_188501_() * 0.3f,
                        player.m_217043_().m_188505_(),
                        delayTicks + random.m_188503_(10)
                );
            }

            // Som de Falling Stones (menos frequente)
            if (random.m_188500_() < (0.03 + power * 0.005) && power > 10.0f) {
                addDelayedSound(
                        player,
                        ModSounds.FALLING_STONES_SOUND.get(),
                        SoundSource.BLOCKS,
                        effectPos.m_123341_() + 0.5f,
                        effectPos.m_123342_() + 0.5f,
                        effectPos.m_123343_() + 0.5f,
                        0.8f + random.m_188501_() * 0.2f,
                        0.9f + random.m_188501_() * 0.2f,
                        player.m_217043_().m_188505_(),
                        delayTicks + random.m_188503_(20)
                );
            }
        }
    }

    /**
     * Client-side wiring for particle providers, block entity renderers, per-tick effects and the
     * flash overlay. hasPreWarmed is the only state it keeps, and it lasts until logout.
     */
    public static class ClientSetup {
        /**
         * Set once the warm-up particles have been spawned in the current world, and cleared on
         * logout so the next join warms up again.
         */
        private static boolean hasPreWarmed = false;

        @SubscribeEvent
        public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
            // Each custom particle type is tied to the provider that builds it from its sprite
            // set. Types registered in ModParticles without an entry here have no client provider.
            event.registerSpriteSet(ModParticles.CUSTOM_GLOW.get(), CustomGlowParticleProvider::new);
            event.registerSpriteSet(ModParticles.PLASMA.get(), PlasmaParticle.Provider::new);
            event.registerSpriteSet(ModParticles.CUSTOM_SMOKE.get(), SmokeParticle.Provider::new);
            event.registerSpriteSet(ModParticles.LINE_SPARK.get(), LineSparkParticleProvider::new);
            LOGGER.info("Registered custom particle providers.");
        }

        @SubscribeEvent
        public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(ModBlockEntities.ELDEDOR_THE_LIGHT.get(), EldedorTheLightRenderer::new);
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                ClientEffects.onClientTick();

                // Waits until both the client level and the local player exist, because the
                // particles need a level to spawn in and the player's x and z to place them.
                if (!hasPreWarmed && Minecraft.m_91087_().f_91073_ != null && Minecraft.m_91087_().f_91074_ != null) {
                    LOGGER.info("Pre-warming explosion particle render pipeline...");

                    ClientLevel level = Minecraft.m_91087_().f_91073_;
                    double x = Minecraft.m_91087_().f_91074_.m_20185_();
                    // y is also passed into the glow options as a float, so those particles carry
                    // the same below-world height.
                    double y = -200.0; // Spawn far below the world to be invisible
                    double z = Minecraft.m_91087_().f_91074_.m_20189_();
                    // Pre-warm 'plasma' texture
                    level.m_7106_(new PlasmaParticleOptions(1.0f), x, y, z, 0.0, 0.0, 0.0);
                    LOGGER.info("Pre-warming 'glow' animation...");
                    // These three calls differ only in the fourth constructor argument, 0, 1 or 2,
                    // which the log lines pair with the glow, glow_2 and sglow animations.
                    level.m_7106_(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 0, (float) y, 4.0f, 0.0f), x, y, z, 0.0, 0.0, 0.0);
                    LOGGER.info("Pre-warming 'glow_2' animation...");
                    level.m_7106_(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 1, (float) y, 4.0f, 0.0f), x, y, z, 0.0, 0.0, 0.0);
                    LOGGER.info("Pre-warming 'sglow' animation...");
                    level.m_7106_(new CustomGlowParticleOptions(0, 1.0f, 0.01f, 2, (float) y, 4.0f, 0.0f), x, y, z, 0.0, 0.0, 0.0);

                    hasPreWarmed = true;
                    LOGGER.info("Explosion particle pipeline pre-warmed successfully.");
                }
            }
        }


        @SubscribeEvent
        public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            LOGGER.info("Player logged out, resetting particle pre-warmer.");
            // Resetting here means the first tick of the next world repeats the warm-up. The wind
            // controller is cleared at the same time so no state carries over between worlds.
            hasPreWarmed = false;
            ExplosionWindController.reset();
        }

        @SubscribeEvent
        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
            // Compares only the overlay id's path, so the flash is drawn once per frame, right
            // after whichever overlay has the path "crosshair".
            if (event.getOverlay().id().m_135815_().equals("crosshair")) {
                ClientEffects.renderFlash(event);
            }
        }

        /**
         * A reload listener that finds every PNG under "textures" in this mod's namespace and
         * hands each one to the client texture manager once the reload reaches its apply stage.
         */
        public static class TexturePreloader implements PreparableReloadListener {
            @Override
            public CompletableFuture<Void> m_5540_(PreparationBarrier preparationBarrier, ResourceManager resourceManager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {

                // Listing resources is done on the background executor, so the scan of the
                // resource manager stays off the game thread.
                CompletableFuture<List<ResourceLocation>> prepareFuture = CompletableFuture.supplyAsync(() -> {
                    LOGGER.info("Scanning for all mod textures to preload...");
                    return resourceManager.m_214159_("textures", path ->
                            path.m_135827_().equals(MODID) && path.m_135815_().endsWith(".png")
                    ).keySet().stream().toList();
                }, backgroundExecutor);

                return prepareFuture.thenCompose(locationsToLoad ->
                        preparationBarrier.m_6769_(locationsToLoad).thenRunAsync(() -> {
                            // An empty list only logs a warning. The reload still finishes
                            // normally because the returned future completes either way.
                            if (locationsToLoad.isEmpty()) {
                                LOGGER.warn("Did not find any textures to preload for mod '{}'.", MODID);
                                return;
                            }

                            LOGGER.info("Preloading {} textures from '{}' to GPU...", locationsToLoad.size(), MODID);
                            TextureManager textureManager = Minecraft.m_91087_().m_91097_();

                            for (ResourceLocation location : locationsToLoad) {
                                textureManager.m_118506_(location);
                            }

                            LOGGER.info("Finished preloading all textures for the mod.");
                        }, gameExecutor)
                );
            }
        }
    }
}
