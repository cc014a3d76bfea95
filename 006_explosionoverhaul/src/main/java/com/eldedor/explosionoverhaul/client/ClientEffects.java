/*
 * Drives the client-side explosion effects: delayed tracked sounds, a full-screen flash, camera
 * shake with player push, cave dust and spark particles, plus lists of shockwave, dust, mist and
 * physics effects. The static `trigger`/`add` methods only queue work into shared static lists or
 * set the shared shake fields. `onClientTick` must run once per client tick to advance every queue
 * and drop finished entries. `renderFlash` reads the flash list during GUI overlay rendering.
 * Flash timing uses wall-clock milliseconds, while sounds, shakes and the other effects count
 * client ticks.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ModParticles;
import com.eldedor.explosionoverhaul.PlayTrackedSoundPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientEffects {
    /**
     * Shake state written by `triggerLocalCameraShake` and consumed by `handleCameraShakeTick`;
     * the duration counts down by one per tick while above zero.
     */
    private static float currentShakeIntensity = 0.0f;
    private static int shakeDurationTicks = 0;
    private static float currentPushIntensity = 0.0f;

    /**
     * The camera offsets applied on the previous tick, kept so the next tick can undo them before
     * adding new ones; this stops the shake from drifting the player's real view.
     */
    private static float lastYawOffset = 0.0f;
    private static float lastPitchOffset = 0.0f;


    /**
     * One generator shared by the shake jitter, cave dust placement and spark directions.
     */
    private static final Random random = new Random();

    /**
     * Each list is filled by a trigger method and emptied in `onClientTick` once its entries
     * report finished; nothing else removes entries.
     */
    private static final List<PhysicsBasedExplosionEffect> activeExplosions = new ArrayList<>();
    private static final List<TrackedSound> activeTrackedSounds = new ArrayList<>();
    private static final List<ShockwaveEffect> activeShockwaves = new ArrayList<>();
    private static final List<GroundDustEffect> activeDustClouds = new ArrayList<>();
    private static final List<GroundMistEffect> activeMistClouds = new ArrayList<>();
    private static final List<FlashEffect> activeFlashEffects = new ArrayList<>();
    private static final List<PendingShake> pendingShakes = new ArrayList<>();

    /**
     * A shake waiting to fire; only `delayTicks` changes, decremented once per tick by
     * `handlePendingShakesTick`.
     */
    private static class PendingShake {
        int delayTicks;
        final float intensity;
        final int durationTicks;
        final float pushIntensity;

        PendingShake(int delayTicks, float intensity, int durationTicks, float pushIntensity) {
            this.delayTicks = delayTicks;
            this.intensity = intensity;
            this.durationTicks = durationTicks;
            this.pushIntensity = pushIntensity;
        }
    }

    /**
     * A sound that waits `delayTicks` ticks, then plays from a point derived from the player and
     * explosion positions, and is re-placed as the player moves until the instance reports it is
     * done.
     */
    private static class TrackedSound {
        final Vec3 explosionPos;
        final SoundEvent sound;
        final float volume;
        final float pitch;
        long delayTicks;
        PositionalSoundInstance soundInstance;
        boolean started = false;
        /**
         * Starts at 0, so the first tick after playback begins takes it to -1 and re-places the
         * sound at once; after that it re-places every 10 ticks.
         */
        private int updateCooldown = 0;
        private final boolean isPlayerInHouse;

        TrackedSound(Vec3 explosionPos, SoundEvent sound, float volume, float pitch, long delayTicks, boolean isPlayerInHouse) {
            this.explosionPos = explosionPos;
            this.sound = sound;
            this.volume = volume;
            this.pitch = pitch;
            this.delayTicks = delayTicks;
            this.isPlayerInHouse = isPlayerInHouse;
        }

        public void tick(Player player, SoundManager soundManager, RandomSource random) {
            // 如果音效实例存在且自己就完成了，直接返回，防止重复播放
            if (soundInstance != null && soundInstance.m_7801_()) {
                return;
            }

            if (!started) {
                // 音效尚未开始，处理延迟
                delayTicks--;
                if (delayTicks <= 0) {
                    // The position is computed fresh at start time rather than when the packet
                    // arrived, so it reflects where the player stands when the sound begins.
                    Vec3 soundPos = calculateSoundPosition(player, explosionPos, isPlayerInHouse);
                    soundInstance = new PositionalSoundInstance(sound, SoundSource.BLOCKS, volume, pitch, random, soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_);
                    soundManager.m_120367_(soundInstance); // 播放新音效
                    started = true;
                }
            } else {
                // 音效已开始，由于玩家是移动的，需要周期性地更新音效位置
                updateCooldown--;
                if (updateCooldown <= 0) {
                    updateCooldown = 10; // 冷却10 gt(0.5s)更新一次位置
                    Vec3 newSoundPos = calculateSoundPosition(player, explosionPos, isPlayerInHouse);
                    soundInstance.updatePosition(newSoundPos); // 更新位置
                }
            }
        }

        /**
         * False while the sound is still waiting, so a queued sound is never dropped before it
         * plays.
         */
        public boolean isFinished() {
            return soundInstance != null && soundInstance.m_7801_();
        }
    }

    public static void addTrackedSound(PlayTrackedSoundPacket msg) {
        // A sound id with no registry entry is silently ignored and nothing is queued.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(msg.getSoundId());
        if (sound != null) {
            activeTrackedSounds.add(new TrackedSound(
                    msg.getExplosionPos(),
                    sound,
                    msg.getVolume(),
                    msg.getPitch(),
                    msg.getDelayTicks(),
                    msg.isPlayerInHouse()
            ));
        }
    }

    /**
     * Picks where the sound should appear to come from. Indoors, the ray runs from the explosion
     * to the player, so the hit is the first block on the explosion side. Otherwise it runs from
     * the player outward, so the hit is the nearest blocking surface near the player. The sound is
     * placed at that surface.
     */
    private static Vec3 calculateSoundPosition(Player player, Vec3 explosionPos, boolean isPlayerInHouse) {
        final float FIXED_DISTANCE = 45.0f;

        Vec3 playerPos = player.m_146892_();
        Vec3 startPos = isPlayerInHouse ? explosionPos : playerPos;
        Vec3 endPos = isPlayerInHouse ? playerPos : explosionPos;

        ClipContext context = new ClipContext(startPos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult hitResult = player.m_9236_().m_45547_(context);

        // 如果射线在指定距离内没有击中任何方块（完全暴露）
        if (hitResult.m_6662_() == HitResult.Type.MISS) {
            // 计算从玩家到爆炸点的方向，并生成FIXED_DISTANCE米的位置
            Vec3 direction = explosionPos.m_82546_(playerPos).m_82541_();
            // 如果玩家就在爆炸中心，防止方向为0
            if (direction.m_82556_() < 0.001) {
                direction = player.m_20154_();
            }
            return playerPos.m_82549_(direction.m_82490_(FIXED_DISTANCE));
        } else {
            Vec3 hitPos = hitResult.m_82450_();
            Vec3 rayDir = endPos.m_82546_(startPos).m_82541_();
            // Steps 0.1 blocks back along the ray from the hit point, keeping the sound on the
            // start side of the blocking surface rather than inside the block.
            return hitPos.m_82546_(rayDir.m_82490_(0.1));
        }
    }

    /**
     * A flash whose strength fades with time, distance, view angle and line of sight; its lifetime
     * is measured in real milliseconds converted at 50 ms per tick.
     */
    private static class FlashEffect {
        final Vec3 explosionPos;
        final float power;
        final long startTime;
        final float maxDurationTicks;
        final float maxOpacity;
        final float maxDistance;

        FlashEffect(Vec3 explosionPos, float power) {
            this.explosionPos = explosionPos;
            this.power = power;
            this.startTime = System.currentTimeMillis();
            // Seconds times 20 gives ticks; for example, power 8 falls in the 2.5 s band, giving
            // 50 ticks.
            this.maxDurationTicks = calculateDuration(power) * 20;
            this.maxOpacity = calculateMaxOpacity(power);
            this.maxDistance = calculateMaxDistance(power);
        }

        private float calculateDuration(float power) {
            if (power <= 1.0f) {
                return 0.5f;
            } else if (power <= 5.0f) {
                return 1.0f;
            } else if (power <= 10.0f) {
                return 2.5f;
            } else if (power <= 25.0f) {
                return 3.5f;
            } else {
                return 5.5f;
            }
        }

        /**
         * A piecewise-linear reach that joins continuously at each breakpoint. Power 3 gives 30 +
         * 2 × 70 / 4 = 65 blocks, power 17.5 gives 300, and power 50 gives 700 + 10 × 50 = 1200.
         */
        private float calculateMaxDistance(float power) {
            if (power <= 1.0f) {
                return 30.0f;
            } else if (power <= 5.0f) {
                return 30.0f + (power - 1.0f) * (100.0f - 30.0f) / (5.0f - 1.0f);
            } else if (power <= 10.0f) {
                return 100.0f + (power - 5.0f) * (200.0f - 100.0f) / (10.0f - 5.0f);
            } else if (power <= 25.0f) {
                return 200.0f + (power - 10.0f) * (400.0f - 200.0f) / (25.0f - 10.0f);
            } else if (power <= 40.0f) {
                return 400.0f + (power - 25.0f) * (700.0f - 400.0f) / (40.0f - 25.0f);
            } else {
                return 700.0f + (power - 40.0f) * 50.0f;
            }
        }

        private float calculateMaxOpacity(float power) {
            float baseOpacity;
            if (power <= 1.0f) {
                baseOpacity = 0.5f;
            } else if (power <= 5.0f) {
                baseOpacity = 0.7f;
            } else if (power <= 10.0f) {
                baseOpacity = 0.9f;
            } else {
                baseOpacity = 1.0f;
            }
            // The power band sets a base that the client config value scales, so a config of 0.5
            // caps even the strongest flash at 0.5.
            return baseOpacity * ((Double) Config.CLIENT.flashMaxOpacity.get()).floatValue();
        }

        public float getCurrentOpacity(Player player) {
            long elapsed = System.currentTimeMillis() - startTime;
            float elapsedTicks = elapsed / 50.0f;

            if (elapsedTicks > maxDurationTicks) {
                return 0.0f;
            }

            float progress = elapsedTicks / maxDurationTicks;
            // Quadratic fade that stays bright early and drops off late. With 50 max ticks, at
            // tick 25 progress is 0.5 and the opacity is 0.75 × maxOpacity.
            float fadeOpacity = maxOpacity * (1.0f - progress * progress);

            double distance = player.m_146892_().m_82554_(explosionPos);
            // Linear falloff reaching zero at `maxDistance`; 65 blocks away with a reach of 100
            // gives 0.35.
            float distanceFactor = Math.max(0.0f, 1.0f - (float) distance / maxDistance);

            Vec3 viewVec = player.m_20154_();
            Vec3 dirToExplosion = explosionPos.m_82546_(player.m_146892_()).m_82541_();
            float dot = (float) viewVec.m_82526_(dirToExplosion);
            // The dot product of the look direction with the direction to the flash. Facing it
            // directly gives 1, side-on gives 0, and facing away is clamped to 0.
            float angleFactor = Math.max(0.0f, dot);

            // An occluded flash contributes nothing, whatever the other factors are.
            if (!isVisible(player, explosionPos)) {
                return 0.0f;
            }

            return fadeOpacity * distanceFactor * angleFactor;
        }

        private boolean isVisible(Player player, Vec3 explosionPos) {
            Vec3 start = player.m_146892_();
            Vec3 end = explosionPos;
            ClipContext context = new ClipContext(start, end, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player);
            BlockHitResult hit = player.m_9236_().m_45547_(context);

            if (hit.m_6662_() == HitResult.Type.MISS) {
                return true;
            }

            // Large blasts get extra chances: rays raised by 5, 10, … blocks at both ends, one per
            // full 10 power. Power 25 tries +5 and +10, so a flash behind a low wall can still be
            // seen.
            if (power > 10.0f) {
                int numChecks = Math.max(1, (int)(power / 10.0f));
                for (int i = 1; i <= numChecks; i++) {
                    Vec3 elevatedStart = start.m_82520_(0, 5 * i, 0);
                    Vec3 elevatedEnd = end.m_82520_(0, 5 * i, 0);
                    ClipContext elevatedContext = new ClipContext(elevatedStart, elevatedEnd, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player);
                    BlockHitResult elevatedHit = player.m_9236_().m_45547_(elevatedContext);
                    if (elevatedHit.m_6662_() == HitResult.Type.MISS) {
                        return true;
                    }
                }
            }

            return false;
        }

        public boolean isFinished() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Uses the same millisecond-to-tick conversion as `getCurrentOpacity`, so a finished
            // flash would also read zero opacity.
            return elapsed / 50.0f > maxDurationTicks;
        }
    }

    private static void handleTrackedSoundsTick() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player or sound manager the queue is frozen, not cleared, and delays resume
        // counting once both exist.
        if (mc.f_91074_ == null || mc.m_91106_() == null) return;

        Iterator<TrackedSound> iterator = activeTrackedSounds.iterator();
        while (iterator.hasNext()) {
            TrackedSound tracked = iterator.next();
            if (tracked.isFinished()) {
                iterator.remove();
                continue;
            }
            tracked.tick(mc.f_91074_, mc.m_91106_(), mc.f_91074_.m_217043_());
        }
    }

    /**
     * Config scales intensity by amplifier × 10 and push by amplifier × 5, with push zero when
     * player shake is off. A new shake replaces the current one only if it is stronger, nothing is
     * running, or it lasts longer; otherwise it is dropped entirely. For example, a running shake
     * of 5 for 10 ticks is replaced by 3 for 20 ticks, lowering the intensity.
     */
    public static void triggerLocalCameraShake(float intensity, int durationTicks, float pushIntensity) {
        if (!(Boolean) Config.CLIENT.enableCameraShake.get()) return;
        float amplifiedIntensity = intensity * (((Double) Config.CLIENT.cameraShakeAmplifier.get()).floatValue() * 10.0f);
        float amplifiedPush = 0f;
        if ((Boolean) Config.COMMON.enablePlayerShake.get()) {
            amplifiedPush = pushIntensity * (((Double) Config.COMMON.playerShakeAmplifier.get()).floatValue() * 5.0f);
        }
        if (amplifiedIntensity > currentShakeIntensity || shakeDurationTicks == 0 || durationTicks > shakeDurationTicks) {
            currentShakeIntensity = amplifiedIntensity;
            shakeDurationTicks = durationTicks;
            currentPushIntensity = amplifiedPush;
        }
    }

    /**
     * Zero or negative delays fire immediately. Queued shakes still pass through
     * `triggerLocalCameraShake`, so the config is checked again when they fire.
     */
    public static void triggerDelayedCameraShake(float intensity, int durationTicks, float pushIntensity, int delayTicks) {
        if (!(Boolean) Config.CLIENT.enableCameraShake.get()) return;
        if (delayTicks <= 0) {
            triggerLocalCameraShake(intensity, durationTicks, pushIntensity);
            return;
        }
        pendingShakes.add(new PendingShake(delayTicks, intensity, durationTicks, pushIntensity));
    }

    public static void triggerRealisticExplosion(Vec3 position, float power) {
        activeExplosions.add(new PhysicsBasedExplosionEffect(position, power));
    }

    public static void addFlashEffect(Vec3 explosionPos, float power) {
        activeFlashEffects.add(new FlashEffect(explosionPos, power));
    }

    /**
     * Order matters. The shake is applied before pending shakes fire, so a shake released this
     * tick first moves the camera on the next tick. Each effect ticks before its finished check,
     * so it gets its final tick before removal. Flashes are only pruned, since their state is
     * time-based.
     */
    public static void onClientTick() {
        ExplosionWindController.tick();
        handleCameraShakeTick();
        handlePendingShakesTick();
        handleTrackedSoundsTick();
        activeExplosions.removeIf(effect -> {
            effect.tick();
            return effect.isFinished();
        });
        activeShockwaves.removeIf(effect -> {
            effect.tick();
            return effect.isFinished();
        });
        activeDustClouds.removeIf(effect -> {
            effect.tick();
            return effect.isFinished();
        });
        activeMistClouds.removeIf(effect -> {
            effect.tick();
            return effect.isFinished();
        });
        activeFlashEffects.removeIf(effect -> effect.isFinished());
    }

    public static void renderFlash(RenderGuiOverlayEvent.Post event) {
        if (!(Boolean) Config.CLIENT.enableFlashEffect.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || activeFlashEffects.isEmpty()) return;

        // The strongest single flash wins; overlapping flashes do not add up, so opacity never
        // exceeds one effect's own value.
        float maxOpacity = 0.0f;
        for (FlashEffect effect : activeFlashEffects) {
            float opacity = effect.getCurrentOpacity(mc.f_91074_);
            if (opacity > maxOpacity) {
                maxOpacity = opacity;
            }
        }

        if (maxOpacity <= 0.0f) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        // The texture is stretched over the whole screen, using the screen size as both the draw
        // size and the texture size so it maps once without tiling.
        ResourceLocation flashTexture = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "textures/effects/flash.png");

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, maxOpacity);

        guiGraphics.m_280163_(
                flashTexture,
                0, 0,
                0.0f, 0.0f,
                screenWidth, screenHeight,
                screenWidth, screenHeight
        );

        RenderSystem.disableBlend();
        // Restores white opaque color so GUI elements drawn after this overlay are not faded by
        // the flash alpha.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    private static void handlePendingShakesTick() {
        if (pendingShakes.isEmpty()) return;
        Iterator<PendingShake> it = pendingShakes.iterator();
        while (it.hasNext()) {
            PendingShake ps = it.next();
            ps.delayTicks--;
            // Fired entries are removed through the iterator, which avoids modifying the list
            // while looping over it.
            if (ps.delayTicks <= 0) {
                triggerLocalCameraShake(ps.intensity, ps.durationTicks, ps.pushIntensity);
                it.remove();
            }
        }
    }

    public static void triggerShockwave(Vec3 position, float power) {
        activeShockwaves.add(new ShockwaveEffect(position, power));
    }

    public static void triggerDustCloud(Vec3 position, float power) {
        if (!(Boolean) Config.CLIENT.enableGroundDustEffect.get()) {
            return;
        }
        activeDustClouds.add(new GroundDustEffect(position, power));
    }

    public static void triggerMistCloud(Vec3 position, float power) {
        if (!(Boolean) Config.CLIENT.enableGroundMistEffect.get()) {
            return;
        }
        activeMistClouds.add(new GroundMistEffect(position, power));
    }

    /**
     * The particle count is 15 + power × 0.35, clamped to 10–70. Power 100 gives 50, and power 200
     * would give 85 but is capped at 70.
     */
    public static void triggerAmbientCaveDust(float power) {
        Minecraft mc = Minecraft.m_91087_();
        // The player is treated as absent whenever there is no level.
        LocalPlayer player = mc.f_91073_ == null ? null : mc.f_91074_;
        ClientLevel level = mc.f_91073_;

        if (player == null || level == null) return;

        int particleCount = 15 + (int)(power / 10.0f * 3.5);
        particleCount = Mth.m_14045_(particleCount, 10, 70);

        BlockPos playerPos = player.m_20183_();
        BlockState ceilingState = Blocks.f_50069_.m_49966_();
        // Scans 3 to 9 blocks above the player's block for the first state that passes the check
        // and uses it as the dust texture; if none is found, it falls back to the preset default
        // state.
        for (int i = 3; i < 10; i++) {
            BlockState state = level.m_8055_(playerPos.m_6630_(i));
            if (!state.m_60795_()) {
                ceilingState = state;
                break;
            }
        }

        for (int i = 0; i < particleCount; i++) {
            double x = player.m_20185_() + (random.nextDouble() - 0.5) * 16.0;
            double z = player.m_20189_() + (random.nextDouble() - 0.5) * 16.0;
            double y = player.m_20186_() + 4.0 + random.nextDouble() * 6.0;
            // Dust spawns in a 16 × 16 square centered on the player, 4 to 10 blocks above their
            // feet, falling at 0.15 per tick so it reads as debris shaken loose from the ceiling.
            level.m_7106_(new BlockParticleOption(ParticleTypes.f_123814_, ceilingState), x, y, z, 0, -0.15, 0);
        }
    }

    private static void handleCameraShakeTick() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        if (player == null) {
            // 游戏未运行，只重置状态
            if (shakeDurationTicks > 0 || lastYawOffset != 0.0f || lastPitchOffset != 0.0f) {
                lastYawOffset = 0.0f;
                lastPitchOffset = 0.0f;
                shakeDurationTicks = 0;
                currentShakeIntensity = 0.0f;
                currentPushIntensity = 0.0f;
            }
            return;
        }

        // 移除上一次计算应用的镜头偏移
        player.m_19884_(-lastYawOffset, -lastPitchOffset);
        lastYawOffset = 0.0f;
        lastPitchOffset = 0.0f;

        if (shakeDurationTicks > 0) {
            // The envelope sin(remaining / 30 × π) assumes a 30-tick shake. A 30-tick shake starts
            // at zero, peaks with 15 ticks left, and fades out. A 15-tick shake starts at its peak
            // and fades.
            float progress = (float)shakeDurationTicks / 30.0f;
            float cameraIntensity = currentShakeIntensity * Mth.m_14031_(progress * 3.1415927f);

            // Yaw jitters within ±intensity and pitch within ±half of that, so horizontal sway
            // dominates.
            float yawChange = (random.nextFloat() - 0.5f) * 2.0f * cameraIntensity;
            float pitchChange = (random.nextFloat() - 0.5f) * 1.0f * cameraIntensity;

            // 应用镜头抖动效果
            player.m_19884_(yawChange, pitchChange);

            lastYawOffset = yawChange;
            lastPitchOffset = pitchChange;

            // 应用玩家推力效果
            if (currentPushIntensity > 0) {
                float pushFactor = currentPushIntensity * Mth.m_14031_(progress * 3.1415927f) * 0.1f;
                // The push is horizontal only, follows the same envelope, and is cut to a tenth of
                // the push intensity.
                player.m_5997_((random.nextDouble() - 0.5) * pushFactor, 0, (random.nextDouble() - 0.5) * pushFactor);
            }

            shakeDurationTicks--;
        } else {
            // 只重置强度，偏移量存储在后续tick由第一行代码处理
            currentShakeIntensity = 0.0f;
            currentPushIntensity = 0.0f;
        }
    }

    /**
     * The spark count is power × 15 × multiplier, clamped to 15–500. Power 4 with multiplier 1
     * gives 60, and power 0.5 gives 7, which is raised to 15.
     */
    public static void triggerLineSparks(Vec3 position, float power) {
        if(!(Boolean)Config.CLIENT.enableLineSparks.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if(level == null) return;

        double amountMultiplier = (Double) Config.CLIENT.lineSparkAmountMultiplier.get();
        if(amountMultiplier <= 0.0) return;

        int sparkCount = (int)(power * 15.0f * amountMultiplier);
        sparkCount = Mth.m_14045_(sparkCount, 15, 500);

        for(int i = 0; i < sparkCount; i++) {
            // Random points in a cube, normalized to unit length, give each spark a random
            // direction.
            Vec3 motion = new Vec3(
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5
            ).m_82541_();

            // 基础力度
            float powerFraction = power / 100.0f;
            float force;

            // About a quarter of sparks are fast. At power 50 the fraction is 0.5, so fast sparks
            // get 4.25 × 0.9–1.3 and normal sparks get 2.4 × 0.7–1.1.
            if (random.nextFloat() < 0.25f) {
                // 独特的远距离高速火花
                // (Mth.m_14179_ 是 lerp, a=下限, b=上限)
                force = Mth.m_14179_(powerFraction, 0.5f, 8.0f) * (0.9f + random.nextFloat() * 0.4f);
            } else {
                // 主流的普通火花
                force = Mth.m_14179_(powerFraction, 0.3f, 4.5f) * (0.7f + random.nextFloat() * 0.4f);
            }
            motion = motion.m_82490_(force);

            level.m_7106_((SimpleParticleType) ModParticles.LINE_SPARK.get(), position.f_82479_, position.f_82480_, position.f_82481_, motion.f_82479_, motion.f_82480_, motion.f_82481_);
        }
    }

}
