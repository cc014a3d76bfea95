/*
 * Plays simulated distant explosions to each online player on a per-player random countdown. A
 * static map keyed by player UUID holds one timer per player. Each server tick counts every
 * player's timer down. When a timer expires, it picks an event type by weight, builds a list of
 * power/delay entries, and passes each entry to playback. Playback queues the explosion sound,
 * plus dust, falling-stone, camera-shake and lamp-flicker effects. Login replaces a timer, logout
 * removes it, and disabling the feature in config clears the whole map.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class AmbientExplosionManager {

    private enum SoundEnvironment { SURFACE, CAVE }
    private enum AmbientEventType { SINGLE, CHAIN_REACTION, SHELLING }

    /**
     * Shared by onServerTick, onPlayerLoggedIn and onPlayerLoggedOut; holds at most one timer per
     * player UUID.
     */
    private static final Map<UUID, PlayerTimer> playerTimers = new HashMap<>();

    // Helper class to manage timing per player
    private static class PlayerTimer {
        /**
         * Supplied by the caller from a level's random source; it drives every roll made for this
         * player's events.
         */
        private final RandomSource random;
        /**
         * Countdown in server ticks; tick() decrements it once per call.
         */
        private int timeUntilNextEvent;

        PlayerTimer(RandomSource random) { this.random = random; resetTimer(); }

        private void resetTimer() {
            int min = Config.COMMON.ambient.minTimeBetweenExplosions.get();
            int max = Config.COMMON.ambient.maxTimeBetweenExplosions.get();
            // nextInt(min, max) excludes max, so min 200 and max 600 gives 200 to 599; when min >=
            // max the timer is exactly min.
            timeUntilNextEvent = (min >= max) ? min : random.nextInt(min, max);
        }

        public void tick(ServerPlayer player) {
            // The check uses the value before the decrement, so a timer of N fires on the (N+1)th
            // tick; the timer is reset even when the event plays nothing.
            if (timeUntilNextEvent-- <= 0) {
                generateAndPlayAmbientEventForPlayer(player);
                resetTimer();
            }
        }

        private void generateAndPlayAmbientEventForPlayer(ServerPlayer player) {
            var scenarios = Config.COMMON.ambient.scenarios;
            int singleWeight = scenarios.singleExplosionWeight.get();
            int chainWeight = scenarios.chainReactionWeight.get();
            int shellingWeight = scenarios.shellingWeight.get();
            int totalWeight = singleWeight + chainWeight + shellingWeight;
            // When all three weights are zero or less, no event is generated this cycle.
            if (totalWeight <= 0) return;

            int roll = random.nextInt(totalWeight);
            AmbientEventType eventType;
            // Walks the cumulative weights: with weights 5, 3, 2 the total is 10, rolls 0-4 give
            // SINGLE, 5-7 CHAIN_REACTION and 8-9 SHELLING.
            if ((roll -= singleWeight) < 0) eventType = AmbientEventType.SINGLE;
            else if ((roll -= chainWeight) < 0) eventType = AmbientEventType.CHAIN_REACTION;
            else eventType = AmbientEventType.SHELLING;

            // 1. Preliminary data collection
            Vec3 eventPos = generateEventPosition(player);
            // A null result means sounds for the player's current environment are disabled, so the
            // event stops here, before any dripstone effect.
            SoundEnvironment chosenEnv = determineSoundEnvironment(player, eventPos);
            if (chosenEnv == null) return;

            boolean playerInHouse = ServerExplosionHandler.isInHouse(player.serverLevel(), player.blockPosition(), player.getEyePosition().y);

            // 2. Trigger Dripstone Falling visual effect
            BlockPos dripstoneCenter = player.blockPosition();
            // Rolls its own power, separate from the sound powers below, and is used only to size
            // the dripstone fall; zero when all tier weights are zero.
            int explosionPower = (int) Math.ceil(generatePower());
            DripstoneEffects.handleDripstoneFall(player.serverLevel(), dripstoneCenter, explosionPower, player.getRandom());

            // 3. Internal definition of the data structure for planning
            record AmbientSoundData(float power, long delay, boolean isShellingShot) {}
            List<AmbientSoundData> soundsToPlay = new ArrayList<>();

            // 4. Populating the list for playback with data
            switch (eventType) {
                case SINGLE:
                    float power = generatePower();
                    // Power is zero only when the tier weights total zero or less, and then no
                    // sound is queued.
                    if (power > 0) soundsToPlay.add(new AmbientSoundData(power, 0L, false));
                    break;

                case CHAIN_REACTION:
                    int minShots = scenarios.minChainReactionShots.get();
                    int maxShots = scenarios.maxChainReactionShots.get();
                    // Unlike the main timer, the upper bound here is inclusive because of the +1.
                    int shotCount = (minShots >= maxShots) ? minShots : random.nextInt(minShots, maxShots + 1);
                    long cumulativeDelay = 0;
                    for (int i = 0; i < shotCount; i++) {
                        // t runs from 0 to 1 across the shots and is squared, so power rises
                        // slowly and then steeply: with 3 shots, t² is 0, 0.25, 1, giving base
                        // powers 1, 10.75 and 40, each plus up to 4.
                        float t = (shotCount > 1) ? (float) i / (shotCount - 1) : 1.0f;
                        float rawPower = Mth.lerp(t * t, 1.0f, 40.0f) + (random.nextFloat() * 4.0f);
                        int minDelay = scenarios.minTimeBetweenChainShots.get();
                        int maxDelay = scenarios.maxTimeBetweenChainShots.get();
                        // Delays accumulate, so even the first shot waits at least minDelay; rolls
                        // of 10 then 15 give delays of 10 and 25.
                        cumulativeDelay += (minDelay >= maxDelay) ? minDelay : random.nextInt(minDelay, maxDelay + 1);
                        soundsToPlay.add(new AmbientSoundData(rawPower, cumulativeDelay, false));
                    }
                    break;

                case SHELLING:
                    // Shooting sound
                    float firePower = 1.0f + random.nextFloat() * 3.0f;
                    // Impact sound (subsequent)
                    float impactPower = 5.0f + random.nextFloat() * 10.0f;
                    int minDelay = scenarios.minShellingDelay.get();
                    int maxDelay = scenarios.maxShellingDelay.get();
                    // The firing sound plays immediately and the impact follows after this
                    // inclusive-range delay.
                    long impactDelay = (minDelay >= maxDelay) ? minDelay : random.nextInt(minDelay, maxDelay + 1);
                    // Add both to the playback list
                    soundsToPlay.add(new AmbientSoundData(firePower, 0L, true)); // The shot is a "shelling shot"
                    soundsToPlay.add(new AmbientSoundData(impactPower, impactDelay, false)); // The impact is not
                    break;
            }

            // 5. "Dumb" playback: iterate over the list and play each sound
            for (AmbientSoundData soundData : soundsToPlay) {
                // Every entry shares the same position, environment and indoor flag, which were
                // computed once for the whole event.
                playSoundForEnvironment(player, player.serverLevel(), soundData.power(), chosenEnv, playerInHouse, soundData.delay(), soundData.isShellingShot, eventPos);
            }
        }

        private Vec3 generateEventPosition(ServerPlayer player) {
            int minDst = Config.COMMON.ambient.minExplosionDistance.get();
            int maxDst = Config.COMMON.ambient.maxExplosionDistance.get();
            // Picks a point uniformly on a ring between the configured distances around the
            // player, at the player's current height.
            double distance = (minDst >= maxDst) ? minDst : minDst + random.nextDouble() * (maxDst - minDst);
            double angle = random.nextDouble() * 2.0 * Math.PI;
            double x = player.getX() + Math.cos(angle) * distance;
            double z = player.getZ() + Math.sin(angle) * distance;
            double y = player.getY();
            return new Vec3(x, y, z);
        }

        private float generatePower() {
            var weights = Config.COMMON.ambient.powerTiers;
            // Five tiers with power ranges of 1-4, 5-15, 16-40, 41-80, and 81 up to the configured
            // maximum; each tier is picked by the same cumulative-weight walk as the event type.
            int totalWeight = weights.tier1_weight.get() + weights.tier2_weight.get() + weights.tier3_weight.get() + weights.tier4_weight.get() + weights.tier5_weight.get();
            if (totalWeight <= 0) return 0;
            int roll = random.nextInt(totalWeight);

            if ((roll -= weights.tier1_weight.get()) < 0) return 1.0f + random.nextFloat() * (4.0f - 1.0f);
            if ((roll -= weights.tier2_weight.get()) < 0) return 5.0f + random.nextFloat() * (15.0f - 5.0f);
            if ((roll -= weights.tier3_weight.get()) < 0) return 16.0f + random.nextFloat() * (40.0f - 16.0f);
            if ((roll -= weights.tier4_weight.get()) < 0) return 41.0f + random.nextFloat() * (80.0f - 41.0f);
            if ((roll -= weights.tier5_weight.get()) < 0) return 81.0f + random.nextFloat() * ((float)(double)Config.COMMON.ambient.maxAmbientExplosionPower.get() - 81.0f);

            return 0;
        }

        /**
         * The choice depends only on whether the player's own block position is in a natural cave.
         */
        private SoundEnvironment determineSoundEnvironment(ServerPlayer player, Vec3 eventPos) {
            boolean isPlayerInCave = ServerExplosionHandler.isInNaturalCave(player.serverLevel(), player.blockPosition());
            var soundTypes = Config.COMMON.ambient.soundTypes;

            if (isPlayerInCave) {
                return soundTypes.enableCaveSounds.get() ? SoundEnvironment.CAVE : null;
            } else {
                return soundTypes.enableSurfaceSounds.get() ? SoundEnvironment.SURFACE : null;
            }
        }

        private void playSoundForEnvironment(ServerPlayer player, ServerLevel level, float power, SoundEnvironment env, boolean playerInHouse, long baseDelay, boolean isShellingShot, Vec3 eventPos) {
            // eventPos was built at the player's height this same tick, so this is effectively the
            // distance rolled in generateEventPosition.
            double distance = player.position().distanceTo(eventPos);

            Vec3 finalExplosionPos;
            boolean explosionIsInCaveLocation;

            boolean playerInCave = false;

            double explosionY = eventPos.y();

            switch (env) {
                case CAVE:
                    // In caves, the explosion height is offset randomly within ±10 blocks of the
                    // player; the distance above is not recomputed.
                    explosionY = player.getY() + (random.nextDouble() - 0.5) * 20.0;
                    explosionIsInCaveLocation = true;

                    playerInCave = true;

                    // Cave dust is sent only for non-shelling entries and only when the config
                    // enables it.
                    if (!isShellingShot && Config.COMMON.ambient.soundTypes.enableAmbientCaveDust.get()) {
                        PacketHandler.INSTANCE.send(PacketHandler.player(player), new SpawnAmbientCaveDustPacket(power));

                        // Logic for the dust sound on cave cave-ins
                        if (random.nextDouble() < (0.3 + power * 0.02)) {
                            // The dust sound's chance is 0.3 + 0.02 × power, which is 50% at power
                            // 10 and certain from power 35 upward; it is delayed by baseDelay plus
                            // 0-39 ticks.
                            ExplosionOverhaul.addDelayedSound(player,
                                    ModSounds.DUST_SOUND.get(),
                                    SoundSource.AMBIENT,
                                    (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                                    0.7f, 1.0f,
                                    player.getRandom().nextLong(),
                                    baseDelay + random.nextInt(40) // Add a small random delay of up to 2 seconds
                            );
                        }

                        // Logic for the falling stones sound on larger cave-ins
                        if (random.nextDouble() < (0.05 + power * 0.005) && power > 15) {
                            // Falling stones require power above 15, with a chance of 0.05 + 0.005
                            // × power; power 20 gives 15%.
                            ExplosionOverhaul.addDelayedSound(player,
                                    ModSounds.FALLING_STONES_SOUND.get(),
                                    SoundSource.AMBIENT,
                                    (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                                    0.9f, 1.0f,
                                    player.getRandom().nextLong(),
                                    baseDelay + random.nextInt(50)
                            );
                        }
                    }
                    break;

                case SURFACE:
                default:
                    explosionIsInCaveLocation = false;
                    break;
            }

            finalExplosionPos = new Vec3(eventPos.x(), explosionY, eventPos.z());

            // The pool depends on power, distance, the indoor flag and the cave flag; an empty or
            // null pool ends playback after any cave dust has already been queued.
            List<SoundEvent> soundPool = ServerExplosionHandler.getSoundPool(level, power, distance, playerInHouse, explosionIsInCaveLocation);

            if (soundPool == null || soundPool.isEmpty()) return;

            SoundEvent sound = soundPool.get(random.nextInt(soundPool.size()));
            // The registry id is required by the tracked-sound packet, so a sound without a key is
            // skipped.
            ResourceLocation soundId = BuiltInRegistries.SOUND_EVENT.getKey(sound);
            if (soundId == null) return;

            // Volume is 10 × power capped at 90, so power 5 gives 50 and any power of 9 or more
            // gives 90; pitch varies between 0.95 and 1.05.
            float volume = Math.min(power * 10.0f, 90.0f);
            float pitch = 0.95f + random.nextFloat() * 0.1f;
            // Speed of sound in blocks per tick: 343 m/s divided by 20 ticks per second.
            double speedOfSound = 17.15;

            // The delay is truncated: 500 blocks / 17.15 is about 29.15, which adds 29 ticks to
            // baseDelay.
            long delayTicksEffect = baseDelay + (long) (distance / speedOfSound);

            if (!isShellingShot) {
                ServerExplosionHandler.CameraShakeProfile shakeProfile = AmbientExplosionManager.determineCameraShakeProfile(power, distance, playerInCave, level);
                if (shakeProfile.intensity() > 0.0F && shakeProfile.durationTicks() > 0) {
                    // This uses rounding rather than the truncation above, so shake and sound can
                    // differ by one tick: 26 blocks gives 1.52, rounded to 2 versus truncated to
                    // 1.
                    int delayTicks = (int) Math.max(0, baseDelay + Math.round(distance / speedOfSound));
                    PacketHandler.INSTANCE.send(PacketHandler.player(player), new CameraShakePacket(shakeProfile.intensity(), shakeProfile.durationTicks(), shakeProfile.pushIntensity(), delayTicks));
                }

                float lampFlickerPowerThreshold;

                // Farther explosions need more power to flicker lamps: at 600 blocks power must be
                // at least 20, and within 50 blocks at least 4.
                if (distance > 1000.0) lampFlickerPowerThreshold = 31.0f;
                else if (distance > 500.0) lampFlickerPowerThreshold = 20.0f;
                else if (distance > 50.0) lampFlickerPowerThreshold = 10.0f;
                else lampFlickerPowerThreshold = 4.0f;

                if (power >= lampFlickerPowerThreshold) {
                    RedstoneLampEffects.triggerLampFlicker(level, player, power, delayTicksEffect, distance);
                }
            }

            // --- PLAYBACK LOGIC ---
            boolean useAmbientSound = env == SoundEnvironment.CAVE;

            // Cave sounds play at the player's own position as delayed ambient sounds, while
            // surface sounds are sent as a tracked sound at the explosion position along with the
            // indoor flag.
            if (useAmbientSound) {
                // Use AmbientSound for cave effect
                ExplosionOverhaul.addDelayedSound(player, sound, SoundSource.AMBIENT,
                        (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                        volume, pitch, player.getRandom().nextLong(), delayTicksEffect);
            } else {
                // Use TrackedSound for surface effect
                PacketHandler.INSTANCE.send(PacketHandler.player(player), new PlayTrackedSoundPacket(finalExplosionPos, soundId, volume, pitch, delayTicksEffect, playerInHouse));
            }
        }
    }

    /**
     * Iterates only the given level's players. When the feature is disabled, all timers are
     * discarded, so re-enabling starts fresh countdowns.
     */
    public static void onServerTick(ServerLevel level) {
        // Initial quick control: if the feature is disabled, do nothing.
        if (!Config.COMMON.ambient.enableAmbientExplosions.get()) {
            if (!playerTimers.isEmpty()) playerTimers.clear();
            return;
        }

        // computeIfAbsent also covers players who never passed through onPlayerLoggedIn.
        for (ServerPlayer player : level.players()) {
            // If no timer exists for this player, create one now
            PlayerTimer timer = playerTimers.computeIfAbsent(player.getUUID(), id -> new PlayerTimer(level.getRandom()));
            // Update this player's timer
            timer.tick(player);
        }
    }

    public static void onPlayerLoggedIn(ServerPlayer player) {
        // Overwrites any existing timer, restarting the countdown, and uses the overworld's random
        // source whatever dimension the player is in.
        playerTimers.put(player.getUUID(), new PlayerTimer(player.server.overworld().getRandom()));
    }

    public static void onPlayerLoggedOut(ServerPlayer player) {
        // Discards the timer so the map does not keep entries for offline players.
        playerTimers.remove(player.getUUID());
    }

    /**
     * Maps power and distance to a shake level from 0 to 5, then converts that level to intensity,
     * duration and, in caves only, push strength.
     */
    private static ServerExplosionHandler.CameraShakeProfile determineCameraShakeProfile(float power, double distance, boolean playerInCave, ServerLevel level) {
        float intensity = 0.0F;
        int baseDuration = 20;
        float pushIntensity = 0.0F;

        final int CLOSE_DISTANCE = 50;
        final int MEDIUM_DISTANCE = 500;
        final int FAR_DISTANCE = 1000;
        final int SUPER_FAR_DISTANCE = 5000;

        int powerCategory;

        // Power buckets: for example, power 10 falls in category 3 and power 45 in category 5.
        if (power <= 3.0F) powerCategory = 1;
        else if (power <= 6.0F) powerCategory = 2;
        else if (power <= 14.0F) powerCategory = 3;
        else if (power <= 30.0F) powerCategory = 4;
        else if (power <= 60.0F) powerCategory = 5;
        else if (power <= 99.0F) powerCategory = 6;
        else powerCategory = 7;

        int shakeLevel = 0;

        // Distance bands of 50, 500, 1000 and 5000 blocks. Beyond 5000, or for weak categories at
        // long range, the level stays 0 and no shake results. For example, power 20 (category 4)
        // at 300 blocks gives level 3 with duration 20.
        if (distance <= CLOSE_DISTANCE) {
            if (powerCategory >= 7) { shakeLevel = 5; baseDuration = 50; }
            else if (powerCategory == 6) { shakeLevel = 5; baseDuration = 40; }
            else if (powerCategory == 5) { shakeLevel = 4; baseDuration = 35; }
            else if (powerCategory == 4) { shakeLevel = 4; baseDuration = 30; }
            else if (powerCategory == 3) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 2) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 1) { shakeLevel = 2; baseDuration = 15; }
        }
        else if (distance <= MEDIUM_DISTANCE) {
            if (powerCategory >= 7) { shakeLevel = 4; baseDuration = 35; }
            else if (powerCategory == 6) { shakeLevel = 4; baseDuration = 30; }
            else if (powerCategory == 5) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 4) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory <= 3) { shakeLevel = 2; baseDuration = 15; }
        }
        else if (distance <= FAR_DISTANCE) {
            if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 6) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 5) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory == 4) { shakeLevel = 2; baseDuration = 10; }
        }
        else if (distance <= SUPER_FAR_DISTANCE) {
            if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 6) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory == 5) { shakeLevel = 1; baseDuration = 10; }
        }

        // Level 0 falls to the default branch, which zeroes both intensity and duration.
        switch (shakeLevel) {
            case 5: intensity = 0.9F; break;
            case 4: intensity = 0.65F; break;
            case 3: intensity = 0.4F; break;
            case 2: intensity = 0.18F; break;
            case 1: intensity = 0.06F; break;
            default: intensity = 0.0F; baseDuration = 0; break;
        }

        // Push is computed as (0.02 + 0.015 × level) × power / 8, clamped to 0.04-0.25; level 3 at
        // power 20 gives 0.065 × 2.5 = 0.1625.
        if (playerInCave && intensity > 0.0F && shakeLevel >= 2) {
            float basePush = 0.02F + (shakeLevel * 0.015F);
            pushIntensity = basePush * (power / 8.0f);
            pushIntensity = Math.min(pushIntensity, 0.25f);
            pushIntensity = Math.max(0.04f, pushIntensity);
        }

        // Any noticeable shake lasts at least 5 ticks.
        if (intensity > 0.01F && baseDuration < 5) baseDuration = 5;
        // Below 0.01 intensity, every field is zeroed so the caller's positive-intensity check
        // skips sending the packet.
        if (intensity < 0.01F) { intensity = 0.0F; baseDuration = 0; pushIntensity = 0.0F; }

        return new ServerExplosionHandler.CameraShakeProfile(intensity, baseDuration, pushIntensity);
    }
}
