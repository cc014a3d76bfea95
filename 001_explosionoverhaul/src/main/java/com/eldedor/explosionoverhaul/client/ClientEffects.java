/*
 * Runs client-side explosion feedback from one shared static state: camera shake, delayed sounds
 * that follow the player, and lists of visual effects. Trigger methods queue work or set shake
 * parameters, and onClientTick must be called once per client tick to advance all of it. Each tick
 * applies the shake first, then starts or moves tracked sounds, then ticks each effect list and
 * drops entries that report finished.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.PlayTrackedSoundPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientEffects {

    // --- Camera Shake Variables ---
    private static float currentShakeIntensity = 0.0f;
    /**
     * Ticks of shake left; zero means idle, which lets any new trigger replace the current shake.
     */
    private static int shakeDurationTicks = 0;
    private static float currentPushIntensity = 0.0f;
    /**
     * Rotation applied on the previous shake tick, kept so it can be undone before the next offset
     * and after the shake ends; without this the view would drift by every applied offset.
     */
    private static float lastYawOffset = 0.0f;
    private static float lastPitchOffset = 0.0f;
    private static final Random random = new Random();
    /**
     * These are plain ArrayLists iterated in onClientTick, so adding to one while it is being
     * iterated would throw ConcurrentModificationException.
     */
    private static final List<PhysicsBasedExplosionEffect> activeExplosions = new ArrayList<>();
    private static final List<TrackedSound> activeTrackedSounds = new ArrayList<>();
    private static final List<ShockwaveEffect> activeShockwaves = new ArrayList<>();
    private static final List<GroundDustEffect> activeDustClouds = new ArrayList<>();
    private static final List<MistEffect> activeMistEffects = new ArrayList<>();

    // --- Fake Sound Class ---
    private static class TrackedSound {
        /**
         * A sound that waits delayTicks client ticks before playing, then is moved every 10 ticks
         * so it stays a fixed distance from the player in the explosion's direction.
         */
        final Vec3 explosionPos;
        final SoundEvent sound;
        final float volume;
        final float pitch;
        /**
         * Not final because it is counted down each tick until the sound starts.
         */
        long delayTicks;

        PositionalSoundInstance soundInstance;
        boolean started = false;

        /**
         * Starts at 0, so the first reposition happens on the tick after the sound starts, then
         * every 10 ticks.
         */
        private int updateCooldown = 0;

        TrackedSound(Vec3 explosionPos, SoundEvent sound, float volume, float pitch, long delayTicks) {
            this.explosionPos = explosionPos;
            this.sound = sound;
            this.volume = volume;
            this.pitch = pitch;
            this.delayTicks = delayTicks;
        }

        public void tick(Player player, SoundManager soundManager, RandomSource random) {
            if (soundInstance != null && soundInstance.m_7801_()) {
                return;
            }
            if (!started) {
                delayTicks--;
                // The decrement runs before the check, so a delay of 1, 0 or a negative value all
                // start the sound on the first tick.
                if (delayTicks <= 0) {
                    Vec3 soundPos = calculateSoundPosition(player, explosionPos);
                    soundInstance = new PositionalSoundInstance(
                            sound, SoundSource.BLOCKS, volume, pitch, random,
                            soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_
                    );
                    soundManager.m_120367_(soundInstance);
                    started = true;
                }
            } else {
                updateCooldown--;
                if (updateCooldown <= 0) {
                    updateCooldown = 10;
                    Vec3 newSoundPos = calculateSoundPosition(player, explosionPos);
                    soundInstance.updatePosition(newSoundPos);
                }
            }
        }

        /**
         * Only true after the sound has started; a sound still counting down is never reported
         * finished.
         */
        public boolean isFinished() {
            return soundInstance != null && soundInstance.m_7801_();
        }
    }

    public static void addTrackedSound(PlayTrackedSoundPacket msg) {
        // Sound ids absent from the registry are dropped without error.
        var sound = ForgeRegistries.SOUND_EVENTS.getValue(msg.getSoundId());
        if (sound != null) {
            activeTrackedSounds.add(new TrackedSound(
                    msg.getExplosionPos(),
                    sound,
                    msg.getVolume(),
                    msg.getPitch(),
                    msg.getDelayTicks()
            ));
        }
    }

    /**
     * Places the sound 45 blocks from the player's eye position along the direction to the
     * explosion, whatever the real distance; for an explosion 200 blocks east the sound sits 45
     * blocks east.
     */
    private static Vec3 calculateSoundPosition(Player player, Vec3 explosionPos) {
        final float FIXED_DISTANCE = 45.0f;
        Vec3 playerPos = player.m_146892_();
        Vec3 direction = explosionPos.m_82546_(playerPos).m_82541_();
        // When the player stands at the explosion the direction has near-zero length, so the view
        // direction is used instead.
        if (direction.m_82556_() < 0.001) {
            direction = player.m_20154_();
        }
        return playerPos.m_82549_(direction.m_82490_(FIXED_DISTANCE));
    }

    private static void handleTrackedSoundsTick() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player or sound manager nothing is ticked, so queued delays pause rather than
        // count down.
        if (mc.f_91074_ == null || mc.m_91106_() == null) {
            return;
        }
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
     * A new shake wins if it is stronger, if none is running, or if it lasts longer; a weaker but
     * longer shake therefore replaces a stronger one, intensity included. Otherwise the call is
     * ignored.
     */
    public static void triggerLocalCameraShake(float intensity, int durationTicks, float pushIntensity) {
        if (intensity > currentShakeIntensity || shakeDurationTicks == 0 || durationTicks > shakeDurationTicks) {
            currentShakeIntensity = intensity;
            shakeDurationTicks = durationTicks;
            currentPushIntensity = pushIntensity;
        }
    }

    public static void triggerRealisticExplosion(Vec3 position, float power) {
        activeExplosions.add(new PhysicsBasedExplosionEffect(position, power));
    }

    /**
     * Each effect is ticked before its isFinished check, so finished effects get one last tick
     * before removal.
     */
    public static void onClientTick() {
        handleCameraShakeTick();
        handleTrackedSoundsTick();
        // Tick active explosion fragments
        for (PhysicsBasedExplosionEffect explosion : activeExplosions) {
            explosion.tick();
        }
        activeExplosions.removeIf(PhysicsBasedExplosionEffect::isFinished);

        // Tick active shockwaves
        Iterator<ShockwaveEffect> shockwaveIterator = activeShockwaves.iterator();
        while (shockwaveIterator.hasNext()) {
            ShockwaveEffect shockwave = shockwaveIterator.next();
            shockwave.tick();
            if (shockwave.isFinished()) {
                shockwaveIterator.remove();
            }
        }

        // Tick active dust clouds
        Iterator<GroundDustEffect> dustIterator = activeDustClouds.iterator();
        while(dustIterator.hasNext()) {
            GroundDustEffect dustEffect = dustIterator.next();
            dustEffect.tick();
            if (dustEffect.isFinished()) {
                dustIterator.remove();
            }
        }

        // Tick active mist effects
        Iterator<MistEffect> mistIterator = activeMistEffects.iterator();
        while(mistIterator.hasNext()) {
            MistEffect mistEffect = mistIterator.next();
            mistEffect.tick();
            if (mistEffect.isFinished()) {
                mistIterator.remove();
            }
        }
    }

    public static void triggerShockwave(Vec3 position, float power) {
        activeShockwaves.add(new ShockwaveEffect(position, power));
    }

    public static void triggerDustCloud(Vec3 position, float power) {
        // Only dust clouds are gated by the client config; the other triggers always queue.
        if (!Config.CLIENT.enableGroundDustEffect.get()) return;
        activeDustClouds.add(new GroundDustEffect(position, power));
    }

    public static void triggerMistEffect(Vec3 position, float power) {
        activeMistEffects.add(new MistEffect(position, power));
    }

    private static void handleCameraShakeTick() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        // With no player the shake state is cleared so a stale shake cannot resume later.
        if (player == null) {
            if (shakeDurationTicks > 0 || lastYawOffset != 0.0f || lastPitchOffset != 0.0f) {
                if (mc.f_91074_ != null) {
                    mc.f_91074_.m_19884_(-lastYawOffset, -lastPitchOffset);
                }
                lastYawOffset = 0.0f;
                lastPitchOffset = 0.0f;
                shakeDurationTicks = 0;
                currentShakeIntensity = 0.0f;
                currentPushIntensity = 0.0f;
            }
            return;
        }

        if (shakeDurationTicks > 0) {
            // Undo last frame's rotation to get a clean reference point
            player.m_19884_(-lastYawOffset, -lastPitchOffset);

            // Intensity decays with the square root of remaining ticks over a reference length of
            // (int)(intensity*100+20), at least 1. Example: intensity 0.5 gives a reference of 70;
            // at 35 ticks left the factor is sqrt(0.5), about 0.707, so actual intensity is about
            // 0.354 and maxAngleDeg about 7.07.
            float actualIntensity = currentShakeIntensity * Mth.m_14116_((float) shakeDurationTicks / Math.max(1, (int)(currentShakeIntensity * 100.0f + 20)));
            // Durations longer than the reference push the factor above 1; the clamp holds
            // intensity at its starting value until the remaining ticks drop below the reference.
            actualIntensity = Mth.m_14036_(actualIntensity, 0.0f, currentShakeIntensity);

            // Maximum shake angle in degrees
            float maxAngleDeg = actualIntensity * 20.0f;

            // Yaw offset is uniform within plus or minus maxAngleDeg; pitch gets half that range.
            float yawChange = (random.nextFloat() - 0.5f) * 2.0f * maxAngleDeg;
            float pitchChange = (random.nextFloat() - 0.5f) * 2.0f * maxAngleDeg * 0.5f;

            player.m_19884_(yawChange, pitchChange);

            lastYawOffset = yawChange;
            lastPitchOffset = pitchChange;

            if (currentPushIntensity > 0) {
                // Adds a random horizontal push each tick, with no vertical part, scaled by both
                // the push setting and the decayed intensity.
                float pushFactor = currentPushIntensity * 0.5f * actualIntensity;
                player.m_5997_(
                        (random.nextDouble() - 0.5) * pushFactor,
                        0,
                        (random.nextDouble() - 0.5) * pushFactor
                );
            }
            // The offset from this last tick stays applied when this reaches zero; the else branch
            // undoes it on the next tick.
            shakeDurationTicks--;
        } else {
            // Runs once after a shake ends, since the offsets are zeroed here.
            if (lastYawOffset != 0.0f || lastPitchOffset != 0.0f) {
                player.m_19884_(-lastYawOffset, -lastPitchOffset); // Final reset from last offset
                lastYawOffset = 0.0f;
                lastPitchOffset = 0.0f;
                currentShakeIntensity = 0.0f;
                currentPushIntensity = 0.0f;
            }
        }
    }
}
