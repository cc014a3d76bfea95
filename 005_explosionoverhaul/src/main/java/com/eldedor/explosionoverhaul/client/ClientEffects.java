/*
 * Keeps all client-side explosion feedback in static state: a camera shake with its timer, sounds
 * that start after a delay, and lists of explosion, shockwave, dust and mist effects. The trigger
 * and add methods only record work. onClientTick advances the shake, the sounds and every listed
 * effect, and drops those that report finished. Tracked sounds are placed using a block ray
 * between the player and the explosion, and are placed again every 10 ticks while they play. The
 * shake undoes the previous tick's random rotation before adding a new one, so offsets do not pile
 * up.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.PlayTrackedSoundPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraftforge.registries.ForgeRegistries;

public class ClientEffects {
    /**
     * Shake state is set by triggerLocalCameraShake and counted down and cleared by
     * handleCameraShakeTick. The last offsets hold the rotation applied in the previous tick so
     * that it can be undone.
     */
    private static float currentShakeIntensity = 0;
    private static int shakeDurationTicks = 0;
    private static float currentPushIntensity = 0;
    private static float lastYawOffset = 0;
    private static float lastPitchOffset = 0;
    private static final Random random = new Random();
    private static final List<PhysicsBasedExplosionEffect> activeExplosions = new ArrayList<>();
    private static final List<TrackedSound> activeTrackedSounds = new ArrayList<>();
    private static final List<ShockwaveEffect> activeShockwaves = new ArrayList<>();
    private static final List<GroundDustEffect> activeDustClouds = new ArrayList<>();
    private static final List<MistEffect> activeMistEffects = new ArrayList<>();

    /**
     * A sound that waits delayTicks ticks and then plays at a computed position that follows the
     * player. isPlayerInHouse is fixed at creation and decides the ray direction in
     * calculateSoundPosition.
     */
    private static class TrackedSound {
        final Vec3 explosionPos;
        final SoundEvent sound;
        final float volume;
        final float pitch;
        long delayTicks;
        PositionalSoundInstance soundInstance;
        boolean started = false;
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
            // Once the started instance reports m_7801_, nothing more is done here, and
            // handleTrackedSoundsTick removes it through isFinished.
            if (this.soundInstance != null && this.soundInstance.m_7801_()) return;
            if (!started) {
                // The delay is counted down before the test, so a delay of 3 starts the sound on
                // the third tick, and a delay of 0 or less starts it on the first.
                this.delayTicks--;
                if (this.delayTicks <= 0) {
                    Vec3 soundPos = calculateSoundPosition(player, this.explosionPos, this.isPlayerInHouse);
                    this.soundInstance = new PositionalSoundInstance(this.sound, SoundSource.BLOCKS, this.volume, this.pitch, random, soundPos.f_82479_, soundPos.f_82480_, soundPos.f_82481_);
                    soundManager.m_120367_(this.soundInstance);
                    started = true;
                }
            } else {
                // updateCooldown begins at 0, so the first re-placement happens on the tick after
                // the start and then every 10 ticks.
                updateCooldown--;
                if (updateCooldown <= 0) {
                    updateCooldown = 10;
                    Vec3 newSoundPos = calculateSoundPosition(player, this.explosionPos, this.isPlayerInHouse);
                    this.soundInstance.updatePosition(newSoundPos);
                }
            }
        }

        /**
         * A sound still waiting for its delay has no instance, so it is never reported finished
         * and stays in the list.
         */
        public boolean isFinished() { return this.soundInstance != null && this.soundInstance.m_7801_(); }
    }

    public static void addTrackedSound(PlayTrackedSoundPacket msg) {
        // A sound id missing from the registry drops the message without any effect.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(msg.getSoundId());
        if (sound != null) {
            activeTrackedSounds.add(new TrackedSound(msg.getExplosionPos(), sound, msg.getVolume(), msg.getPitch(), msg.getDelayTicks(), msg.isPlayerInHouse()));
        }
    }

    /**
     * With isPlayerInHouse the ray runs from the explosion to the player; otherwise it runs from
     * the player to the explosion. If nothing blocks the ray, the sound is put 45 blocks from the
     * player toward the explosion. If a block is hit, the sound sits at the hit point moved 0.1
     * back toward the ray's start, which keeps it on the start side of the surface.
     */
    private static Vec3 calculateSoundPosition(Player player, Vec3 explosionPos, boolean isPlayerInHouse) {
        float FIXED_DISTANCE = 45.0f;   //sound distance
        Vec3 playerPos = player.m_146892_();
        Vec3 startPos = isPlayerInHouse ? explosionPos : playerPos;
        Vec3 endPos = isPlayerInHouse ? playerPos : explosionPos;
        ClipContext context = new ClipContext(startPos, endPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        BlockHitResult hitResult = player.m_9236_().m_45547_(context);
        if (hitResult.m_6662_() == HitResult.Type.MISS) {
            Vec3 direction = explosionPos.m_82546_(playerPos).m_82541_();
            // Falls back to a vector from the player when the direction to the explosion is too
            // small (below 0.001), as when both points coincide.
            if (direction.m_82556_() < 0.001) direction = player.m_20154_();
            return playerPos.m_82549_(direction.m_82490_(FIXED_DISTANCE));
        } else {
            Vec3 hitPos = hitResult.m_82450_();
            Vec3 rayDir = endPos.m_82546_(startPos).m_82541_();
            return hitPos.m_82546_(rayDir.m_82490_(0.1));
        }
    }

    private static void handleTrackedSoundsTick() {
        Minecraft mc = Minecraft.m_91087_();
        // With no player or no sound manager the whole pass is skipped, so delays do not count
        // down until both exist.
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

    public static void triggerLocalCameraShake(float intensity, int durationTicks, float pushIntensity) {
        if (!Config.CLIENT.enableCameraShake.get()) {
            return;
        }
        float amplifiedIntensity = intensity * Config.CLIENT.cameraShakeAmplifier.get().floatValue();
        float amplifiedPush = pushIntensity * Config.CLIENT.cameraShakeAmplifier.get().floatValue();
        // A new shake replaces the running one only when it is stronger, when none is running, or
        // when it lasts longer, and all three values are then overwritten together. For example, a
        // running shake of 2.0 with 10 ticks left is replaced by a shake of 1.0 for 20 ticks,
        // which lowers the strength to 1.0.
        if (amplifiedIntensity > currentShakeIntensity || shakeDurationTicks == 0 || durationTicks > shakeDurationTicks) {
            currentShakeIntensity = amplifiedIntensity;
            shakeDurationTicks = durationTicks;
            currentPushIntensity = amplifiedPush;
        }
    }

    public static void triggerRealisticExplosion(Vec3 position, float power) {
        activeExplosions.add(new PhysicsBasedExplosionEffect(position, power));
    }

    public static void onClientTick() {
        handleCameraShakeTick();
        handleTrackedSoundsTick();
        // Each effect is ticked once, then removed in the same pass if it reports finished after
        // that tick.
        activeExplosions.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
        activeShockwaves.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
        activeDustClouds.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
        activeMistEffects.removeIf(effect -> { effect.tick(); return effect.isFinished(); });
    }

    public static void triggerShockwave(Vec3 position, float power) { activeShockwaves.add(new ShockwaveEffect(position, power)); }
    public static void triggerDustCloud(Vec3 position, float power) {
        if (!Config.CLIENT.enableGroundDustEffect.get()) return;
        activeDustClouds.add(new GroundDustEffect(position, power));
    }
    public static void triggerMistEffect(Vec3 position, float power) {
        activeMistEffects.add(new MistEffect(position, power));
    }
    
    public static void triggerAmbientCaveDust(float power) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) {
            return;
        }

        // The count grows with power: power 40 gives 15 + (int)(4 * 3.5) = 29 before the m_14045_
        // call with 10 and 70.
        int particleCount = 15 + (int)((power / 10.0f) * 3.5);
        particleCount = Mth.m_14045_(particleCount, 10, 70);
        BlockPos playerPos = player.m_20183_();
        BlockState ceilingState = Blocks.f_50069_.m_49966_();

        // Scans 3 to 9 blocks above the player and takes the first state for which m_60795_ is
        // false, so the particles use that block instead of the default state set above.
        for (int i = 3; i < 10; i++) {
            BlockState state = level.m_8055_(playerPos.m_6630_(i));
            if (!state.m_60795_()) {
                ceilingState = state;
                break;
            }
        }

        for (int i = 0; i < particleCount; i++) {
            // Particles start in a 16 by 16 area centred on the player, 4 to 10 blocks above, with
            // a downward speed of 0.15.
            double x = player.m_20185_() + (random.nextDouble() - 0.5) * 16.0;
            double z = player.m_20189_() + (random.nextDouble() - 0.5) * 16.0;
            double y = player.m_20186_() + 4.0 + random.nextDouble() * 6.0;
            level.m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123814_, ceilingState),
                    x, y, z,
                    0.0, -0.15, 0.0
            );
        }
    }
    
    private static void handleCameraShakeTick() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // Without a player all shake state is cleared, so no stale offset is undone or applied
        // once a player exists again.
        if (player == null) {
            if (shakeDurationTicks > 0 || lastYawOffset != 0 || lastPitchOffset != 0) {
                lastYawOffset = 0; lastPitchOffset = 0; shakeDurationTicks = 0; currentShakeIntensity = 0; currentPushIntensity = 0;
            }
            return;
        }
        // Undoing the last tick's offset first keeps the view from drifting, so each tick the
        // camera differs from the player's own aim by at most one random offset.
        player.m_19884_(-lastYawOffset, -lastPitchOffset);
        lastYawOffset = 0; lastPitchOffset = 0;
        if (shakeDurationTicks > 0) {
            // Progress is the remaining ticks over 30, for example 0.5 with 15 ticks left.
            // Intensity is the stored strength times m_14031_ of progress times PI. The yaw offset
            // below then lies in [-intensity, intensity), and the pitch offset in half that range.
            float progress = (float) shakeDurationTicks / 30f;
            float intensity = currentShakeIntensity * Mth.m_14031_(progress * (float) Math.PI);
            float yawChange = (random.nextFloat() - 0.5f) * 2.0f * intensity;
            float pitchChange = (random.nextFloat() - 0.5f) * 1.0f * intensity;
            player.m_19884_(yawChange, pitchChange);
            lastYawOffset = yawChange; lastPitchOffset = pitchChange;
            if (currentPushIntensity > 0) {
                // Each horizontal push component lies within plus or minus half of pushIntensity
                // times intensity times 0.1, and there is no vertical push.
                float pushFactor = currentPushIntensity * intensity * 0.1f;
                player.m_5997_((random.nextDouble() - 0.5) * pushFactor, 0.0, (random.nextDouble() - 0.5) * pushFactor);
            }
            shakeDurationTicks--;
        } else {
            // Once the timer has run out, both strengths are zeroed, so a finished shake leaves no
            // push or strength behind.
            currentShakeIntensity = 0; currentPushIntensity = 0;
        }
    }
}
