/*
 * Keeps the client-side explosion effects as static lists of active effect objects, which the
 * trigger methods append to and onClientTick advances once per client tick, dropping each effect
 * once it reports finished. The whole tick is skipped while method_1493 returns true. Camera shake
 * is one shared state of intensity, remaining ticks and push, which a new shake may overwrite.
 * Each tick first removes the rotation applied on the previous tick and then applies a fresh
 * random one. Flashes fade by wall-clock time, and renderFlash draws only the strongest current
 * flash across the screen.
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

import net.minecraft.class_1144;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public class ClientEffects {

    /**
     * Shared shake state, replaced only under the conditions in triggerLocalCameraShake; the
     * values are already multiplied by the config amplifiers.
     */
    private static float currentShakeIntensity = 0;
    private static int shakeDurationTicks = 0;
    private static float currentPushIntensity = 0;

    /**
     * Rotation applied on the last shake tick, subtracted at the start of the next tick so the
     * offsets never add up into a lasting turn of the view.
     */
    private static float lastYawOffset = 0;
    private static float lastPitchOffset = 0;

    private static final Random random = new Random();
    private static final List<PhysicsBasedExplosionEffect> activeExplosions = new ArrayList<>();

    private static final List<TrackedSound> activeTrackedSounds = new ArrayList<>();

    private static final List<ShockwaveEffect> activeShockwaves = new ArrayList<>();
    private static final List<GroundDustEffect> activeDustClouds = new ArrayList<>();
    private static final List<GroundMistEffect> activeMistClouds = new ArrayList<>();

    private static final List<FlashEffect> activeFlashEffects = new ArrayList<>();

    /**
     * A shake that waits out delayTicks, which handlePendingShakesTick lowers by one per tick
     * before firing it through triggerLocalCameraShake.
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
     * Plays a sound after a delay, then keeps moving its source as the player moves, using
     * calculateSoundPosition at start and on each refresh.
     */
    private static class TrackedSound {
        final class_243 explosionPos;
        final class_3414 sound;
        final float volume;
        final float pitch;
        long delayTicks;
        PositionalSoundInstance soundInstance;
        boolean started = false;
        /**
         * Starts at 0, so the first re-aim happens on the tick right after the sound starts (0
         * drops to -1), and every 10 ticks after that.
         */
        private int updateCooldown = 0;
        private final boolean isPlayerInHouse;

        TrackedSound(class_243 explosionPos, class_3414 sound, float volume, float pitch, long delayTicks, boolean isPlayerInHouse) {
            this.explosionPos = explosionPos;
            this.sound = sound;
            this.volume = volume;
            this.pitch = pitch;
            this.delayTicks = delayTicks;
            this.isPlayerInHouse = isPlayerInHouse;
        }

        /**
         * With delayTicks 0 or 1 the sound starts on the first call. With 5 it starts on the fifth
         * call. Once method_4793 is true the method returns at once and does nothing more.
         */
        public void tick(class_1657 player, class_1144 soundManager, class_5819 random) {
            if (soundInstance != null && soundInstance.method_4793()) {
                return;
            }

            if (!started) {
                delayTicks--;
                if (delayTicks <= 0) {
                    class_243 soundPos = ClientEffects.calculateSoundPosition(player, explosionPos, isPlayerInHouse);
                    soundInstance = new PositionalSoundInstance(sound, class_3419.field_15245, volume, pitch, random, soundPos.field_1352, soundPos.field_1351, soundPos.field_1350);
                    soundManager.method_4873(soundInstance);
                    started = true;
                }
            } else {
                // Re-aim the sound source every 10 ticks as the player moves
                updateCooldown--;
                if (updateCooldown <= 0) {
                    updateCooldown = 10;
                    class_243 newSoundPos = ClientEffects.calculateSoundPosition(player, explosionPos, isPlayerInHouse);
                    soundInstance.updatePosition(newSoundPos);
                }
            }
        }

        /**
         * Stays false while soundInstance is null, so a sound still waiting out its delay is never
         * removed.
         */
        public boolean isFinished() {
            return soundInstance != null && soundInstance.method_4793();
        }
    }

    /**
     * An id with no match gives an empty Optional, so the packet is dropped without queuing
     * anything.
     */
    public static void addTrackedSound(PlayTrackedSoundPacket msg) {
        class_3414 sound = class_7923.field_41172.method_17966(msg.getSoundId()).orElse(null);
        if (sound != null) {
            activeTrackedSounds.add(new TrackedSound(
                    msg.getExplosionPos(), sound, msg.getVolume(), msg.getPitch(), msg.getDelayTicks(), msg.isPlayerInHouse()
            ));
        }
    }

    // With a clear line of sight the sound is placed at a fixed distance towards the explosion,
    // otherwise just in front of the first block hit by the ray.
    private static class_243 calculateSoundPosition(class_1657 player, class_243 explosionPos, boolean isPlayerInHouse) {
        // With a clear line the source sits 45 blocks from the eye in the explosion's direction,
        // even when the explosion is nearer. At 20 blocks away it is placed 25 blocks beyond it.
        final float FIXED_DISTANCE = 45.0f;
        class_243 playerPos = player.method_33571();

        // When isPlayerInHouse is set the ray runs from the explosion towards the player. The
        // first block hit is then the one met first coming from the explosion, not the one nearest
        // the player.
        class_243 startPos = isPlayerInHouse ? explosionPos : playerPos;
        class_243 endPos = isPlayerInHouse ? playerPos : explosionPos;

        class_3959 context = new class_3959(startPos, endPos, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
        class_3965 hitResult = player.method_37908().method_17742(context);

        if (hitResult.method_17783() == class_239.class_240.field_1333) {
            class_243 direction = explosionPos.method_1020(playerPos).method_1029();
            // When the eye and the explosion coincide the normalized difference has no length, so
            // the player's method_5720 vector gives the direction instead.
            if (direction.method_1027() < 0.001) {
                direction = player.method_5720();
            }
            return playerPos.method_1019(direction.method_1021(FIXED_DISTANCE));
        } else {
            class_243 hitPos = hitResult.method_17784();
            class_243 rayDir = endPos.method_1020(startPos).method_1029();

            // Steps 0.1 back along the ray towards its start, so the source lies on the start side
            // of the hit block.
            return hitPos.method_1020(rayDir.method_1021(0.1));
        }
    }

    /**
     * Timing uses System.currentTimeMillis at 50 ms per tick, not tick counts, so a flash keeps
     * fading while ticks are skipped. onClientTick never ticks flashes and only removes them.
     */
    private static class FlashEffect {
        final class_243 explosionPos;
        final float power;
        final long startTime;
        final float maxDurationTicks;
        final float maxOpacity;
        final float maxDistance;

        FlashEffect(class_243 explosionPos, float power) {
            this.explosionPos = explosionPos;
            this.power = power;
            this.startTime = System.currentTimeMillis();
            // Seconds times 20 gives ticks. Power 8 falls in the 2.5 s band, so the flash lasts 50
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
         * Piecewise linear and continuous: power 1 gives 30, 5 gives 100, 10 gives 200, 25 gives
         * 400, 40 gives 700, then 50 more per unit. Power 7.5 gives 100 + 2.5 × 20 = 150.
         */
        private float calculateMaxDistance(float power) {
            if (power <= 1) return 30.0f;
            if (power <= 5) return 30.0f + (power - 1.0f) * 70.0f / 4.0f;
            if (power <= 10) return 100.0f + (power - 5.0f) * 100.0f / 5.0f;
            if (power <= 25) return 200.0f + (power - 10.0f) * 200.0f / 15.0f;
            if (power <= 40) return 400.0f + (power - 25.0f) * 300.0f / 15.0f;
            return 700.0f + (power - 40.0f) * 50.0f;
        }

        /**
         * The band value is scaled by the config setting. Power 3 with flashMaxOpacity 0.8 gives
         * 0.7 × 0.8 = 0.56.
         */
        private float calculateMaxOpacity(float power) {
            float baseOpacity = 1.0f;
            if (power <= 1) baseOpacity = 0.5f;
            else if (power <= 5) baseOpacity = 0.7f;
            else if (power <= 10) baseOpacity = 0.9f;
            return baseOpacity * (float) (double) Config.CLIENT.flashMaxOpacity.get();
        }

        /**
         * Result is fade × distance factor × angle factor, or 0 when the explosion is hidden. Fade
         * falls quadratically, so halfway through the duration it is still 75% of maxOpacity. At
         * half of maxDistance, looking straight at the blast, that gives 0.375 × maxOpacity.
         */
        public float getCurrentOpacity(class_1657 player) {
            long elapsed = System.currentTimeMillis() - startTime;
            float elapsedTicks = elapsed / 50.0f;

            if (elapsedTicks > maxDurationTicks) return 0.0f;

            float progress = elapsedTicks / maxDurationTicks;
            float fadeOpacity = maxOpacity * (1.0f - progress * progress);

            double distance = player.method_33571().method_1022(explosionPos);
            float distanceFactor = Math.max(0, 1.0f - (float) distance / maxDistance);

            class_243 viewVec = player.method_5720();
            class_243 dirToExplosion = explosionPos.method_1020(player.method_33571()).method_1029();
            float dot = (float) viewVec.method_1026(dirToExplosion);
            // The dot product of the look vector and the direction to the explosion, clamped at 0,
            // so a flash behind the player (more than 90° off) gives nothing.
            float angleFactor = Math.max(0, dot);

            if (!isVisible(player, explosionPos)) {
                return 0.0f;
            }

            return fadeOpacity * distanceFactor * angleFactor;
        }

        /**
         * Uses shape mode field_23142 rather than the field_17558 mode of the sound ray, so the
         * two rays can treat the same blocks differently.
         */
        private boolean isVisible(class_1657 player, class_243 explosionPos) {
            class_243 start = player.method_33571();
            class_243 end = explosionPos;

            class_3959 context = new class_3959(start, end, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, player);
            class_3965 hit = player.method_37908().method_17742(context);

            if (hit.method_17783() == class_239.class_240.field_1333) {
                return true;
            }

            // Large explosions can also be seen above obstacles, so retry with raised rays
            if (power > 10) {
                // One extra ray per full 10 power, each raised 5 blocks more at both ends. Power
                // 35 tries offsets of 5, 10 and 15 blocks.
                int numChecks = Math.max(1, (int)(power / 10));
                for (int i = 1; i <= numChecks; i++) {
                    class_243 elevatedStart = start.method_1031(0, i * 5, 0);
                    class_243 elevatedEnd = end.method_1031(0, i * 5, 0);

                    class_3959 elevatedContext = new class_3959(elevatedStart, elevatedEnd, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, player);
                    class_3965 elevatedHit = player.method_37908().method_17742(elevatedContext);

                    if (elevatedHit.method_17783() == class_239.class_240.field_1333) {
                        return true;
                    }
                }
            }

            return false;
        }

        public boolean isFinished() {
            long elapsed = System.currentTimeMillis() - startTime;
            return elapsed / 50.0f > maxDurationTicks;
        }
    }

    /**
     * Does nothing while there is no player or no sound manager, so queued sounds keep their
     * remaining delay until both exist.
     */
    private static void handleTrackedSoundsTick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1483() == null) {
            return;
        }

        Iterator<TrackedSound> iterator = activeTrackedSounds.iterator();
        while (iterator.hasNext()) {
            TrackedSound tracked = iterator.next();
            if (tracked.isFinished()) {
                iterator.remove();
                continue;
            }
            tracked.tick(mc.field_1724, mc.method_1483(), mc.field_1724.method_6051());
        }
    }

    /**
     * Does nothing when camera shake is disabled, so a push never happens without a shake either.
     */
    public static void triggerLocalCameraShake(float intensity, int durationTicks, float pushIntensity) {
        if (!Config.CLIENT.enableCameraShake.get()) {
            return;
        }

        // Config amplifier times 10. Intensity 0.5 with amplifier 1.0 gives 5.0.
        float amplifiedIntensity = intensity * ((float)(double)Config.CLIENT.cameraShakeAmplifier.get() * 10.0f);

        float amplifiedPush = 0;
        // Push stays 0 unless the common enablePlayerShake setting is on, and
        // handleCameraShakeTick only pushes when it is above 0.
        if (Config.COMMON.enablePlayerShake.get()) {
            amplifiedPush = pushIntensity * ((float)(double)Config.COMMON.playerShakeAmplifier.get() * 5.0f);
        }

        // A new shake wins if it is stronger, if none is running, or if it lasts longer than the
        // ticks left. A weaker but longer shake therefore replaces a stronger one and lowers the
        // intensity.
        if (amplifiedIntensity > currentShakeIntensity || shakeDurationTicks == 0 || durationTicks > shakeDurationTicks) {
            currentShakeIntensity = amplifiedIntensity;
            shakeDurationTicks = durationTicks;
            currentPushIntensity = amplifiedPush;
        }
    }

    /**
     * A delay of 0 or less fires at once. The config is checked here and again when the shake
     * fires.
     */
    public static void triggerDelayedCameraShake(float intensity, int durationTicks, float pushIntensity, int delayTicks) {
        if (!Config.CLIENT.enableCameraShake.get()) return;
        if (delayTicks <= 0) {
            triggerLocalCameraShake(intensity, durationTicks, pushIntensity);
            return;
        }
        pendingShakes.add(new PendingShake(delayTicks, intensity, durationTicks, pushIntensity));
    }

    public static void triggerRealisticExplosion(class_243 position, float power) {
        activeExplosions.add(new PhysicsBasedExplosionEffect(position, power));
    }

    public static void addFlashEffect(class_243 explosionPos, float power) {
        activeFlashEffects.add(new FlashEffect(explosionPos, power));
    }

    /**
     * Blur, concussion shake and wind update before the local shake. The two shake handlers run in
     * order, so a pending shake that fires this tick first moves the camera on the next tick.
     */
    public static void onClientTick() {
        if (class_310.method_1551().method_1493()) return;

        Blur.onClientTick();

        CameraShakeConcussionEffect.onClientTick();

        ExplosionWindController.tick();

        handleCameraShakeTick();
        handlePendingShakesTick();

        handleTrackedSoundsTick();

        // Each list ticks its effects and removes them in the same pass, so an effect that
        // finishes during this tick is gone before rendering.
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

        activeFlashEffects.removeIf(FlashEffect::isFinished);
    }

    /**
     * Flashes are not added up: only the single highest opacity is drawn, so two overlapping equal
     * flashes look the same as one.
     */
    public static void renderFlash(class_332 ctx, float tickDelta) {
        if (!Config.CLIENT.enableFlashEffect.get()) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || activeFlashEffects.isEmpty()) return;

        float maxOpacity = 0.0f;

        for (FlashEffect effect : activeFlashEffects) {
            float opacity = effect.getCurrentOpacity(mc.field_1724);
            if (opacity > maxOpacity) {
                maxOpacity = opacity;
            }
        }

        if (maxOpacity <= 0.0f) return;

        int screenWidth = ctx.method_51421();
        int screenHeight = ctx.method_51443();

        class_2960 flashTexture = new class_2960("explosionoverhaul", "textures/effects/flash.png");

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, maxOpacity);

        // The flash texture is drawn from the top-left corner with region and texture size both
        // equal to the screen size, so one copy covers the whole screen.
        ctx.method_25290(flashTexture, 0, 0, 0, 0, screenWidth, screenHeight, screenWidth, screenHeight);

        RenderSystem.disableBlend();

        // Puts the shader color back to opaque white so later draws are not tinted with the flash
        // alpha.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * The counter is lowered before the check, so a shake queued with delay 3 fires on the third
     * call.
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

    public static void triggerShockwave(class_243 position, float power) {
        activeShockwaves.add(new ShockwaveEffect(position, power));
    }

    public static void triggerDustCloud(class_243 position, float power) {
        if (!Config.CLIENT.enableGroundDustEffect.get()) return;
        activeDustClouds.add(new GroundDustEffect(position, power));
    }

    public static void triggerMistCloud(class_243 position, float power) {
        if (!Config.CLIENT.enableGroundMistEffect.get()) return;
        activeMistClouds.add(new GroundMistEffect(position, power));
    }


    public static void triggerAmbientCaveDust(float power) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        class_638 level = mc.field_1687;
        if (player == null || level == null) return;

        // Power 100 gives 15 + 35 = 50 particles. The clamp keeps the count between 10 and 70, so
        // power 0 still gives 15.
        int particleCount = 15 + (int)(power / 10.0f * 3.5);
        particleCount = class_3532.method_15340(particleCount, 10, 70);

        // Dust takes the look of the first solid block above the player, stone if none is found
        class_2338 playerPos = player.method_24515();
        // Only blocks 3 to 9 above the player's block are examined. If all of them are empty the
        // default stone block state is used.
        class_2680 ceilingState = class_2246.field_10340.method_9564();
        for (int i = 3; i < 10; i++) {
            class_2680 state = level.method_8320(playerPos.method_10086(i));
            if (!state.method_26215()) {
                ceilingState = state;
                break;
            }
        }

        // Particles spawn in a 16 × 16 area centered on the player, 4 to 10 blocks above the feet,
        // moving down at 0.15.
        for (int i = 0; i < particleCount; i++) {
            double x = player.method_23317() + (random.nextDouble() - 0.5) * 16;
            double z = player.method_23321() + (random.nextDouble() - 0.5) * 16;
            double y = player.method_23318() + 4.0 + random.nextDouble() * 6;

            level.method_8406(new class_2388(class_2398.field_11206, ceilingState), x, y, z, 0, -0.15, 0);
        }
    }

    private static void handleCameraShakeTick() {
        class_310 mc = class_310.method_1551();
        class_1657 player = mc.field_1724;

        // Without a player the shake is cleared rather than paused, so it does not resume later.
        if (player == null) {
            if (shakeDurationTicks > 0 || lastYawOffset != 0 || lastPitchOffset != 0) {
                lastYawOffset = lastPitchOffset = 0;
                shakeDurationTicks = 0;
                currentShakeIntensity = 0;
                currentPushIntensity = 0;
            }
            return;
        }

        // Undo the previous tick's offset before applying a new one
        player.method_5872(-lastYawOffset, -lastPitchOffset);
        lastYawOffset = lastPitchOffset = 0;

        if (shakeDurationTicks > 0) {
            // Progress is the ticks left divided by 30, and the intensity follows sin(progress ×
            // π). For a 30-tick shake it starts at 0, peaks at 15 ticks left, and returns to 0.
            float progress = (float) shakeDurationTicks / 30.0f;
            float cameraIntensity = currentShakeIntensity * class_3532.method_15374(progress * (float) Math.PI);

            // Yaw moves up to ±intensity and pitch up to ±intensity/2 per tick.
            float yawChange = (random.nextFloat() - 0.5f) * 2.0f * cameraIntensity;
            float pitchChange = (random.nextFloat() - 0.5f) * 1.0f * cameraIntensity;

            player.method_5872(yawChange, pitchChange);

            lastYawOffset = yawChange;
            lastPitchOffset = pitchChange;

            if (currentPushIntensity > 0) {
                // The push uses the same sine envelope, scaled down by 0.1, and only on the
                // horizontal axes.
                float pushFactor = currentPushIntensity * class_3532.method_15374(progress * (float) Math.PI) * 0.1f;
                player.method_5762(
                        (random.nextDouble() - 0.5) * pushFactor,
                        0,
                        (random.nextDouble() - 0.5) * pushFactor
                );
            }

            shakeDurationTicks--;
        } else {
            currentShakeIntensity = 0;
            currentPushIntensity = 0;
        }
    }

    /**
     * Does nothing when sparks are disabled, when there is no level, or when the amount multiplier
     * is 0 or less.
     */
    public static void triggerLineSparks(class_243 position, float power) {
        if (!Config.CLIENT.enableLineSparks.get()) return;

        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) return;

        double amountMultiplier = Config.CLIENT.lineSparkAmountMultiplier.get();
        if (amountMultiplier <= 0) {
            return;
        }

        // Power 4 with multiplier 1 gives 60 sparks. The count is clamped to 15–500, so any power
        // still gives at least 15.
        int sparkCount = (int)(power * 15 * amountMultiplier);
        sparkCount = class_3532.method_15340(sparkCount, 15, 500);

        for (int i = 0; i < sparkCount; i++) {
            // Each spark takes a random direction, normalized to length 1 and then scaled by
            // force.
            class_243 motion = new class_243(
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5
            ).method_1029();

            float force;
            // Power/100 is the fraction passed to method_16439. Roughly a quarter of the sparks
            // use the 0.5–8.0 range with a 0.9–1.3 multiplier, the others the 0.3–4.5 range with
            // 0.7–1.1.
            float powerFraction = power / 100.0f;

            // A quarter of the sparks fly noticeably faster
            if (random.nextFloat() < 0.25f) {
                force = class_3532.method_16439(powerFraction, 0.5f, 8.0f) * (0.9f + random.nextFloat() * 0.4f);
            } else {
                force = class_3532.method_16439(powerFraction, 0.3f, 4.5f) * (0.7f + random.nextFloat() * 0.4f);
            }

            motion = motion.method_1021(force);

            level.method_8406((class_2400) ModParticles.LINE_SPARK.get(),
                    position.field_1352, position.field_1351, position.field_1350,
                    motion.field_1352, motion.field_1351, motion.field_1350);
        }
    }

}
