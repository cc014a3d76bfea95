/*
 * Schedules imagined distant explosions for each online player and plays their effects to that
 * player alone. A per-player countdown, kept in a static map keyed by UUID, fires an event when it
 * runs out and then restarts with a configured interval. Each event picks a scenario (single
 * blast, chain reaction or shelling) by weighted roll and places it on a ring around the player.
 * It then turns the event into delayed sounds, camera shake, cave dust, dripstone falls and lamp
 * flicker. onServerTick must run every tick for timers to count down, and the login and logout
 * handlers add and drop entries.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public class AmbientExplosionManager {

    /**
     * Shared by every level passed to onServerTick; entries come from login or from the first tick
     * that finds a player without one, and are removed on logout or when the feature is switched
     * off.
     */
    private static final Map<UUID, PlayerTimer> playerTimers = new HashMap<>();

    private enum SoundEnvironment { SURFACE, CAVE }
    private enum AmbientEventType { SINGLE, CHAIN_REACTION, SHELLING }
    /**
     * delay is in ticks and is added before the distance travel time; isShellingShot marks a
     * launch sound, which skips camera shake, lamp flicker and cave dust.
     */
    private record AmbientSoundData(float power, long delay, boolean isShellingShot) {}

    public static void onServerTick(class_3218 level) {
        // Clearing all timers while disabled means each player starts a fresh countdown once the
        // feature is switched back on.
        if (!Config.COMMON.ambient.enableAmbientExplosions.get()) {
            if (!playerTimers.isEmpty()) {
                playerTimers.clear();
            }
            return;
        }
        for (class_3222 player : level.method_18456()) {
            // computeIfAbsent gives a timer to players who have none, such as after the map was
            // cleared while the feature was off.
            PlayerTimer timer = playerTimers.computeIfAbsent(player.method_5667(), id -> new PlayerTimer(level.method_8409()));
            timer.tick(player);
        }
    }

    public static void onPlayerLoggedIn(class_3222 player) {
        // put replaces any existing entry, so a player who logs in again always starts a new
        // countdown.
        playerTimers.put(player.method_5667(), new PlayerTimer(player.field_13995.method_30002().method_8409()));
    }

    public static void onPlayerLoggedOut(class_3222 player) {
        playerTimers.remove(player.method_5667());
    }

    /**
     * Looks up a shake level from a power category and a distance band, then turns that level into
     * intensity and duration. Example: power 20 is category 4; at distance 300 (medium band) that
     * gives level 3, duration 20 and intensity 0.40.
     */
    private static ServerExplosionHandler.CameraShakeProfile determineCameraShakeProfile(float power, double distance, boolean playerInCave, class_3218 level) {
        float intensity = 0.0f;
        int baseDuration = 20;
        float pushIntensity = 0.0f;
        final int closeDistance = 50;
        final int mediumDistance = 500;
        final int farDistance = 1000;
        final int superFarDistance = 5000;
        int powerCategory;
        // Bounds are inclusive: power 3.0 is category 1, while 3.01 is category 2.
        if (power <= 3.0f) powerCategory = 1;
        else if (power <= 6.0f) powerCategory = 2;
        else if (power <= 14.0f) powerCategory = 3;
        else if (power <= 30.0f) powerCategory = 4;
        else if (power <= 60.0f) powerCategory = 5;
        else if (power <= 99.0f) powerCategory = 6;
        else powerCategory = 7;
        int shakeLevel = 0;

        // Band limits are inclusive too. The far band gives no shake for categories 1 to 3, the
        // super-far band none for categories 1 to 4, and past 5000 blocks the level stays 0.
        if (distance <= closeDistance) {
            if (powerCategory >= 7) { shakeLevel = 5; baseDuration = 50; }
            else if (powerCategory == 6) { shakeLevel = 5; baseDuration = 40; }
            else if (powerCategory == 5) { shakeLevel = 4; baseDuration = 35; }
            else if (powerCategory == 4) { shakeLevel = 4; baseDuration = 30; }
            else if (powerCategory == 3) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 2) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 1) { shakeLevel = 2; baseDuration = 15; }
        } else if (distance <= mediumDistance) {
            if (powerCategory >= 7) { shakeLevel = 4; baseDuration = 35; }
            else if (powerCategory == 6) { shakeLevel = 4; baseDuration = 30; }
            else if (powerCategory == 5) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 4) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory <= 3) { shakeLevel = 2; baseDuration = 15; }
        } else if (distance <= farDistance) {
            if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 6) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 5) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory == 4) { shakeLevel = 2; baseDuration = 10; }
        } else if (distance <= superFarDistance) {
            if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 6) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory == 5) { shakeLevel = 1; baseDuration = 10; }
        }

        switch (shakeLevel) {
            case 5: intensity = 0.90f; break;
            case 4: intensity = 0.65f; break;
            case 3: intensity = 0.40f; break;
            case 2: intensity = 0.18f; break;
            case 1: intensity = 0.06f; break;
            // Level 0 zeroes the duration as well, so the caller sends no shake packet.
            default: intensity = 0f; baseDuration = 0; break;
        }

        // Push applies only in caves at level 2 or above. Example: level 4 at power 20 gives
        // basePush 0.08, times 20/8 is 0.2, which sits inside the 0.04 floor and 0.25 cap.
        if (playerInCave && intensity > 0 && shakeLevel >= 2) {
            float basePush = 0.02f + (shakeLevel * 0.015f);
            pushIntensity = Math.min(basePush * (power / 8.0f), 0.25f);
            pushIntensity = Math.max(0.04f, pushIntensity);
        }

        // Any shake that is felt lasts at least 5 ticks, and anything weaker than 0.01 is dropped
        // completely.
        if (intensity > 0.01f && baseDuration < 5) baseDuration = 5;
        if (intensity < 0.01f) {
            intensity = 0f; baseDuration = 0; pushIntensity = 0f;
        }
        return new ServerExplosionHandler.CameraShakeProfile(intensity, baseDuration, pushIntensity);
    }

    /**
     * Holds one player's countdown along with the random source that every roll for that player's
     * events draws from.
     */
    private static class PlayerTimer {
        private final class_5819 random;
        private int timeUntilNextEvent;

        PlayerTimer(class_5819 random) {
            this.random = random;
            resetTimer();
        }

        private void resetTimer() {
            int min = Config.COMMON.ambient.minTimeBetweenExplosions.get();
            int max = Config.COMMON.ambient.maxTimeBetweenExplosions.get();
            // When min is not below max, min becomes a fixed interval, so the random call never
            // gets an empty range.
            if (min >= max) {
                timeUntilNextEvent = min;
            } else {
                timeUntilNextEvent = random.method_43051(min, max);
            }
        }

        public void tick(class_3222 player) {
            // Post-decrement means a countdown of N fires on tick N+1. Example: starting at 2, the
            // values go 2→1 and 1→0 without firing, and the third tick sees 0 and fires.
            if (timeUntilNextEvent-- <= 0) {
                generateAndPlayAmbientEventForPlayer(player);
                resetTimer();
            }
        }

        private void generateAndPlayAmbientEventForPlayer(class_3222 player) {
            Config.Common.Ambient.Scenarios scenarios = Config.COMMON.ambient.scenarios;
            int singleWeight = scenarios.singleExplosionWeight.get();
            int chainWeight = scenarios.chainReactionWeight.get();
            int shellingWeight = scenarios.shellingWeight.get();
            int totalWeight = singleWeight + chainWeight + shellingWeight;
            // With all scenario weights at zero no event happens, yet tick still resets the
            // countdown.
            if (totalWeight <= 0) return;

            int roll = random.method_43048(totalWeight);
            AmbientEventType eventType;

            // Subtracting weights in turn selects a bucket. Example: with weights 5, 3 and 2 the
            // total is 10; a roll of 6 gives 6−5=1, which is not negative, then 1−3=−2, so
            // CHAIN_REACTION.
            if ((roll -= singleWeight) < 0) eventType = AmbientEventType.SINGLE;
            else if ((roll -= chainWeight) < 0) eventType = AmbientEventType.CHAIN_REACTION;
            else eventType = AmbientEventType.SHELLING;

            class_243 eventPos = generateEventPosition(player);
            SoundEnvironment chosenEnv = determineSoundEnvironment(player, eventPos);
            // A disabled environment ends the event here, before dripstone and sounds, and the
            // timer still restarts.
            if (chosenEnv == null) return;

            boolean playerInHouse = ServerExplosionHandler.isInHouse(player.method_51469(), player.method_24515(), player.method_33571().field_1351);
            class_2338 dripstoneCenter = player.method_24515();
            // Dripstone uses its own roll of power, made once per event whatever the scenario and
            // rounded up, and not the power of the sounds below.
            int explosionPower = (int) Math.ceil(generatePower());
            DripstoneEffects.handleDripstoneFall(player.method_51469(), dripstoneCenter, explosionPower, player.method_6051());

            List<AmbientSoundData> soundsToPlay = new ArrayList<>();
            switch (eventType) {
                case SINGLE:
                    float power = generatePower();
                    // generatePower returns 0 when tier weights sum to zero, and then the single
                    // event makes no sound.
                    if (power > 0) soundsToPlay.add(new AmbientSoundData(power, 0, false));
                    break;
                case CHAIN_REACTION:
                    int minShots = scenarios.minChainReactionShots.get();
                    int maxShots = scenarios.maxChainReactionShots.get();
                    int shotCount = (minShots >= maxShots) ? minShots : random.method_43051(minShots, maxShots + 1);
                    long cumulativeDelay = 0;
                    for (int i = 0; i < shotCount; i++) {
                        // progress runs from 0 on the first shot to 1 on the last, and its square
                        // is passed with bounds 1 and 40 plus up to 4 of jitter, so the value
                        // grows slowly at first and faster toward the last shot.
                        float progress = (shotCount > 1) ? (float) i / (shotCount - 1) : 1.0f;
                        float p = class_3532.method_16439(progress * progress, 1.0f, 40.0f) + (random.method_43057() * 4.0f);
                        int minDelay = scenarios.minTimeBetweenChainShots.get();
                        int maxDelay = scenarios.maxTimeBetweenChainShots.get();
                        // Gaps accumulate, and the first shot gets one too. Example: gaps of 10
                        // and 15 give delays of 10 and 25.
                        cumulativeDelay += (minDelay >= maxDelay) ? minDelay : random.method_43051(minDelay, maxDelay + 1);
                        soundsToPlay.add(new AmbientSoundData(p, cumulativeDelay, false));
                    }
                    break;
                case SHELLING:
                    // Launch power uses the same 1 to 4 range as tier 1 and plays at once. The
                    // impact, at 5 to 15 like tier 2, follows after the rolled delay.
                    float shotPower = 1.0f + random.method_43057() * 3.0f;
                    float impactPower = 5.0f + random.method_43057() * 10.0f;
                    int minDelay = scenarios.minShellingDelay.get();
                    int maxDelay = scenarios.maxShellingDelay.get();
                    long impactDelay = (minDelay >= maxDelay) ? minDelay : random.method_43051(minDelay, maxDelay + 1);
                    soundsToPlay.add(new AmbientSoundData(shotPower, 0, true));
                    soundsToPlay.add(new AmbientSoundData(impactPower, impactDelay, false));
                    break;
            }
            // All sounds of one event share its position, environment and house flag, and each is
            // scheduled on its own.
            for (AmbientSoundData soundData : soundsToPlay) {
                playSoundForEnvironment(player, player.method_51469(), soundData.power(), chosenEnv, playerInHouse, soundData.delay(), soundData.isShellingShot(), eventPos);
            }
        }

        private class_243 generateEventPosition(class_3222 player) {
            int minDst = Config.COMMON.ambient.minExplosionDistance.get();
            int maxDst = Config.COMMON.ambient.maxExplosionDistance.get();
            // Distance is uniform between the configured min and max, and the angle is uniform
            // around the player. y copies the player's height, so the ring is horizontal.
            double distance = (minDst >= maxDst) ? minDst : minDst + random.method_43058() * (maxDst - minDst);
            double angle = random.method_43058() * 2.0 * Math.PI;
            double x = player.method_23317() + Math.cos(angle) * distance;
            double z = player.method_23321() + Math.sin(angle) * distance;
            double y = player.method_23318();
            return new class_243(x, y, z);
        }

        /**
         * Weighted tiers return ranges of 1–4, 5–15, 16–40, 41–80, and 81 up to the configured
         * maximum. The trailing 0 covers a roll that is left non-negative after every tier.
         */
        private float generatePower() {
            Config.Common.Ambient.PowerTiers weights = Config.COMMON.ambient.powerTiers;
            int totalWeight = weights.tier1_weight.get() + weights.tier2_weight.get() + weights.tier3_weight.get() + weights.tier4_weight.get() + weights.tier5_weight.get();
            if (totalWeight <= 0) return 0;

            int roll = random.method_43048(totalWeight);
            if ((roll -= weights.tier1_weight.get()) < 0) return 1.0f + random.method_43057() * 3.0f;
            if ((roll -= weights.tier2_weight.get()) < 0) return 5.0f + random.method_43057() * 10.0f;
            if ((roll -= weights.tier3_weight.get()) < 0) return 16.0f + random.method_43057() * 24.0f;
            if ((roll -= weights.tier4_weight.get()) < 0) return 41.0f + random.method_43057() * 39.0f;
            // The tier 5 span depends on maxAmbientExplosionPower; a maximum below 81 gives powers
            // under 81.
            if ((roll -= weights.tier5_weight.get()) < 0) return 81.0f + random.method_43057() * (Config.COMMON.ambient.maxAmbientExplosionPower.get().floatValue() - 81.0f);

            return 0;
        }

        /**
         * Depends only on where the player stands. null means that environment's sounds are off,
         * and the caller then drops the whole event.
         */
        private SoundEnvironment determineSoundEnvironment(class_3222 player, class_243 eventPos) {
            boolean isPlayerInCave = ServerExplosionHandler.isInNaturalCave(player.method_51469(), player.method_24515());
            Config.Common.Ambient.SoundTypes soundTypes = Config.COMMON.ambient.soundTypes;
            if (isPlayerInCave) {
                return soundTypes.enableCaveSounds.get() ? SoundEnvironment.CAVE : null;
            } else {
                return soundTypes.enableSurfaceSounds.get() ? SoundEnvironment.SURFACE : null;
            }
        }

        private void playSoundForEnvironment(class_3222 player, class_3218 level, float power, SoundEnvironment env, boolean playerInHouse, long baseDelay, boolean isShellingShot, class_243 eventPos) {
            double distance = player.method_19538().method_1022(eventPos);
            // Blocks per tick (343 m/s over 20 ticks per second)
            final double speedOfSound = 17.15;
            boolean soundEffectivelyInCave = false;
            double finalY;

            switch (env) {
                case CAVE:
                    finalY = player.method_23318() + (random.method_43058() - 0.5) * 20.0;
                    soundEffectivelyInCave = true;
                    // Dust and extra sounds apply to every cave sound except a shelling launch.
                    // Example: at power 20, dust sound odds are 0.3+0.4=0.7 and falling stones
                    // 0.05+0.1=0.15, the latter only above power 15. Their delays are baseDelay
                    // plus a random offset and do not include travel time.
                    if (!isShellingShot && Config.COMMON.ambient.soundTypes.enableAmbientCaveDust.get()) {
                        PacketHandler.sendToPlayer(player, new SpawnAmbientCaveDustPacket(power));
                        if (random.method_43058() < 0.3 + power * 0.02) {
                            ExplosionOverhaul.addDelayedSound(player, ModSounds.DUST_SOUND.get(), class_3419.field_15256, (float)player.method_23317(), (float)player.method_23318(), (float)player.method_23321(), 0.7f, 1.0f, player.method_6051().method_43055(), baseDelay + random.method_43048(40));
                        }
                        if (random.method_43058() < 0.05 + power * 0.005 && power > 15.0f) {
                            ExplosionOverhaul.addDelayedSound(player, ModSounds.FALLING_STONES_SOUND.get(), class_3419.field_15256, (float)player.method_23317(), (float)player.method_23318(), (float)player.method_23321(), 0.9f, 1.0f, player.method_6051().method_43055(), baseDelay + random.method_43048(50));
                        }
                    }
                    break;
                case SURFACE:
                default:
                    finalY = eventPos.method_10214();
                    soundEffectivelyInCave = false;
                    break;
            }
            class_243 finalExplosionPos = new class_243(eventPos.method_10216(), finalY, eventPos.method_10215());
            // An empty or null pool drops this sound together with its shake and flicker, because
            // the return comes before both.
            List<class_3414> soundPool = ServerExplosionHandler.getSoundPool(level, power, distance, playerInHouse, soundEffectivelyInCave);
            if (soundPool == null || soundPool.isEmpty()) return;

            class_3414 sound = soundPool.get(random.method_43048(soundPool.size()));
            class_2960 soundId = class_7923.field_41172.method_10221(sound);
            if (soundId == null) return;

            // Example: power 5 gives volume 50, while power 12 would give 120 and is capped at 90.
            float volume = Math.min(power * 10.0f, 90f);
            float pitch = 0.95F + random.method_43057() * 0.10F;
            // Travel time truncates, while the shake delay below rounds, so they can differ by one
            // tick. Example: 308/17.15 is 17.96, giving 17 for sound and 18 for shake.
            long delayTicks = baseDelay + (long)(distance / speedOfSound);

            if (!isShellingShot) {
                // The cave flag passed here comes from the chosen environment, so CAVE events can
                // gain push.
                ServerExplosionHandler.CameraShakeProfile shakeProfile = determineCameraShakeProfile(power, distance, soundEffectivelyInCave, level);
                if (shakeProfile.intensity() > 0 && shakeProfile.durationTicks() > 0) {
                    int delayTicks2 = (int) Math.max(0L, baseDelay + Math.round(distance / speedOfSound));
                    PacketHandler.sendToPlayer(player, new CameraShakePacket(shakeProfile.intensity(), shakeProfile.durationTicks(), shakeProfile.pushIntensity(), delayTicks2));
                }

                float lampFlickerPowerThreshold;
                // Farther explosions need more power to flicker lamps. Example: at distance 600
                // the threshold is 20, so power 18 does nothing.
                if (distance > 1000) { lampFlickerPowerThreshold = 31.0f; }
                else if (distance > 500) { lampFlickerPowerThreshold = 20.0f; }
                else if (distance > 50) { lampFlickerPowerThreshold = 10.0f; }
                else { lampFlickerPowerThreshold = 4.0f; }
                if (power >= lampFlickerPowerThreshold) {
                    RedstoneLampEffects.triggerLampFlicker(level, player, power, delayTicks, distance);
                }
            }

            // Cave sounds play at the player's own position, while surface sounds go out as a
            // tracked packet at the explosion position with the house flag.
            boolean useAmbientSound = (env == SoundEnvironment.CAVE);
            if (useAmbientSound) {
                ExplosionOverhaul.addDelayedSound(player, sound, class_3419.field_15256, (float) player.method_23317(), (float) player.method_23318(), (float) player.method_23321(), volume, pitch, player.method_6051().method_43055(), delayTicks);
            } else {
                PacketHandler.sendToPlayer(player, new PlayTrackedSoundPacket(finalExplosionPos, soundId, volume, pitch, delayTicks, playerInHouse));
            }
        }
    }
}
