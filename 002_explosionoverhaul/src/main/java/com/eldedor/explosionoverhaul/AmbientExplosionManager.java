/*
 * Schedules and plays distant explosion events for each online player, driven by per-player
 * countdowns. onServerTick advances a PlayerTimer per player, kept in a static map keyed by UUID
 * that login and logout also update. When a timer expires it picks an event type, a position and a
 * sound environment, and builds a list of timed sounds. Each sound is then sent with a delay that
 * grows with distance, together with camera shake, cave dust, falling-stone sounds and lamp
 * flicker where they apply. All settings are read from Config on each use, so config changes apply
 * to the next event.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class AmbientExplosionManager {

    /**
     * Shared by every level that calls onServerTick; an entry is created on first tick if login
     * did not add one.
     */
    private static final Map<UUID, PlayerTimer> playerTimers = new HashMap<>();

    private enum SoundEnvironment {
        SURFACE,
        CAVE
    }

    private enum AmbientEventType {
        SINGLE,
        CHAIN_REACTION,
        SHELLING
    }

    // Helper record to pass sound info to playSoundForEnvironment
    private record AmbientSoundData(float power, long delay, boolean isShellingShot) {}

    public static void onServerTick(ServerLevel level) {
        if (!Config.COMMON.ambient.enableAmbientExplosions.get()) {
            // Clearing while disabled means that, once re-enabled, every player starts a fresh
            // countdown through computeIfAbsent instead of resuming a stale one.
            if (!playerTimers.isEmpty()) playerTimers.clear();
            return;
        }

        for (ServerPlayer player : level.m_6907_()) {
            PlayerTimer timer = playerTimers.computeIfAbsent(player.m_20148_(), id -> new PlayerTimer(level.m_213780_()));
            timer.tick(player);
        }
    }

    public static void onPlayerLoggedIn(ServerPlayer player) {
        playerTimers.put(player.m_20148_(), new PlayerTimer(player.f_8924_.m_129783_().m_213780_()));
    }

    public static void onPlayerLoggedOut(ServerPlayer player) {
        playerTimers.remove(player.m_20148_());
    }

    /**
     * Maps explosion power and listener distance to shake strength: power falls into one of seven
     * categories, distance into four bands, and the pair selects a shake level and duration.
     * Example: power 20 at 300 blocks is category 4 in the medium band, giving level 3, 0.40
     * intensity and 20 ticks.
     */
    private static ServerExplosionHandler.CameraShakeProfile determineCameraShakeProfile(float power, double distance, boolean playerInCave, ServerLevel level) {
        float intensity = 0f;
        int baseDuration = 20;
        float pushIntensity = 0f;

        final int CLOSE_DISTANCE = 50;
        final int MEDIUM_DISTANCE = 500;
        final int FAR_DISTANCE = 1000;
        final int SUPER_FAR_DISTANCE = 5000;

        int powerCategory;
        if (power <= 3.0f) {
            powerCategory = 1;
        } else if (power <= 6.0f) {
            powerCategory = 2;
        } else if (power <= 14.0f) {
            powerCategory = 3;
        } else if (power <= 30.0f) {
            powerCategory = 4;
        } else if (power <= 60.0f) {
            powerCategory = 5;
        } else if (power <= 99.0f) {
            powerCategory = 6;
        } else {
            powerCategory = 7;
        }

        int shakeLevel = 0;

        // The bands are checked from nearest outward; past 5000 blocks no branch matches and
        // shakeLevel stays 0.
        if (distance <= CLOSE_DISTANCE) {
            if (powerCategory >= 7) { shakeLevel = 5; baseDuration = 50;
            } else if (powerCategory == 6) { shakeLevel = 5; baseDuration = 40;
            } else if (powerCategory == 5) { shakeLevel = 4; baseDuration = 35;
            } else if (powerCategory == 4) { shakeLevel = 4; baseDuration = 30;
            } else if (powerCategory == 3) { shakeLevel = 3; baseDuration = 25;
            } else if (powerCategory == 2) { shakeLevel = 3; baseDuration = 20;
            } else if (powerCategory == 1) { shakeLevel = 2; baseDuration = 15; }
        } else if (distance <= MEDIUM_DISTANCE) {
            if (powerCategory >= 7) { shakeLevel = 4; baseDuration = 35;
            } else if (powerCategory == 6) { shakeLevel = 4; baseDuration = 30;
            } else if (powerCategory == 5) { shakeLevel = 3; baseDuration = 25;
            } else if (powerCategory == 4) { shakeLevel = 3; baseDuration = 20;
            } else if (powerCategory <= 3) { shakeLevel = 2; baseDuration = 15; }
        } else if (distance <= FAR_DISTANCE) {
            // In the far band, power categories 1 to 3 set nothing and so produce no shake.
            if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 25;
            } else if (powerCategory == 6) { shakeLevel = 3; baseDuration = 20;
            } else if (powerCategory == 5) { shakeLevel = 2; baseDuration = 15;
            } else if (powerCategory == 4) { shakeLevel = 2; baseDuration = 10; }
        } else if (distance <= SUPER_FAR_DISTANCE) {
            if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 20;
            } else if (powerCategory == 6) { shakeLevel = 2; baseDuration = 15;
            } else if (powerCategory == 5) { shakeLevel = 1; baseDuration = 10; }
        }

        switch (shakeLevel) {
            case 1 -> intensity = 0.06f;
            case 2 -> intensity = 0.18f;
            case 3 -> intensity = 0.40f;
            case 4 -> intensity = 0.65f;
            case 5 -> intensity = 0.90f;
            // Level 0 zeroes both intensity and duration, so callers can skip sending a packet.
            default -> {
                intensity = 0f;
                baseDuration = 0;
            }
        }

        // Push only applies underground at level 2 or above. Example: power 20 at level 3 gives
        // basePush 0.065, times 20/8 is 0.1625, which stays within the 0.04 to 0.25 clamp.
        if (playerInCave && intensity > 0f && shakeLevel >= 2) {
            float basePush = 0.02f + (shakeLevel * 0.015f);
            pushIntensity = Math.min(basePush * (power / 8.0f), 0.25f);
            pushIntensity = Math.max(0.04f, pushIntensity);
        }

        // A visible shake gets at least 5 ticks; anything below 0.01 is zeroed entirely, push
        // included.
        if (intensity > 0.01f) {
            if (baseDuration < 5) baseDuration = 5;
        } else if (intensity < 0.01f) {
            intensity = 0f;
            baseDuration = 0;
            pushIntensity = 0f;
        }

        return new ServerExplosionHandler.CameraShakeProfile(intensity, baseDuration, pushIntensity);
    }

    /**
     * Holds one player's countdown in ticks and runs a whole ambient event when it expires.
     */
    private static class PlayerTimer {
        private final RandomSource random;
        private int timeUntilNextEvent;

        PlayerTimer(RandomSource random) {
            this.random = random;
            resetTimer();
        }

        private void resetTimer() {
            int min = Config.COMMON.ambient.minTimeBetweenExplosions.get();
            int max = Config.COMMON.ambient.maxTimeBetweenExplosions.get();
            // A min not below max disables randomness and uses min as a fixed interval.
            if (min >= max) {
                timeUntilNextEvent = min;
            } else {
                timeUntilNextEvent = random.m_216339_(min, max);
            }
        }

        public void tick(ServerPlayer player) {
            // The test uses the value before decrementing, so a countdown of 3 fires on the fourth
            // tick and the event runs before the timer is reset.
            if (timeUntilNextEvent-- <= 0) {
                generateAndPlayAmbientEventForPlayer(player);
                resetTimer();
            }
        }
        private void generateAndPlayAmbientEventForPlayer(ServerPlayer player) {
            // Select the type of event
            Config.Common.Ambient.Scenarios scenarios = Config.COMMON.ambient.scenarios;
            int singleWeight = scenarios.singleExplosionWeight.get();
            int chainWeight = scenarios.chainReactionWeight.get();
            int shellingWeight = scenarios.shellingWeight.get();
            int totalWeight = singleWeight + chainWeight + shellingWeight;
            // All weights at zero means no event at all this cycle; the timer is still reset by
            // tick.
            if (totalWeight <= 0) return;

            int roll = random.m_188503_(totalWeight);
            AmbientEventType eventType;
            // Weighted choice by subtraction: with weights 5, 3, 2 a roll of 6 becomes 1 after the
            // single weight and -2 after the chain weight, so CHAIN_REACTION is chosen.
            if ((roll -= singleWeight) < 0) {
                eventType = AmbientEventType.SINGLE;
            } else if ((roll -= chainWeight) < 0) {
                eventType = AmbientEventType.CHAIN_REACTION;
            } else {
                eventType = AmbientEventType.SHELLING;
            }

            // Position, environment and dripstone effects shared by the whole event
            Vec3 eventPos = generateEventPosition(player);
            SoundEnvironment chosenEnv = determineSoundEnvironment(player, eventPos);
            // A disabled environment aborts the event before dripstone or any sound is produced.
            if (chosenEnv == null) {
                return;
            }
            boolean playerInHouse = ServerExplosionHandler.isInHouse(player.m_284548_(), player.m_20183_(), player.m_146892_().f_82480_);

            BlockPos dripstoneCenter = player.m_20183_();
            // This power comes from its own generatePower call, separate from the sound powers
            // below, and is rounded up to an int; a zero tier result gives 0.
            int explosionPower = (int) Math.ceil(generatePower());
            DripstoneEffects.handleDripstoneFall(player.m_284548_(), dripstoneCenter, explosionPower, player.m_217043_());

            List<AmbientSoundData> soundsToPlay = new ArrayList<>();

            // Generate the list of sounds based on the event type
            switch (eventType) {
                case SINGLE -> {
                    float power = generatePower();
                    // generatePower returns 0 when no tier matches, and such a sound is dropped.
                    if (power > 0) {
                        soundsToPlay.add(new AmbientSoundData(power, 0L, false));
                    }
                }
                case CHAIN_REACTION -> {
                    int minShots = (int) scenarios.minChainReactionShots.get();
                    int maxShots = (int) scenarios.maxChainReactionShots.get();
                    // The upper bound is passed as max + 1 so the configured maximum shot count
                    // can be picked.
                    int shotCount = (minShots >= maxShots) ? minShots : random.m_216339_(minShots, maxShots + 1);
                    long cumulativeDelay = 0L;
                    for (int i = 0; i < shotCount; i++) {
                        // Progress runs from 0 for the first shot to 1 for the last and is
                        // squared, so power rises slowly then sharply; a single shot uses progress
                        // 1.
                        float progress = shotCount > 1 ? (float) i / (shotCount - 1) : 1.0f;
                        float power = Mth.m_14179_(progress * progress, 1.0f, 40.0f) + (random.m_188501_() * 4.0f);

                        int minDelay = (int) scenarios.minTimeBetweenChainShots.get();
                        int maxDelay = (int) scenarios.maxTimeBetweenChainShots.get();
                        int calculatedDelay = (minDelay >= maxDelay) ? minDelay : random.m_216339_(minDelay, maxDelay + 1);
                        // Delays accumulate before the first add, so even the first chain shot
                        // waits one random gap.
                        cumulativeDelay += calculatedDelay;

                        soundsToPlay.add(new AmbientSoundData(power, cumulativeDelay, false));
                    }
                }
                case SHELLING -> {
                    float shotPower = 1.0f + (random.m_188501_() * 3.0f);
                    float impactPower = 5.0f + (random.m_188501_() * 10.0f);

                    int minDelay = (int) scenarios.minShellingDelay.get();
                    int maxDelay = (int) scenarios.maxShellingDelay.get();
                    long impactDelay = (minDelay >= maxDelay) ? minDelay : random.m_216339_(minDelay, maxDelay + 1);

                    // The shot is flagged so playSoundForEnvironment skips dust, shake and lamp
                    // effects for it and only plays its sound.
                    soundsToPlay.add(new AmbientSoundData(shotPower, 0L, true)); // Shot has no delay
                    soundsToPlay.add(new AmbientSoundData(impactPower, impactDelay, false)); // Impact has the calculated delay
                }
            }
            // Play all sounds from the generated list
            for (AmbientSoundData soundData : soundsToPlay) {
                playSoundForEnvironment(player, player.m_284548_(), soundData.power(), chosenEnv, playerInHouse, soundData.delay(), soundData.isShellingShot(), eventPos);
            }
        }

        private Vec3 generateEventPosition(ServerPlayer player) {
            int minDst = Config.COMMON.ambient.minExplosionDistance.get();
            int maxDst = Config.COMMON.ambient.maxExplosionDistance.get();
            // Picks a point on a circle around the player at a random distance between the
            // configured bounds; the height is always the player's own.
            double distance = (minDst >= maxDst) ? minDst : minDst + random.m_188500_() * (maxDst - minDst);
            double angle = random.m_188500_() * 2.0 * Math.PI;
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            double y = player.m_20186_();
            return new Vec3(x, y, z);
        }

        private float generatePower() {
            Config.Common.Ambient.PowerTiers weights = Config.COMMON.ambient.powerTiers;
            int totalWeight = weights.tier1_weight.get() + weights.tier2_weight.get() + weights.tier3_weight.get() + weights.tier4_weight.get() + weights.tier5_weight.get();
            // Tiers are chosen by the same subtraction scheme as event types; zero total weight
            // yields power 0.
            if (totalWeight <= 0) return 0;
            int roll = random.m_188503_(totalWeight);

            if ((roll -= weights.tier1_weight.get()) < 0) return 1.0f + random.m_188501_() * 3.0f;
            if ((roll -= weights.tier2_weight.get()) < 0) return 5.0f + random.m_188501_() * 10.0f;
            if ((roll -= weights.tier3_weight.get()) < 0) return 16.0f + random.m_188501_() * 24.0f;
            if ((roll -= weights.tier4_weight.get()) < 0) return 41.0f + random.m_188501_() * 39.0f;
            // The top tier scales up to the configured maximum ambient power, starting from 81.
            if ((roll -= weights.tier5_weight.get()) < 0) return 81.0f + random.m_188501_() * (Config.COMMON.ambient.maxAmbientExplosionPower.get().floatValue() - 81.0f);

            return 0;
        }

        private SoundEnvironment determineSoundEnvironment(ServerPlayer player, Vec3 eventPos) {
            // The environment depends only on where the player stands; a disabled environment
            // returns null and cancels the event.
            boolean isPlayerInCave = ServerExplosionHandler.isInNaturalCave(player.m_284548_(), player.m_20183_());
            Config.Common.Ambient.SoundTypes soundTypes = Config.COMMON.ambient.soundTypes;

            if (isPlayerInCave) {
                return soundTypes.enableCaveSounds.get() ? SoundEnvironment.CAVE : null;
            } else {
                return soundTypes.enableSurfaceSounds.get() ? SoundEnvironment.SURFACE : null;
            }
        }

        private void playSoundForEnvironment(ServerPlayer player, ServerLevel level, float power, SoundEnvironment env, boolean playerInHouse, long baseDelay, boolean isShellingShot, Vec3 eventPos) {
            double distance = player.m_20182_().m_82554_(eventPos);
            double explosionY;
            boolean explosionIsInCaveLocation;
            boolean playerInCave = false;

            switch (env) {
                case CAVE -> {
                    // Underground sounds take a height near the player's, randomly offset, rather
                    // than the event's surface height.
                    explosionY = player.m_20186_() + (random.m_188500_() - 0.5) * 20.0;
                    explosionIsInCaveLocation = true;
                    playerInCave = true;

                    if (!isShellingShot && Config.COMMON.ambient.soundTypes.enableAmbientCaveDust.get()) {
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SpawnAmbientCaveDustPacket(power));
                        // Dust sound chance grows with power, e.g. power 10 gives 0.3 + 0.2 = 0.5;
                        // its delay adds random jitter to the base delay.
                        if (random.m_188500_() < 0.3 + power * 0.02) {
                            ExplosionOverhaul.addDelayedSound(player, ModSounds.DUST_SOUND.get(), SoundSource.AMBIENT, (float) player.m_20185_(), (float) player.m_20186_(), (float) player.m_20189_(), 0.7f, 1.0f, player.m_217043_().m_188505_(), baseDelay + random.m_188503_(40));
                        }
                        // Falling stones need power above 15 and a roll under 0.05 + power *
                        // 0.005, e.g. 0.15 at power 20.
                        if (random.m_188500_() < 0.05 + power * 0.005 && power > 15) {
                            ExplosionOverhaul.addDelayedSound(player, ModSounds.FALLING_STONES_SOUND.get(), SoundSource.AMBIENT, (float) player.m_20185_(), (float) player.m_20186_(), (float) player.m_20189_(), 0.9f, 1.0f, player.m_217043_().m_188505_(), baseDelay + random.m_188503_(50));
                        }
                    }
                }
                case SURFACE -> {
                    explosionY = eventPos.m_7098_();
                    explosionIsInCaveLocation = false;
                }
                default -> {
                    return;
                }
            }

            Vec3 finalExplosionPos = new Vec3(eventPos.m_7096_(), explosionY, eventPos.m_7094_());
            List<SoundEvent> soundPool = ServerExplosionHandler.getSoundPool(level, power, distance, playerInHouse, explosionIsInCaveLocation);
            if (soundPool != null && !soundPool.isEmpty()) {
                SoundEvent sound = soundPool.get(random.m_188503_(soundPool.size()));
                ResourceLocation soundId = ForgeRegistries.SOUND_EVENTS.getKey(sound);
                // An unregistered sound stops the whole call, so no shake or lamp flicker is sent
                // either.
                if (soundId == null) {
                    return;
                }

                // Volume scales linearly and caps at 90, e.g. power 5 gives 50 and power 12 is
                // capped.
                float volume = Math.min(power * 10.0f, 90.0f);
                float pitch = 0.95f + random.m_188501_() * 0.10f;
                double speedOfSound = 17.15;
                // The sound is delayed by travel time at 17.15 blocks per tick plus the event's
                // base delay; 500 blocks adds 29 ticks.
                long delayTicksEffect = baseDelay + (long)(distance / speedOfSound);

                if (!isShellingShot) {
                    ServerExplosionHandler.CameraShakeProfile shakeProfile = determineCameraShakeProfile(power, distance, playerInCave, level);
                    if (shakeProfile.intensity() > 0 && shakeProfile.durationTicks() > 0) {
                        // Shake delay rounds the travel time while the sound delay truncates it,
                        // so they can differ by one tick, e.g. 26 blocks gives 2 here and 1 for
                        // the sound.
                        int delayTicks = (int) Math.max(0L, baseDelay + Math.round(distance / speedOfSound));
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new CameraShakePacket(shakeProfile.intensity(), shakeProfile.durationTicks(), shakeProfile.pushIntensity(), delayTicks));
                    }

                    float lampFlickerPowerThreshold;
                    // Farther explosions need more power to flicker lamps: above 1000 blocks 31,
                    // above 500 blocks 20, above 50 blocks 10, otherwise 4.
                    if (distance > 1000) lampFlickerPowerThreshold = 31.0f;
                    else if (distance > 500) lampFlickerPowerThreshold = 20.0f;
                    else if (distance > 50) lampFlickerPowerThreshold = 10.0f;
                    else lampFlickerPowerThreshold = 4.0f;

                    if (power >= lampFlickerPowerThreshold) {
                        RedstoneLampEffects.triggerLampFlicker(level, player, power, delayTicksEffect, distance);
                    }
                }

                // Cave sounds are queued at the player's own position; surface sounds go to the
                // client with the explosion position and the in-house flag.
                boolean useAmbientSound = env == SoundEnvironment.CAVE;

                if (useAmbientSound) {
                    ExplosionOverhaul.addDelayedSound(player, sound, SoundSource.AMBIENT, (float) player.m_20185_(), (float) player.m_20186_(), (float) player.m_20189_(), volume, pitch, player.m_217043_().m_188505_(), delayTicksEffect);
                } else {
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new PlayTrackedSoundPacket(finalExplosionPos, soundId, volume, pitch, delayTicksEffect, playerInHouse));
                }
            }
        }
    }
}
