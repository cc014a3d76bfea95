/*
 * Runs the client-side explosion effects from static state that every method here shares. Trigger
 * and add methods append entries to per-kind lists; onClientTick advances them once per unpaused
 * tick and drops finished ones. Camera shake is a single current shake, fed directly or through a
 * delayed queue. Tracked sounds wait out a tick delay, then play from a point placed against the
 * player's surroundings and are repositioned every ten ticks. Flash opacity is timed by the wall
 * clock, and renderFlash draws only the brightest active flash.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.ModParticles;
import com.eldedor.explosionoverhaul.PlayTrackedSoundPacket;
import com.eldedor.explosionoverhaul.client.compat.RenderGuiOverlayEvent;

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
import net.minecraft.core.registries.BuiltInRegistries;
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

public class ClientEffects {

    /**
     * The shake that is running: triggerLocalCameraShake replaces these three values together, and
     * handleCameraShakeTick reads them and counts the duration down.
     */
    private static float currentShakeIntensity = 0.0f;
    private static int shakeDurationTicks = 0;
    private static float currentPushIntensity = 0.0f;
    /**
     * The rotation applied on the previous tick, kept so the next tick can reverse it first and
     * the view does not drift.
     */
    private static float lastYawOffset = 0.0f;
    private static float lastPitchOffset = 0.0f;
    /**
     * Shared by the shake jitter, the cave dust placement and the spark directions.
     */
    private static final Random random = new Random();

    /**
     * Each list below holds live effects that onClientTick advances and prunes.
     */
    private static final List<PhysicsBasedExplosionEffect> activeExplosions = new ArrayList<>();

    private static final List<TrackedSound> activeTrackedSounds = new ArrayList<>();
    private static final List<ShockwaveEffect> activeShockwaves = new ArrayList<>();
    private static final List<GroundDustEffect> activeDustClouds = new ArrayList<>();
    private static final List<GroundMistEffect> activeMistClouds = new ArrayList<>();
    private static final List<FlashEffect> activeFlashEffects = new ArrayList<>();

    /**
     * A shake queued with a countdown; only delayTicks changes, and the shake values are amplified
     * when it fires, not when it is queued.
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
    private static final List<PendingShake> pendingShakes = new ArrayList<>();

    /**
     * A sound tied to an explosion position but emitted from a point computed relative to the
     * player, first after a tick delay and then again every ten ticks.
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
         * Starts at 0, so the first repositioning happens on the tick after the sound starts, then
         * every 10 ticks.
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

        /**
         * Before the start, delayTicks counts down and the sound plays when it reaches zero: a
         * delay of 3 starts on the third call, and a delay of 0 or 1 starts on the first. Once the
         * instance reports stopped, calls do nothing.
         */
        public void tick(Player player, SoundManager soundManager, RandomSource random) {
            if (soundInstance != null && soundInstance.isStopped()) {
                return;
            }

            if (!started) {
                delayTicks--;
                if (delayTicks <= 0) {
                    Vec3 soundPos = calculateSoundPosition(player, explosionPos, isPlayerInHouse);
                    soundInstance = new PositionalSoundInstance(sound, SoundSource.BLOCKS, volume, pitch, random,
                            soundPos.x, soundPos.y, soundPos.z);
                    soundManager.play(soundInstance);
                    this.started = true;
                }
            } else {
                updateCooldown--;
                if (updateCooldown <= 0) {
                    updateCooldown = 10;
                    Vec3 newSoundPos = calculateSoundPosition(player, explosionPos, isPlayerInHouse);
                    soundInstance.updatePosition(newSoundPos);
                }
            }
        }


        /**
         * A sound that has not started yet is never finished, so it stays in the list until it has
         * played and stopped.
         */
        public boolean isFinished() {
            return soundInstance != null && soundInstance.isStopped();
        }
    }

    /**
     * Packets whose sound id makes the registry return null are dropped without adding anything.
     */
    public static void addTrackedSound(PlayTrackedSoundPacket msg) {
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(msg.getSoundId());
        if (sound != null) {
            activeTrackedSounds.add(new TrackedSound(msg.getExplosionPos(), sound, msg.getVolume(), msg.getPitch(), msg.getDelayTicks(), msg.isPlayerInHouse()));
        }
    }

    /**
     * Without an obstacle the sound is placed 45 blocks from the eye toward the explosion, so an
     * explosion 200 blocks away is heard from 45 blocks away. With an obstacle it sits at the
     * first collider hit. Indoors the ray runs from the explosion to the player, so the hit is the
     * first surface facing the blast. Outdoors it runs from the player outward.
     */
    private static Vec3 calculateSoundPosition(Player player, Vec3 explosionPos, boolean isPlayerInHouse) {
        final float FIXED_DISTANCE = 45.0f;
        Vec3 playerPos = player.getEyePosition();
        Vec3 startPos = isPlayerInHouse ? explosionPos : playerPos;
        Vec3 endPos = isPlayerInHouse ? playerPos : explosionPos;
        ClipContext context = new ClipContext(startPos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult hitResult = player.level().clip(context);
        if (hitResult.getType() == HitResult.Type.MISS) {
            Vec3 direction = explosionPos.subtract(playerPos).normalize();
            // When the explosion is at the eye, the normalized offset has almost no length, so the
            // look direction is used instead.
            if (direction.lengthSqr() < 0.001) {
                direction = player.getLookAngle();
            }
            return playerPos.add(direction.scale(FIXED_DISTANCE));
        } else {
            Vec3 hitPos = hitResult.getLocation();
            Vec3 rayDir = endPos.subtract(startPos).normalize();
            // Stepping 0.1 back toward the ray's start keeps the point in front of the hit surface
            // instead of inside the block.
            return hitPos.subtract(rayDir.scale(0.1));
        }
    }


    /**
     * A full-screen flash whose opacity depends on elapsed time, distance, facing and line of
     * sight. Time is counted in wall-clock milliseconds at 50 ms per tick, so the fade keeps
     * running while the game is paused.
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
            // Seconds times 20 gives ticks: power 8 falls in the 2.5 s band, so the flash lasts 50
            // ticks.
            this.maxDurationTicks = calculateDuration(power) * 20f;
            this.maxOpacity = calculateMaxOpacity(power);
            this.maxDistance = calculateMaxDistance(power);
        }

        private float calculateDuration(float power) {
            if (power <= 1) return 0.5f;
            if (power <= 5) return 1.0f;
            if (power <= 10) return 2.5f;
            if (power <= 25) return 3.5f;
            return 5.5f;
        }

        /**
         * Linear within each band and continuous at the band edges. For example, power 3 gives 30
         * + 2 × 70 / 4 = 65 blocks. Above 40 it grows by 50 per power, so power 50 gives 1200.
         */
        private float calculateMaxDistance(float power) {
            if (power <= 1) return 30.0f;
            if (power <= 5) return 30.0f + ((power - 1) * (100.0f - 30.0f) / (5.0f - 1.0f));
            if (power <= 10) return 100.0f + ((power - 5) * (200.0f - 100.0f) / (10.0f - 5.0f));
            if (power <= 25) return 200.0f + ((power - 10) * (400.0f - 200.0f) / (25.0f - 10.0f));
            if (power <= 40) return 400.0f + ((power - 25) * (700.0f - 400.0f) / (40.0f - 25.0f));
            return 700.0f + (power - 40) * 50.0f;
        }

        private float calculateMaxOpacity(float power) {
            float baseOpacity;
            if (power <= 1) {
                baseOpacity = 0.5f;
            } else if (power <= 5) {
                baseOpacity = 0.7f;
            } else if (power <= 10) {
                baseOpacity = 0.9f;
            } else {
                baseOpacity = 1.0f;
            }

            // The band value is scaled by the configured maximum, so power 7 with a config value
            // of 0.8 gives 0.72.
            return baseOpacity * ((Double) Config.CLIENT.flashMaxOpacity.get()).floatValue();
        }

        /**
         * Multiplies a time fade, a distance falloff and a facing factor, then returns 0 if no
         * sight line is found. For example, halfway through (fade 0.75), at half of maxDistance
         * (0.5), looking straight at it (1.0), the result is 0.375 × maxOpacity.
         */
        public float getCurrentOpacity(Player player) {
            long elapsed = System.currentTimeMillis() - startTime;
            float elapsedTicks = elapsed / 50.0f;

            if (elapsedTicks > maxDurationTicks) return 0;

            float progress = elapsedTicks / maxDurationTicks;
            // The quadratic curve keeps the flash bright early and drops it fastest near the end,
            // reaching 0 exactly at maxDurationTicks.
            float fadeOpacity = maxOpacity * (1.0f - (progress * progress));

            double distance = player.getEyePosition().distanceTo(explosionPos);
            float distanceFactor = Math.max(0, 1.0f - (float)distance / maxDistance);

            Vec3 viewVec = player.getLookAngle();
            Vec3 dirToExplosion = explosionPos.subtract(player.getEyePosition()).normalize();
            float dot = (float) viewVec.dot(dirToExplosion);
            // Looking straight at the explosion gives 1; perpendicular or behind gives 0.
            float angleFactor = Math.max(0, dot);

            if (!isVisible(player, explosionPos)) {
                return 0;
            }

            return fadeOpacity * distanceFactor * angleFactor;
        }

        private boolean isVisible(Player player, Vec3 explosionPos) {
            Vec3 start = player.getEyePosition();
            Vec3 end = explosionPos;

            ClipContext context = new ClipContext(start, end, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player);
            BlockHitResult hit = player.level().clip(context);

            if (hit.getType() == HitResult.Type.MISS) {
                return true;
            }

            // Large explosions may still be seen over obstacles, so retry with raised sight lines
            if (power > 10) {
                // One extra ray per 10 power, each raised another 5 blocks at both ends: power 25
                // tries +5 and +10, and power 10 or less tries none.
                int numChecks = Math.max(1, (int)(power / 10.0f));
                for(int i = 1; i <= numChecks; i++) {
                    Vec3 elevatedStart = start.add(0, 5 * i, 0);
                    Vec3 elevatedEnd = end.add(0, 5 * i, 0);
                    ClipContext elevatedContext = new ClipContext(elevatedStart, elevatedEnd, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player);
                    BlockHitResult elevatedHit = player.level().clip(elevatedContext);
                    if (elevatedHit.getType() == HitResult.Type.MISS) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Uses the same cutoff as getCurrentOpacity, so a removed flash had already dropped to
         * zero opacity.
         */
        public boolean isFinished() {
            long elapsed = System.currentTimeMillis() - startTime;
            return (elapsed / 50.0f) > maxDurationTicks;
        }
    }

    /**
     * With no player or sound manager nothing advances, so delays are frozen until a player
     * exists. Finished sounds are removed before ticking so a stopped instance is never
     * repositioned.
     */
    private static void handleTrackedSoundsTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSoundManager() == null) return;

        Iterator<TrackedSound> iterator = activeTrackedSounds.iterator();
        while (iterator.hasNext()) {
            TrackedSound tracked = iterator.next();

            if (tracked.isFinished()) {
                iterator.remove();
                continue;
            }

            tracked.tick(mc.player, mc.getSoundManager(), mc.player.getRandom());
        }
    }

    /**
     * Camera intensity is scaled by the camera amplifier × 10, and push by the player amplifier ×
     * 5 only when player shake is enabled: intensity 0.5 with amplifier 1 becomes 5. The new shake
     * replaces the whole current one if it is stronger, longer or nothing is running. Otherwise it
     * is ignored. A stronger but shorter shake therefore cuts the remaining duration.
     */
    public static void triggerLocalCameraShake(float intensity, int durationTicks, float pushIntensity) {
        if (!Config.CLIENT.enableCameraShake.get()) return;

        float amplifiedIntensity = intensity * (Config.CLIENT.cameraShakeAmplifier.get().floatValue() * 10.0f);
        float amplifiedPush = 0.0f;
        if (Config.COMMON.enablePlayerShake.get()) {
            amplifiedPush = pushIntensity * (Config.COMMON.playerShakeAmplifier.get().floatValue() * 5.0f);
        }

        if (amplifiedIntensity > currentShakeIntensity || shakeDurationTicks == 0 || durationTicks > shakeDurationTicks) {
            currentShakeIntensity = amplifiedIntensity;
            shakeDurationTicks = durationTicks;
            currentPushIntensity = amplifiedPush;
        }
    }

    /**
     * A delay of zero or less applies at once. Otherwise the raw values are queued and pass
     * through the config checks and amplification again when they fire.
     */
    public static void triggerDelayedCameraShake(float intensity, int durationTicks, float pushIntensity, int delayTicks) {
        if (!Config.CLIENT.enableCameraShake.get()) return;
        if (delayTicks <= 0) {
            triggerLocalCameraShake(intensity, durationTicks, pushIntensity);
        } else {
            pendingShakes.add(new PendingShake(delayTicks, intensity, durationTicks, pushIntensity));
        }
    }

    public static void triggerRealisticExplosion(Vec3 position, float power) {
        activeExplosions.add(new PhysicsBasedExplosionEffect(position, power));
    }

    public static void addFlashEffect(Vec3 explosionPos, float power) {
        activeFlashEffects.add(new FlashEffect(explosionPos, power));
    }

    /**
     * Nothing advances while paused. Shake is applied before pending shakes are counted down, so a
     * delayed shake that fires this tick first moves the camera on the next tick. Flash effects
     * are only pruned, because their timing comes from the clock.
     */
    public static void onClientTick() {
        if (Minecraft.getInstance().isPaused()) {
            return;
        }

        Blur.onClientTick();
        CameraShakeConcussionEffect.onClientTick();
        ExplosionWindController.tick();

        handleCameraShakeTick();
        handlePendingShakesTick();
        handleTrackedSoundsTick();
        // Each effect ticks once and is dropped on the same tick it reports finished.
        activeExplosions.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
        activeShockwaves.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
        activeDustClouds.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
        activeMistClouds.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
        activeFlashEffects.removeIf(FlashEffect::isFinished);
    }

    /**
     * Overlapping flashes do not add up; only the highest opacity is drawn. The shader colour is
     * reset afterwards so later GUI drawing is not tinted by the flash alpha.
     */
    public static void renderFlash(RenderGuiOverlayEvent.Post event) {
        if (!Config.CLIENT.enableFlashEffect.get()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || activeFlashEffects.isEmpty()) return;

        float maxOpacity = 0;
        for (FlashEffect effect : activeFlashEffects) {
            float opacity = effect.getCurrentOpacity(mc.player);
            if (opacity > maxOpacity) {
                maxOpacity = opacity;
            }
        }

        if (maxOpacity <= 0) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        ResourceLocation flashTexture = ResourceLocation.fromNamespaceAndPath("explosionoverhaul", "textures/effects/flash.png");

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, maxOpacity);

        // Passing the screen size as the texture size maps the whole image once across the scaled
        // screen.
        guiGraphics.blit(flashTexture, 0, 0, 0, 0, screenWidth, screenHeight, screenWidth, screenHeight);

        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Every queued shake counts down together. Several firing on one tick go through the
     * replacement rule in list order, so the first one can block weaker later ones.
     */
    private static void handlePendingShakesTick() {
        if (pendingShakes.isEmpty()) return;
        Iterator<PendingShake> it = pendingShakes.iterator();
        while (it.hasNext()) {
            PendingShake ps = it.next();
            ps.delayTicks--;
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
        // Disabled in config means the request is dropped, not queued.
        if (!Config.CLIENT.enableGroundDustEffect.get()) return;
        activeDustClouds.add(new GroundDustEffect(position, power));
    }

    public static void triggerMistCloud(Vec3 position, float power) {
        if (!Config.CLIENT.enableGroundMistEffect.get()) return;
        activeMistClouds.add(new GroundMistEffect(position, power));
    }

    /**
     * Count is 15 + power / 10 × 3.5, clamped to 10–70: power 40 gives 29, and power 200 gives 85,
     * clamped to 70.
     */
    public static void triggerAmbientCaveDust(float power) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null) return;

        int particleCount = 15 + (int)(power / 10.0f * 3.5);
        particleCount = Mth.clamp(particleCount, 10, 70);

        BlockPos playerPos = player.blockPosition();
        BlockState ceilingState = Blocks.STONE.defaultBlockState();
        // The first non-air block 3 to 9 blocks above the player supplies the dust texture; stone
        // is used if there is none.
        for (int i = 3; i < 10; i++) {
            BlockState state = level.getBlockState(playerPos.above(i));
            if (!state.isAir()) {
                ceilingState = state;
                break;
            }
        }

        // Particles spread over a 16 × 16 area centred on the player, 4 to 10 blocks above the
        // feet, falling at 0.15 per tick.
        for (int i = 0; i < particleCount; i++) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 16.0;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 16.0;
            double y = player.getY() + 4.0 + random.nextDouble() * 6.0;
            level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST, ceilingState), x, y, z, 0.0, -0.15, 0.0);
        }
    }

    /**
     * Without a player the last offset cannot be undone, so all shake state is simply cleared.
     */
    private static void handleCameraShakeTick() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            if (shakeDurationTicks > 0 || lastYawOffset != 0.0f || lastPitchOffset != 0.0f) {
                lastYawOffset = 0.0f;
                lastPitchOffset = 0.0f;
                shakeDurationTicks = 0;
                currentShakeIntensity = 0.0f;
                currentPushIntensity = 0.0f;
            }
            return;
        }

        // Undo the previous tick's shake offset before applying a new one
        player.turn(-lastYawOffset, -lastPitchOffset);
        lastYawOffset = 0.0f;
        lastPitchOffset = 0.0f;

        if (shakeDurationTicks > 0) {
            // Progress is remaining ticks over a fixed 30, used as a sine envelope. For a 30-tick
            // shake it starts at sin(π) = 0, peaks with 15 ticks left and fades out near the end.
            float progress = (float) shakeDurationTicks / 30.0f;
            float cameraIntensity = currentShakeIntensity * Mth.sin(progress * (float)Math.PI);

            // Yaw jitter spans ±intensity and pitch ±half of it.
            float yawChange = (random.nextFloat() - 0.5f) * 2.0f * cameraIntensity;
            float pitchChange = (random.nextFloat() - 0.5f) * 1.0f * cameraIntensity;

            player.turn(yawChange, pitchChange);

            lastYawOffset = yawChange;
            lastPitchOffset = pitchChange;

            if (currentPushIntensity > 0) {
                // The push uses the same envelope scaled by 0.1, only on the horizontal axes.
                float pushFactor = currentPushIntensity * Mth.sin(progress * (float)Math.PI) * 0.1f;
                player.push((random.nextDouble() - 0.5) * pushFactor, 0.0, (random.nextDouble() - 0.5) * pushFactor);
            }

            shakeDurationTicks--;
        } else {
            // Zeroing here lets the next trigger take over through the shakeDurationTicks == 0
            // branch.
            currentShakeIntensity = 0.0f;
            currentPushIntensity = 0.0f;
        }
    }

    /**
     * Count is power × 15 × the config multiplier, clamped to 15–500: power 4 with multiplier 1
     * gives 60, and a multiplier of 0 or less spawns none.
     */
    public static void triggerLineSparks(Vec3 position, float power) {
        if (!Config.CLIENT.enableLineSparks.get()) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        double amountMultiplier = Config.CLIENT.lineSparkAmountMultiplier.get();
        if (amountMultiplier <= 0) return;

        int sparkCount = (int) (power * 15.0f * amountMultiplier);
        sparkCount = Mth.clamp(sparkCount, 15, 500);

        for (int i = 0; i < sparkCount; ++i) {
            Vec3 motion = new Vec3(
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5
            ).normalize();

            float speed;
            float powerFraction = power / 100.0f;
            // A quarter of the sparks use the faster range. lerp is not clamped, so powers above
            // 100 push speeds past 8.0 and 4.5.
            if (random.nextFloat() < 0.25f) {
                speed = Mth.lerp(powerFraction, 0.5f, 8.0f) * (0.9f + random.nextFloat() * 0.4f);
            } else {
                speed = Mth.lerp(powerFraction, 0.3f, 4.5f) * (0.7f + random.nextFloat() * 0.4f);
            }

            motion = motion.scale(speed);

            level.addParticle(
                    ModParticles.LINE_SPARK.get(),
                    position.x,
                    position.y,
                    position.z,
                    motion.x,
                    motion.y,
                    motion.z
            );
        }
    }
}
