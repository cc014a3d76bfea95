/*
 * Reacts to server-side explosion detonations by reshaping the set of blocks the explosion
 * destroys and by sending the level's players a tailored mix of sounds, camera shake, visuals and
 * environmental effects. onExplosion first reads the explosion's power through IExplosionPower and
 * replaces it with the value from ExplosionClusterHandler; that adjusted power is used from then
 * on. Block handling takes one of three paths: it hands the crater to AsyncCraterManager, merges
 * CraterDeformer's crater into the event's list, or empties the list. Then, per player, distance
 * and the cave, house and line-of-sight tests pick a sound pool through getSoundPoolForPower, a
 * distance-based delay and a shake profile from determineCameraShakeProfile. The instance's shared
 * random field draws the sound and its pitch.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.api.IExplosionPower;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerExplosionHandler {

    /**
     * This generator is shared by every explosion this instance handles. onExplosion draws from it
     * twice for each player who gets a sound: once for the index into the pool and once for the
     * pitch.
     */
    private final Random random = new Random();

    /**
     * Holds what determineCameraShakeProfile computes: a shake strength, a duration in ticks that
     * is 0 when no shake results, and a push strength that stays 0 unless the player is in a cave.
     * onExplosion reads all three fields but attenuates only the intensity by distance. It passes
     * the duration and push into CameraShakePacket unchanged.
     */
    public record CameraShakeProfile(float intensity, int durationTicks, float pushIntensity) {}

    /**
     * Runs once per Detonate event, after the explosion has built its affected-block list and
     * before those blocks are removed, so editing event.getAffectedBlocks() here changes what is
     * destroyed. Block edits happen once, first. The per-player loop then repeats its environment
     * scans for each player, so its cost grows with player count. The line-spark broadcast runs
     * once, after the loop.
     */
    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        // Client-side levels stop here, so neither the block edits nor any effect below runs on a
        // client. The rest of the method relies on level being a ServerLevel for its player list,
        // the cave and house scans and the per-player packets.
        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        // This single point is the explosion's centre. Every distance, crater query, line-of-sight
        // ray and packet position below is measured from it.
        Vec3 explosionPos = event.getExplosion().getPosition();
        // We expect the explosion instance to be our IExplosionPower holder because of the Mixin
        if (!(event.getExplosion() instanceof IExplosionPower powerHolder)) {
             System.err.println("[explosionoverhaul] WARNING: Explosion is not IExplosionPower — Mixin did not work. Explosion processing canceled.");
             // Returning here leaves the event's affected-block list exactly as the explosion
             // built it. The explosion therefore still destroys blocks in the usual way but gets
             // no crater, sounds, shake or other effects from this handler.
             return; // Stop processing if the explosion is not the expected type
        }
        // This is the raw power stored on the explosion. The next statement overwrites it, so no
        // later step sees the unadjusted value.
        float power = powerHolder.getPower();

        // Calculate clustered power
        power = ExplosionClusterHandler.calculateClusteredPower(level, explosionPos, power);

        if (!event.getLevel().m_5776_()) {}

        // Block crater destruction (Synchronous or Asynchronous)
        if (Config.COMMON.enableCraterDestruction.get()) {
            // The config is read on each detonation, so changing it affects the next explosion.
            boolean useAsync = Config.COMMON.enableAsyncCrater.get();

            // In async mode the event's list is emptied first, so the explosion itself destroys
            // nothing. Block removal is then left to AsyncCraterManager, which receives the
            // clustered power rather than the raw one. Unlike the synchronous path, this method
            // does no blacklist filtering here.
            if (useAsync) {
                // --- ASYNCHRONOUS MODE ---
                // Clear existing affected blocks list
                event.getAffectedBlocks().clear();

                // Submit to Async Manager
                AsyncCraterManager.submit(level, explosionPos, power);
            } else {
                // --- SYNCHRONOUS MODE ---
                // Keep the vanilla affected blocks that are not blacklisted (store them first)
                Set<BlockPos> originalAffectedBlocks = new HashSet<>(event.getAffectedBlocks());

                // Clear affected blocks so vanilla won't destroy them
                event.getAffectedBlocks().clear();

                // Re-add original blocks that ARE NOT blacklisted
                for (BlockPos pos : originalAffectedBlocks) {
                    // Positions that the explosion itself chose pass through only the blacklist
                    // test. The other four tests applied to crater positions further down are not
                    // applied to them.
                    BlockState state = level.m_8055_(pos);
                    // Only the Block is needed for the blacklist lookup, so the rest of the state
                    // is not consulted on this path.
                    Block block = state.m_60734_();
                    if (!ExplosionOverhaul.isBlockBlacklisted(block)) {
                        // The copy is a HashSet, so the re-added order does not follow the
                        // original list, and any position that appeared twice in that list is
                        // re-added once.
                        event.getAffectedBlocks().add(pos);
                    }
                }

                // Add craters manually
                Set<BlockPos> craterBlocks = CraterDeformer.getCraterBlocks(level, explosionPos, power);
                // CraterDeformer's positions are merged after the surviving originals, and the
                // contains check keeps each position in the list only once. A blacklisted original
                // that also appears in the crater fails the blacklist test again below, so it
                // stays out.
                for (BlockPos pos : craterBlocks) {
                    if (!event.getAffectedBlocks().contains(pos)) {
                        // The state is read again for each crater position instead of being taken
                        // from CraterDeformer, so the tests below see the blocks as they stand
                        // when this event fires.
                        BlockState state = level.m_8055_(pos);
                        Block block = state.m_60734_();
                        // Only add non-air blocks that are breakable, not tag-protected and not blacklisted
                        if (!state.m_60795_()
                                && state.m_60800_(level, pos) >= 0 // Unbreakable blocks have a negative hardness
                                && !block.m_204297_().m_203656_(BlockTags.f_13070_)
                                && block != Blocks.f_50722_
                                && !ExplosionOverhaul.isBlockBlacklisted(block)) {
                            // A crater position is added only when all five tests in the condition
                            // pass, evaluated left to right. A value of exactly 0 from m_60800_
                            // still passes the >= 0 comparison, so those blocks can be included.
                            event.getAffectedBlocks().add(pos);
                        }
                    }
                }
            }
        } else {
            // Clear affected blocks if destruction is disabled
            event.getAffectedBlocks().clear();
        }

        // Trigger glass breaking effects if enabled
        if (Config.COMMON.enableGlassBreaking.get()) {
            // Glass effects run whatever crater mode was chosen, including when destruction is
            // disabled, and they receive the clustered power.
            GlassBreakingEffects.trigger(level, explosionPos, power);
        }

        // Send data to players in the level
        for (ServerPlayer player : level.m_6907_()) {
            // Players whose f_8906_ is null are skipped before any distance or environment work.
            // They get no packets and trigger no dripstone, lamp or cave effects from this loop.
            if (player.f_8906_ == null)
                continue;

            // This one distance, from the player to the explosion centre in blocks, drives the
            // dripstone, sound, delay, shake and lamp brackets below.
            double distance = player.m_20182_().m_82554_(explosionPos);
            // Setup base information about the explosion and player's environment
            BlockPos playerBlockPos = player.m_20183_(); // Get player's position
            boolean playerInCave = isInNaturalCave(level, playerBlockPos); // Define if the player is in a cave
            // isInHouse gets the feet position plus a separate eye height, so its roof probe can
            // start above the head rather than above the feet.
            boolean playerInHouse = isInHouse(level, playerBlockPos, player.m_146892_().f_82480_); // Define if the player is in a house
            // None of this call's inputs depend on the player, so it gives the same result on
            // every pass of the loop. The centre is converted to a BlockPos with m_274446_ before
            // the scan.
            boolean explosionIsInCaveLocation = isInNaturalCave(level, BlockPos.m_274446_(explosionPos)); // Define if the explosion is in a cave
            // This stays false for players outside the (0.1, 200] window below. Beyond 200 blocks,
            // the non-line-of-sight sound branches are the ones used. At 0.1 blocks or less, no
            // ray is cast and the flag also stays false.
            boolean hasDirectLineOfSight = false;

            // Calculate direct line of sight
            if (distance > 0.1 && distance <= 200) {
                Vec3 playerEyePos = player.m_146892_(); // Get player's eye position for line of sight calculation
                // The ray starts at the eye position with the player as the clip context. A wall
                // that covers the feet but not the eyes therefore need not break line of sight.
                hasDirectLineOfSight = hasLineOfSight(level, playerEyePos, explosionPos, player);
            }

            // Dripstone Falling Logic
            // Thresholds:
            // Power >= 10 for Distance 500-1000
            // Power >= 25 for Distance 1000-5000
            // Power >= 50 for Distance 5000+
            int dripstoneThreshold = 0;
            // Below 500 blocks the threshold stays 0, and the condition below treats 0 as no fall.
            // Example: a power-12 explosion 700 blocks away meets threshold 10 and calls
            // DripstoneEffects with ceil(12) = 12. The same explosion 1200 blocks away needs 25
            // and triggers nothing here.
            if (distance >= 500 && distance < 1000) {
                dripstoneThreshold = 10;
            } else if (distance >= 1000 && distance < 5000) {
                dripstoneThreshold = 25;
            } else if (distance >= 5000) {
                dripstoneThreshold = 50;
            }

            // This fall is centred on the player's block position, not on the explosion. A second,
            // separate fall can run later in the lamp-flicker block, so one explosion can trigger
            // both for the same player.
            if (Config.COMMON.enableDripstoneFalling.get() && dripstoneThreshold > 0 && power >= dripstoneThreshold) {
                // Power is rounded up here, so 10.2 becomes 11. The later call in the lamp block
                // truncates with (int) instead.
                DripstoneEffects.handleDripstoneFall(level, playerBlockPos, (int) Math.ceil(power), player.m_217043_());
            }

            // This stays null when no bracket below matches. Both the far-skip test after the
            // non-close branches and the playback check treat null as no sound.
            List<SoundEvent> soundPool = null; // Sound pool for explosion sounds
            // This per-dimension radius splits close from distant handling. It also sets the close
            // bracket passed to determineCameraShakeProfile and the nearest lamp-flicker bracket.
            int closeSoundDistanceThreshold;

            // Define the close sound range depending on the dimension
            if (level.m_46472_() == Level.f_46429_) { // Nether dimension
                closeSoundDistanceThreshold = 100;
            } else if (level.m_46472_() == Level.f_46430_) { // End dimension
                closeSoundDistanceThreshold = 150;
            } else { // Other dimensions
                // Any dimension key other than f_46429_ and f_46430_ falls through to this
                // 50-block radius.
                closeSoundDistanceThreshold = 50;
            }

            // CLOSE RANGE SOUNDS
            // These sounds are played at the explosion's position.

            // POWER 1=»1-3/2=»4-6/3=»7-14/4=»15-30/5=»31-60/6=»61-99/7=»100+
            if (distance <= closeSoundDistanceThreshold) {
                // Close range picks one of seven fixed triples by power alone and ignores houses,
                // caves and line of sight. Upper bounds are inclusive and power is a float, so 3.5
                // falls into the second triple and 99.5 into the last. The integer labels on each
                // branch are only the whole-number view of these bounds.
                if (power <= 3.0f) // 1−3
                    soundPool = List.of(
                            ModSounds.EXPLODE_CLOSE_POWER_1_1.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_1_2.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_1_3.get());
                else if (power <= 6.0f) // 4−6
                    soundPool = List.of(
                            ModSounds.EXPLODE_CLOSE_POWER_2_1.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_2_2.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_2_3.get());
                else if (power <= 14.0f) // 7−14
                    soundPool = List.of(
                            ModSounds.EXPLODE_CLOSE_POWER_3_1.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_3_2.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_3_3.get());
                else if (power <= 30.0f) // 15−30
                    soundPool = List.of(
                            ModSounds.EXPLODE_CLOSE_POWER_4_1.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_4_2.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_4_3.get());
                else if (power <= 60.0f) // 31−60
                    soundPool = List.of(
                            ModSounds.EXPLODE_CLOSE_POWER_5_1.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_5_2.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_5_3.get());
                else if (power <= 99.0f) // 61−99
                    soundPool = List.of(
                            ModSounds.EXPLODE_CLOSE_POWER_6_1.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_6_2.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_6_3.get());
                else
                    // 100+
                    soundPool = List.of(
                            ModSounds.EXPLODE_CLOSE_POWER_7_1.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_7_2.get(),
                            ModSounds.EXPLODE_CLOSE_POWER_7_3.get());

            } else {
                // NON-CLOSE RANGE SOUNDS
                // These include direct line of sight sounds, in-house sounds, cave sounds, and general outdoor sounds.
                // 1: Direct line of sight (no obstacles between explosion and player)
                if (hasDirectLineOfSight) {
                    // 1.1 If the player is inside a house
                    // Select sound based on distance brackets; no sound beyond 5000 blocks
                    if (playerInHouse) {
                        // 1.1.1 If the distance is within medium range (up to 500 blocks)
                        if (distance <= 500) {
                            // This branch is for a player in a house with a clear ray, between the
                            // close radius and 500 blocks. Because the ray is only cast out to 200
                            // blocks, it covers players from just past the close radius to 200
                            // blocks. getSoundPoolForPower narrows the 21 sounds to the three for
                            // the power band.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get());
                            // 1.1.2 If the distance is within far range (up to 1000 blocks)
                        } else if (distance <= 1000) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get());
                            // 1.1.3 If the distance is within superfar range (up to 5000 blocks)
                        } else if (distance <= 5000) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get());
                            // 1.1.4 Outside all bracket ranges, no sound select.
                        }
                        // 1.2 Player is not in a house.
                    } else {
                        // 1.2.1 The explosion is within medium range (up to 500 blocks)
                        if (distance <= 500) {
                            // On this line-of-sight path, playerInCave and
                            // explosionIsInCaveLocation have no influence on which outdoor set is
                            // chosen.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_3.get());
                            // 1.2.2 The explosion is within far range (up to 1000 blocks)
                        } else if (distance <= 1000) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_POWER_1_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_1_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_3.get());
                            // 1.2.3 The explosion is within superfar range (up to 5000 blocks)
                        } else if (distance <= 5000) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_3.get());
                            // 1.2.4 No sound selected outside all brackets
                        }
                    }
                    // 2 Non-line of sight checks.
                } else {
                    // 2.1 The explosion is within medium range (up to 500 blocks)
                    if (distance <= 500) {
                        // 2.1.1 The player is in a house AND explosion is in a cave
                        if (playerInHouse && explosionIsInCaveLocation) {
                            // Without line of sight, the tests run in a fixed priority: house with
                            // the explosion in a cave, house, explosion in a cave heard from
                            // outside a cave, player in a cave, then open air. The first true test
                            // decides, so a player who is both in a house and in a cave takes a
                            // house set.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3.get());
                            // 2.1.2 If the player is in a house
                        } else if (playerInHouse) {
                            // This branch is reached for a player in a house when the explosion is
                            // not in a cave. playerInCave is not consulted once playerInHouse is
                            // true.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get());
                            // 2.1.3 The explosion is in a cave AND the player is not in a cave.
                        } else if (explosionIsInCaveLocation && !playerInCave) {
                            // Example: an explosion in a cave, with the player in neither a house
                            // nor a cave, selects this underground set. The same explosion heard
                            // by a player who is in a cave falls through to the cave set below.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_3.get());
                            // 2.1.4 The player is in a cave
                        } else if (playerInCave) {
                            // Any player in a cave who is not in a house lands here, whether or
                            // not the explosion's location is a cave. The previous test always
                            // fails when playerInCave is true.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_3.get());
                            // 2.1.5 If none of the above conditions are met
                        } else {
                            // This is the fallback for a player in neither a house nor a cave,
                            // hearing an explosion outside caves. It reuses the same medium set as
                            // the outdoor line-of-sight branch.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_3.get());
                        }
                        // 2.2 The explosion is within far range (up to 1000 blocks)
                    } else if (distance <= 1000) {
                        // 2.2.1 If the player is in a house AND explosion is in a cave
                        if (playerInHouse && explosionIsInCaveLocation) {
                            // The (500, 1000] bracket repeats the medium bracket's priority order
                            // with the far sets. A distance of exactly 500 was already taken by
                            // the previous bracket, so it never reaches here.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3.get());
                            // 2.2.2 If the player is in a house
                        } else if (playerInHouse) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get());
                            // 2.2.3 If the explosion is in a cave AND the player is not in a cave.
                        } else if (explosionIsInCaveLocation && !playerInCave) {
                            // The explosion is in a cave while the player is in neither a house
                            // nor a cave, at 500 to 1000 blocks.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_1.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_2.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_1.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_2.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_1.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_2.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_1.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_2.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_1.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_2.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_1.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_2.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_1.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_2.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_3.get());
                            // 2.2.4 The player is in a cave
                        } else if (playerInCave) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_7_3.get());
                            // 2.2.5 If none of the above conditions are met
                        } else {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_POWER_1_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_1_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_1.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_2.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_3.get());
                        }
                        // 2.3 The explosion is within superfar range (up to 5000 blocks)
                    } else if (distance <= 5000) {
                        // 2.3.1 If the player is in a house AND explosion is in a cave
                        if (playerInHouse && explosionIsInCaveLocation) {
                            // The (1000, 5000] bracket keeps the same priority order. Past 5000
                            // blocks none of these branches assigns a set, and soundPool remains
                            // null.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3.get());
                            // 2.3.2 If the player is in a house
                        } else if (playerInHouse) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get());
                            // 2.3.3 If the explosion is in a cave AND the player is not in a cave
                        } else if (explosionIsInCaveLocation && !playerInCave) {
                            // This branch is chosen when the explosion is in a cave and the player
                            // is in neither a house nor a cave, 1000 to 5000 blocks away.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_3.get());
                            // 2.3.4 If the player is in a cave
                        } else if (playerInCave) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_3.get());
                            // 2.3.5 If none of the above conditions are met
                        } else {
                            // This is the outdoor superfar fallback. On the non-close path,
                            // soundPool ends up null only past 5000 blocks. The test after these
                            // branches then skips the rest of this player's pass unless power
                            // exceeds 60 and distance is at most 6000. Example: power 40 at 5500
                            // blocks gets no shake, lamp or visual packets, while power 80 at 5500
                            // keeps them but plays no sound.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_1.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_2.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_3.get());
                        }
                    }
                }

                // Skip players beyond 5000 blocks without a sound, except for very powerful
                // explosions (power > 60) within 6000 blocks.
                if (soundPool == null && !(distance > 5000 && distance <= 6000 && power > 60) && distance > 5000)
                    continue;
            }

            // Calculate delay based on distance and speed of sound.
            // If advanced sound speed is disabled, use a standard speed (343 blocks/s, which is speed of sound in air)
            double speedOfSound;
            // The same tick delay goes to the scheduled sound, the tracked sound packet, the shake
            // packet, the lamp flicker and the cave effects, so they land together. The visual,
            // flash, shockwave, dust and mist packets carry no delay.
            long delayTicksEffect;
            if (!Config.COMMON.enableAdvancedSoundSpeed.get()) {
                speedOfSound = 343.0; // Default speed if advanced calculation is off
                // 343 blocks per second is 17.15 blocks per tick. A player 343 blocks away gets a
                // 20-tick delay, and one 30 blocks away gets (long)1.75 = 1 tick, because the cast
                // truncates toward zero.
                delayTicksEffect = (long) (distance / (speedOfSound / 20.0)); // Convert to ticks
            } else {
                // Advanced speed calculation based on distance brackets.
                if (distance <= 20)
                    speedOfSound = 40;
                else if (distance <= 40)
                    speedOfSound = 40;
                else if (distance <= 80)
                    speedOfSound = 80;
                else if (distance <= 160)
                    speedOfSound = 66.7;
                else if (distance <= 240)
                    speedOfSound = 266.7;
                else
                    speedOfSound = 343;

                // Convert blocks per second to blocks per tick (20 ticks per second)
                double speedPerTick = speedOfSound / 20.0;

                // Within 240 blocks the bracket speed is used. Beyond that, the divisor 17.15
                // equals 343 / 20, matching the default branch. Worked values: 30 blocks at 40 per
                // second is 2 per tick, so 15 ticks; 100 blocks at 66.7 is 3.335 per tick, so 29
                // ticks; 200 blocks at 266.7 is 13.335 per tick, so 14 ticks.
                if (distance <= 240)
                    delayTicksEffect = (long) (distance / speedPerTick);
                else
                    delayTicksEffect = (long) (distance / 17.15);
            }

            // Apply sound if soundPool has been defined
            if (soundPool != null && !soundPool.isEmpty()) {
                // nextInt(size) picks uniformly among the pool entries. The isEmpty guard matters
                // because getSoundPoolForPower can return an empty fallback list, and nextInt(0)
                // would throw.
                SoundEvent sound = soundPool.get(random.nextInt(soundPool.size())); // Select random sound from pool
                // The pitch falls in the range [0.95, 1.05).
                float pitch = 0.95f + random.nextFloat() * 0.1f; // Random pitch variation
                // Volume is ten times the power, capped at 90. Power 4 gives 40, and power 9 or
                // more gives 90.
                float volume = Math.min(power * 10f, 90f); // Calculate volume based on power (max 90)

                // Determine if we should use server-side ambient sound for this player
                // Criteria: Not direct line of sight, and (Player is in cave OR Explosion is in cave)
                boolean useAmbientSound = !hasDirectLineOfSight && (playerInCave || explosionIsInCaveLocation);

                // Close range takes precedence over the ambient choice. Within the close radius
                // the sound is scheduled at the explosion position in BLOCKS, whatever the cave
                // flags say.
                if (distance <= closeSoundDistanceThreshold) {
                    // Close range: play at the explosion position in the BLOCKS category.
                    ExplosionOverhaul.addDelayedSound(
                        player, sound, SoundSource.BLOCKS,
                        (float)explosionPos.f_82479_, (float)explosionPos.f_82480_, (float)explosionPos.f_82481_,
                        volume, pitch, player.m_217043_().m_188505_(), delayTicksEffect
                    );
                } else if (useAmbientSound) {
                    // Server-side ambient sound for cave scenarios. Use AMBIENT category, sound, pitch, volume, delayTicks.
                    // Played at the player's current position.
                    ExplosionOverhaul.addDelayedSound(
                        player, sound, SoundSource.AMBIENT,
                        (float)player.m_20185_(), (float)player.m_20186_(), (float)player.m_20189_(),
                        volume, pitch, player.m_217043_().m_188505_(), delayTicksEffect
                    );
                } else {
                    // For other sounds, send a tracked sound packet.
                    ResourceLocation soundId = ForgeRegistries.SOUND_EVENTS.getKey(sound);
                    // A sound with no registry key is dropped for this player and no packet is
                    // sent. The tracked packet names the sound by its key rather than by the
                    // SoundEvent object.
                    if (soundId != null) {
                        // Only this player receives the packet. Along with volume, pitch and
                        // delay, it carries the explosion position and the playerInHouse flag.
                        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                                new PlayTrackedSoundPacket(explosionPos, soundId, volume, pitch, delayTicksEffect, playerInHouse)
                        );
                    }
                }
            }

            // Camera Shake
            float fireballPowerFraction = Mth.m_14036_(power, 1.0f, 100.0f) / 100.0f; // Normalize power
            float fireballRadius = Mth.m_14179_(fireballPowerFraction, 3.0f, 40.0f); // Base Min Power of 1 and max power of 100

            float normalizedPowerSqrt = Mth.m_184655_( // Use sqrt for less explosive scaling
                (float) Math.sqrt(power), // power 1 -> sqrt(1)=1. power 100 -> sqrt(100)=10
                (float) Math.sqrt(5.0), // Corresponds to normalized 0
                (float) Math.sqrt(100.0) // Corresponds to normalized 1
            );

            float shockwaveMultiplier = Mth.m_14179_(normalizedPowerSqrt, 2.0f, 8.0f);
            // The reach is fireballRadius × shockwaveMultiplier × 3, then × 4 on the next line, so
            // ×12 overall. With a fireballRadius of 3 and a multiplier of 2, the reach would be 3
            // × 2 × 12 = 72 blocks.
            float maxShockwaveRadius = fireballRadius * shockwaveMultiplier * 3.0f;
            maxShockwaveRadius *= 4.0f; // MAX MODIFIER FOR RANGE OF SHOCKWAVE

            // Only process shake if the player is within the maximum possible shockwave distance
            if (distance <= maxShockwaveRadius) {
                // Passing 0 as the distance makes determineCameraShakeProfile take its close
                // bracket, since its scaled close distance is at least 200. The profile therefore
                // depends only on power and the cave flag, and distance falloff is applied here
                // instead. That method's own cave attenuation needs a distance above 10, so it
                // does not run for this call.
                CameraShakeProfile closeProfile = determineCameraShakeProfile(power, 0, playerInCave, closeSoundDistanceThreshold, level);
                // Only the intensity is reduced with distance below. durationTicks and basePush go
                // into the packet exactly as the profile produced them.
                float baseIntensity = closeProfile.intensity;
                int durationTicks = closeProfile.durationTicks;
                float basePush = closeProfile.pushIntensity;

                float sendIntensity;
                // Players within 10 blocks get the profile intensity unreduced. For the others,
                // the enclosing check keeps distance at or below maxShockwaveRadius, so the ratio
                // used for falloff lies in (0, 1] before t is taken from it.
                if (distance <= 10.0) {
                    sendIntensity = baseIntensity;
                } else {
                    // Attenuation towards zero at maxShockwaveRadius
                    float t = 1.0f - Mth.m_14036_((float)(distance / maxShockwaveRadius), 0.0f, 1.0f);
                    sendIntensity = baseIntensity * (t * t); // Quadratic falloff
                }

                // Only send packet if there's a noticeable intensity and duration
                if (sendIntensity > 0.01f && durationTicks > 0) {
                    // A packet is sent only when the attenuated intensity exceeds 0.01 and the
                    // profile has a duration, so players inside the reach can still receive
                    // nothing. The shake reuses the sound delay, so it starts together with the
                    // sound.
                    int delayTicks = (int) Math.max(0, delayTicksEffect);

                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                            new CameraShakePacket(sendIntensity, durationTicks, basePush, delayTicks)
                    );
                }
            }

            // === Lamp flicker: power threshold by distance ===
            float lampFlickerPowerThreshold;
            // The brackets are tested from farthest to nearest. Past 5000 blocks the threshold
            // becomes Float.MAX_VALUE, which no power reaches. Example, with a 50-block close
            // radius: power 15 at 300 blocks flickers (threshold 10), but at 800 blocks it does
            // not (threshold 20). Within the close radius, power 4 is enough.
            if (distance > 1000 && distance <= 5000) {
                // Lontano: power almeno 31
                lampFlickerPowerThreshold = 31f;
            }
            else if (distance > 500 && distance <= 1000) {
                // Medio-lontano: power almeno 20
                lampFlickerPowerThreshold = 20f;
            }
            else if (distance > closeSoundDistanceThreshold && distance <= 500) {
                // Mezza distanza (fuori range close): power almeno 10
                lampFlickerPowerThreshold = 10f;
            }
            else if (distance <= closeSoundDistanceThreshold) {
                // Vicino: sempre basta >= 4
                lampFlickerPowerThreshold = 4f;
            }
            else {
                // fuori range dichiarati: nessun flicker
                lampFlickerPowerThreshold = Float.MAX_VALUE;
            }

            // Send visual packet (always)
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new ExplosionVisualsPacket(explosionPos, power));
            // The visual and flash packets go to every player who reached this point, regardless
            // of distance or power, and without the sound delay. Players dropped by the null check
            // or the far skip get neither.
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new FlashEffectPacket(explosionPos, power));

            // Trigger lamp flicker immediately after flash effect, based on power threshold
            if (power >= lampFlickerPowerThreshold) {
                // This runs once for each player whose power meets the bracket threshold. Several
                // players in range therefore each start their own flicker pass in the same level.
                RedstoneLampEffects.triggerLampFlicker(level, player, power, delayTicksEffect, distance);

                // Dripstone falling near the player
                if (Config.COMMON.enableDripstoneFalling.get()) {
                    // This second fall truncates power, so 12.7 becomes 12, and passes the level's
                    // f_46441_ instead of the player's value. It is gated by the lamp threshold,
                    // not by the dripstone brackets. At 700 blocks, power 20 triggers both the
                    // first fall (threshold 10) and this one (lamp threshold 20).
                    DripstoneEffects.handleDripstoneFall(level, player.m_20183_(), (int)power, level.f_46441_);
                }

            }

            // Create shockwave
            if (power >= 5.0f) {
                // Shockwave, dust and mist share the same power ≥ 5 gate but go out as three
                // separate packets to this player, and none carries the delay.
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                        new SpawnShockwavePacket(explosionPos, power));
            }
            
            // Create dust cloud
            if (power >= 5.0f) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                        new SpawnDustCloudPacket(explosionPos, power));
            }

            // Create mist cloud
            if (power >= 5.0f) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                        new SpawnMistCloudPacket(explosionPos, power));
            }
            
            // Cave effects
            if (playerInCave) {
                // Cave effects depend on the player being in a cave, not on where the explosion
                // is. They receive the sound delay so the falling blocks and dust line up with the
                // sound.
                ExplosionOverhaul.CaveEffects.spawnFallingBlocksAndDust(level, explosionPos, player, power, delayTicksEffect);
            }
        }
        
        // Line sparks: sent to all players near the explosion center
        if (power >= 2.0f) {
            // The packet is built once per explosion, after the loop. It also reaches players who
            // were skipped by the null check or the far skip, as long as they fall inside the
            // target point's radius in this dimension.
            SpawnLineSparksPacket packet = new SpawnLineSparksPacket(explosionPos, power);
            // The 700.0 radius limits NEAR delivery to players within that many blocks of the
            // centre, in the explosion's dimension only.
            PacketDistributor.TargetPoint targetPoint = new PacketDistributor.TargetPoint(
                explosionPos.m_7096_(), // x
                explosionPos.m_7098_(), // y
                explosionPos.m_7094_(), // z
                700.0, // range in blocks
                level.m_46472_() // dimension
            );

            PacketHandler.INSTANCE.send(PacketDistributor.NEAR.with(() -> targetPoint), packet);
        }
    }

    /**
     * Maps power and a distance to a shake level from 0 to 5, then to an intensity and duration,
     * adding push only for cave players. The distance brackets are the sound distances multiplied
     * by 4: close is 200, 400 or 600 depending on the close radius passed in, medium 2000, far
     * 4000 and superfar 20000. Beyond 20000, or for weak explosions at far ranges, the level stays
     * 0 and the result is an all-zero profile.
     */
    private CameraShakeProfile determineCameraShakeProfile(float power, double distance, boolean playerInCave, int actualCloseDistance, ServerLevel serverLevel) {
        float intensity = 0.0f;
        // Whenever a bracket assigns a level, this starting duration is overwritten. When no
        // bracket matches, the switch below sets it to 0.
        int baseDuration = 20;
        float pushIntensity = 0.0f;

        // Distances
        int baseMediumDistance = 500;
        int baseFarDistance = 1000;
        int baseSuperFarDistance = 5000;

        // The products are exact integers, so rounding just gives 2000, 4000 and 20000. A close
        // radius of 100 becomes 400.
        int mediumDistance = Math.round(baseMediumDistance * 4f);
        int farDistance = Math.round(baseFarDistance * 4f);
        int superFarDistance = Math.round(baseSuperFarDistance * 4f);
        int scaledCloseDistance = Math.round(actualCloseDistance * 4f);

        // Power categories
        int powerCategory;
        // These are the same seven power bands as the sound pools, with inclusive upper bounds.
        // Power 20 is category 4, 60.0 is category 5 and 60.1 is category 6.
        if (power <= 3.0f) powerCategory = 1;
        else if (power <= 6.0f) powerCategory = 2;
        else if (power <= 14.0f) powerCategory = 3;
        else if (power <= 30.0f) powerCategory = 4;
        else if (power <= 60.0f) powerCategory = 5;
        else if (power <= 99.0f) powerCategory = 6;
        else powerCategory = 7;

        int shakeLevel = 0;

        // onExplosion passes 0, so this close row is the one its shake uses. Example: category 4
        // gives level 4 and 30 ticks, which becomes an intensity of 3.25.
        if (distance <= scaledCloseDistance) {
            if (powerCategory == 1) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory == 2) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 3) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 4) { shakeLevel = 4; baseDuration = 30; }
            else if (powerCategory == 5) { shakeLevel = 4; baseDuration = 35; }
            else if (powerCategory == 6) { shakeLevel = 5; baseDuration = 40; }
            else if (powerCategory >= 7) { shakeLevel = 5; baseDuration = 50; }
        } else if (distance <= mediumDistance) {
            // At medium range every category still shakes. Each gets a level no higher than at
            // close range and a shorter duration; category 1, for example, keeps level 2 but drops
            // from 15 to 10 ticks.
            if (powerCategory == 1) { shakeLevel = 2; baseDuration = 10; }
            else if (powerCategory == 2) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory == 3) { shakeLevel = 2; baseDuration = 20; }
            else if (powerCategory == 4) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory == 5) { shakeLevel = 3; baseDuration = 25; }
            else if (powerCategory == 6) { shakeLevel = 4; baseDuration = 30; }
            else if (powerCategory >= 7) { shakeLevel = 4; baseDuration = 35; }
        } else if (distance <= farDistance) {
            // Far range ignores categories 1 to 3, so power up to 14 leaves level 0 and no shake.
            if (powerCategory == 4) { shakeLevel = 2; baseDuration = 10; }
            else if (powerCategory == 5) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory == 6) { shakeLevel = 3; baseDuration = 20; }
            else if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 25; }
        } else if (distance <= superFarDistance) {
            // Superfar range needs category 5 or higher, which means power above 30.
            if (powerCategory == 5) { shakeLevel = 1; baseDuration = 10; }
            else if (powerCategory == 6) { shakeLevel = 2; baseDuration = 15; }
            else if (powerCategory >= 7) { shakeLevel = 3; baseDuration = 20; }
        }

        // Each level maps to a fixed intensity. Level 0, meaning no bracket matched, hits the
        // default case, which zeroes both intensity and duration.
        switch (shakeLevel) {
            case 1: intensity = 0.3f; break;
            case 2: intensity = 0.9f; break;
            case 3: intensity = 2.0f; break;
            case 4: intensity = 3.25f; break;
            case 5: intensity = 4.50f; break;
            default: intensity = 0.0f; baseDuration = 0; break;
        }

        if (playerInCave && intensity > 0.0f) {
            if (shakeLevel >= 2) {
                // Push is only computed for cave players at level 2 or higher. Example: level 4
                // with power 20 gives basePush 0.06 + 0.12 = 0.18, times 20/6 = 0.6, capped to
                // 0.45. Level 2 with power 2 gives 0.12 × 0.333 = 0.04, raised to the 0.06 floor.
                // Level 1 leaves push at 0.
                float basePush = 0.06f + (float) (shakeLevel * 0.03f);
                pushIntensity = Math.min(basePush * (power / 6.0f), 0.45f);
                pushIntensity = Math.max(0.06f, pushIntensity);
            }
            // This step scales intensity and push toward 0 as distance approaches 20000 blocks,
            // and only for distances above 10. With the 0 distance that onExplosion passes, it
            // does not change either value.
            if (distance > 10.0f) {
                float attenMax = (float) superFarDistance;
                if (attenMax <= 0f) attenMax = 1f;
                float atten = 1.0f - Mth.m_14036_(((float) distance) / attenMax, 0.0f, 1.0f);
                intensity *= atten;
                pushIntensity *= atten;
            }
        }

        // A shake that survives lasts at least 5 ticks. Intensity below 0.01 collapses to an
        // all-zero profile, which the caller's durationTicks > 0 test then filters out.
        if (intensity > 0.01f && baseDuration < 5) baseDuration = 5;
        if (intensity < 0.01f) { intensity = 0.0f; baseDuration = 0; pushIntensity = 0.0f; }

        return new CameraShakeProfile(intensity, baseDuration, pushIntensity);
    }

    /**
     * Select a pool of 3 sounds based on the explosion's power.<br>
     * Expects exactly 21 SoundEvents, grouped in 7 ranges:
     *  - Power 1-3   -> 3 sounds<br>
     *  - Power 4-6   -> 3 sounds<br>
     *  - Power 7-14  -> 3 sounds<br>
     *  - Power 15-30 -> 3 sounds<br>
     *  - Power 31-60 -> 3 sounds<br>
     *  - Power 61-99 -> 3 sounds<br>
     *  - Power 100+  -> 3 sounds<br>
     *
     * Usage example:
     * <pre>
     *   List<SoundEvent> pool = getSoundPoolForPower(power, sound1_1, sound1_2, ..., sound7_3);
     * </pre>
     *
     * If called with a different number of sounds, an error is logged and a fallback is returned
     * (the first 3 sounds, or an empty list if fewer than 3 were given).
     *
     * @param power  The explosion power
     * @param sounds Array of SoundEvents (must be 21 elements, grouped by power range)
     * @return A List containing the 3 SoundEvents corresponding to the given power range
     */
    public static List<SoundEvent> getSoundPoolForPower(float power, SoundEvent... sounds) {
        // The length check keeps the fixed indices below from throwing
        // ArrayIndexOutOfBoundsException. Every call in this class passes exactly 21 sounds, so
        // the fallback only applies to callers that pass a different count.
        if (sounds.length != 21) {
            ExplosionOverhaul.LOGGER.error(
                "Expected 21 sounds for power-based selection, but got " + sounds.length + ". Returning fallback."
            );
            // The fallback ignores power and returns the first three arguments, so a short but
            // non-empty array still yields a playable pool.
            return sounds.length >= 3 ? List.of(sounds[0], sounds[1], sounds[2]) : List.of();
        }
        // Band k, counting from 1, maps to indices 3k−3 through 3k−1. Example: power 45 fails the
        // ≤ 30 test and passes ≤ 60, returning sounds[12] to sounds[14], the fifth triple.
        if (power <= 3.0f) {
            return List.of(sounds[0], sounds[1], sounds[2]);
        } else if (power <= 6.0f) {
            return List.of(sounds[3], sounds[4], sounds[5]);
        } else if (power <= 14.0f) {
            return List.of(sounds[6], sounds[7], sounds[8]);
        } else if (power <= 30.0f) {
            return List.of(sounds[9], sounds[10], sounds[11]);
        } else if (power <= 60.0f) {
            return List.of(sounds[12], sounds[13], sounds[14]);
        } else if (power <= 99.0f) {
            return List.of(sounds[15], sounds[16], sounds[17]);
        } else {
            return List.of(sounds[18], sounds[19], sounds[20]);
        }
    }

    /**
     * Determines if a location is within a natural cave.
     */
    public static boolean isInNaturalCave(ServerLevel level, BlockPos origin) {
        // Cancel check in The End, cave concept doesn't apply as in overworld/nether
        if (level.m_46472_() == Level.f_46430_) {
            return false; // Always false in The End
        }

        // Both early exits need m_45527_ to be false at the origin itself. The first compares Y
        // with m_141937_() plus 5, and the second with the fixed height 60. Either one returns
        // true without scanning, while an origin where m_45527_ holds always goes on to the scan.
        boolean isBedrockLevel = origin.m_123342_() < level.m_141937_() + 5; // close to world bottom
        if (isBedrockLevel && !level.m_45527_(origin)) {
            return true; // very deep and unseen from the sky, likely a cave.
        }

        boolean isBelowY60 = origin.m_123342_() < 60; // low Y, but check if sky-exposed
        if (isBelowY60 && !level.m_45527_(origin)) {
            return true; // below Y 60 and unseen from the sky, likely a cave.
        }

        // Otherwise rely on the stone/solid mix and sky visibility around the origin.
        int stoneCount = 0, solidCount = 0;
        boolean skySeenInVicinity = false;
        // Radius 4 spans offsets −4 to 4 on each axis, 729 positions. The skip tests below remove
        // 92 of them, leaving at most 637 sampled.
        int radius = 4; // 9x9x9 volume

        // Only positions that pass the load check are counted, so the ratios below are taken over
        // what was actually read rather than over 637.
        int checkedBlocks = 0; // Variable to count successfully checked blocks

        // Stone types often found in caves
        List<Block> caveStoneBlocks = List.of(Blocks.f_50069_, Blocks.f_50652_, Blocks.f_50079_,
                        Blocks.f_152550_, Blocks.f_152551_, Blocks.f_50334_, Blocks.f_50228_,
                        Blocks.f_50122_, Blocks.f_152496_, Blocks.f_50134_, Blocks.f_50730_,
                        Blocks.f_50137_, Blocks.f_50135_, Blocks.f_50136_
                );

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skip corners and edges of the cube (any two coordinates at the radius)
                    if (Math.abs(dx) == radius && Math.abs(dy) == radius && Math.abs(dz) == radius) continue;
                    // Together, the four tests drop every position where two or three coordinates
                    // sit at ±4. That is 8 corners plus 3 axis pairs × 4 sign combinations × 7
                    // values of the third coordinate = 84 edge positions.
                    if (Math.abs(dx) == radius && Math.abs(dy) == radius && Math.abs(dz) != radius) continue;
                    if (Math.abs(dx) == radius && Math.abs(dz) == radius && Math.abs(dy) != radius) continue;
                    if (Math.abs(dy) == radius && Math.abs(dz) == radius && Math.abs(dx) != radius) continue;


                    BlockPos checkPos = origin.m_7918_(dx, dy, dz);
                    // Positions failing m_46749_ are skipped before checkedBlocks is incremented,
                    // so they change neither the counts nor the ratios.
                    if (!level.m_46749_(checkPos)) // Ensure chunk is loaded
                        continue;

                    checkedBlocks++; // Count successfully checked blocks
                    BlockState state = level.m_8055_(checkPos);

                    // Cave stone is counted only inside the solid branch, so stoneCount can never
                    // exceed solidCount.
                    if (state.m_280296_()) { // Is it a solid block?
                        solidCount++;
                        // Check if it's one of the cave-like stone blocks
                        if (caveStoneBlocks.contains(state.m_60734_())) {
                            stoneCount++;
                        }
                    } else if (!skySeenInVicinity && dy >= 0) { // Non-solid blocks at or above the origin
                        // Check if the block above has sky access
                        if (level.m_45527_(checkPos.m_7494_())) {
                            // Only non-solid positions at or above the origin's height are probed,
                            // by calling m_45527_ on checkPos.m_7494_(), and probing stops after
                            // the first hit. A single hit anywhere in that upper half disables
                            // both ratio tests.
                            skySeenInVicinity = true;
                            // Counting continues; the flag cancels the ratio check below.
                        }
                    }
                }
            }
        }

        // If we didn't successfully check any blocks (e.g., chunk not loaded), default to false
        if (checkedBlocks == 0) {
            // Returning here also keeps the ratio divisions below from dividing by zero.
            return false;
        }

        // If sky was seen anywhere in the checked radius above the origin, it's not a cave.
        // Otherwise, rely on the block composition ratio.
        if (!skySeenInVicinity) {
            // Calculate ratios based on the actual number of blocks checked
            double stoneRatioInChecked = checkedBlocks > 0 ? (double) stoneCount / checkedBlocks : 0;
            double solidRatioInChecked = checkedBlocks > 0 ? (double) solidCount / checkedBlocks : 0;

            // Worked example: 637 checked with 170 cave-stone blocks gives 0.267, above 0.25, so
            // the result is true. With 100 cave-stone but 300 solid, 0.157 fails the stone test,
            // but 0.471 passes the solid test.
            if (stoneRatioInChecked > 0.25) return true; // >25% of checked blocks are cave stone, likely cave.
            if (solidRatioInChecked > 0.4) return true; // >40% of checked blocks are solid, likely enclosed.
        }

        return false; // Default to not a cave if conditions aren't met
    }

    /**
     * Determines if a player is inside a house/structure.
     * Uses multiple checks: sky visibility, depth, artificial blocks, functional blocks and a roof above the head.
     *
     * @param level The level (server) where the check is performed
     * @param origin The player's block position (feet)
     * @param playerEyeY The Y level of the player's eyes
     * @return true if the player is in a house, false otherwise
     */
    public static boolean isInHouse(ServerLevel level, BlockPos origin, double playerEyeY) {
        // In The End, houses don't apply as in overworld/nether
        if (level.m_46472_() == Level.f_46430_) {
            return false;
        }

        // Sky visible: not inside
        if (level.m_45527_(origin)) {
            // When m_45527_ holds at the feet, the test ends before the block scan, so no roof or
            // block evidence can override it.
            return false;
        }

        // Well below sea level in the overworld: not a house
        if (origin.m_123342_() < level.m_5736_() - 10 && level.m_46472_() == Level.f_46428_) {
            // This test applies only in dimension f_46428_, where positions more than 10 below the
            // m_5736_() height are rejected outright. Other dimensions skip it.
            return false;
        }

        // Radius 2 samples a 5×5×5 cube of 125 positions around the feet. Unlike the cave scan, no
        // edges are skipped.
        final int radius = 2;
        int artificialBlockCount = 0;
        int functionalBlockCount = 0; // Count for functional blocks inside a structure
        boolean hasSolidRoofDirectlyAbove = false;
        int checkedBlocks = 0;

        // Set of keywords often found in artificial block names
        List<String> artificialKeywords = Arrays.asList(
                "planks", "log", "wood", "brick", "stone_brick", "glass",
                "wool", "terracotta", "concrete", "door", "fence",
                "stairs", "slab", "wall", "iron_block", "gold_block",
                "diamond_block", "emerald_block", "quartz_block", "purpur_block"
        );

        // Set of specific artificial blocks that might not contain keywords
        List<Block> specificArtificialBlocks = Arrays.asList(
                Blocks.f_50652_,
                Blocks.f_50079_
        );

        // List of functional blocks to count (also indicate human presence)
        List<Block> functionalBlocks = Arrays.asList(
                Blocks.f_50091_,
                Blocks.f_50094_,
                Blocks.f_50620_,
                Blocks.f_50619_,
                Blocks.f_50087_,
                Blocks.f_50325_,
                Blocks.f_50265_,
                Blocks.f_50618_,
                Blocks.f_50322_,
                Blocks.f_50323_,
                Blocks.f_50324_,
                Blocks.f_50624_,
                Blocks.f_50621_,
                Blocks.f_50617_,
                Blocks.f_50625_,
                Blocks.f_50623_,
                Blocks.f_50679_,
                Blocks.f_50680_,
                Blocks.f_50131_,
                Blocks.f_50255_
        );

        // Use eye Y for checking roof above head for accuracy
        BlockPos headPos = BlockPos.m_274561_(origin.m_123341_(), playerEyeY, origin.m_123343_());
        // Check the 2 blocks above head level
        if (level.m_8055_(headPos.m_6630_(1)).m_280296_() && level.m_8055_(headPos.m_6630_(2)).m_280296_()) {
            // Both positions above headPos must pass m_280296_, so one solid block with a
            // non-solid one above it does not set the flag. Because headPos takes its Y from the
            // eyes, this probe sits higher than one taken from the feet would.
            hasSolidRoofDirectlyAbove = true; // Stronger indicator of a house
        }

        // The scan is centred on the feet, not on headPos, so it reaches from 2 blocks below the
        // feet to 2 above them.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos checkPos = origin.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(checkPos))
                        continue;

                    checkedBlocks++;
                    BlockState state = level.m_8055_(checkPos);
                    Block block = state.m_60734_();

                    // Get registry name for keyword check
                    ResourceLocation registryName = ForgeRegistries.BLOCKS.getKey(block);
                    // A block with no registry key falls back to an empty path instead of failing.
                    // The keyword test below then runs against this path string.
                    String name = registryName != null ? registryName.m_135815_() : ""; // Registry path

                    // Matching is by substring, so any path containing a keyword anywhere counts,
                    // for example one containing "log" or "wall". The "stone_brick" entry is
                    // already covered by "brick".
                    boolean isKeywordArtificial = artificialKeywords.stream().anyMatch(name::contains);

                    // Keyword or list matches raise artificialBlockCount only when m_280296_ is
                    // true. Functional blocks below are counted whatever that test returns.
                    if (state.m_280296_() && // Is solid
                            ( isKeywordArtificial || specificArtificialBlocks.contains(block) )
                    ) {
                        artificialBlockCount++;
                    }

                    // Count functional blocks that indicate a human structure
                    if (state.m_204336_(BlockTags.f_13038_) || functionalBlocks.contains(block)) {
                        // A block matched by both the tag and the list is still counted once for
                        // its position.
                        functionalBlockCount++;
                    }
                }
            }
        }

        // Handle the case where no blocks could be checked (e.g., unloaded chunk)
        if (checkedBlocks == 0) {
            // Returning here also keeps the ratio below from dividing by zero.
            return false;
        }

        // Decision logic based on accumulated evidence
        double artificialRatio = (double) artificialBlockCount / checkedBlocks;

        // Strong case: solid roof above + some artificial blocks or functional blocks
        if (hasSolidRoofDirectlyAbove && (artificialBlockCount > 3 || functionalBlockCount > 0)) {
            // With a solid roof, four artificial blocks or a single functional block are enough.
            return true;
        }

        // Strong case: many artificial blocks + a functional block or a high artificial ratio
        if (artificialBlockCount > 7 && (functionalBlockCount > 0 || artificialRatio > 0.35)) {
            // Without the roof case, at least eight artificial blocks are needed, plus a
            // functional block or a ratio above 0.35. With 125 positions checked, that ratio needs
            // at least 44 of them.
            return true;
        }

        // Moderate case: fairly high ratio of artificial blocks in a decent sample
        if (artificialRatio > 0.20 && artificialBlockCount > 5) {
            // With 125 positions checked, 26 artificial blocks are needed to exceed 0.20, so the
            // count > 5 clause only matters when fewer positions loaded. For example, 20 checked
            // with 6 artificial gives 0.30 and passes.
            return true;
        }

        // If none of the above conditions met, likely not a distinct house structure
        return false;
    }

    /**
     * Check if there's a clear line of sight between two positions.
     */
    public static boolean hasLineOfSight(ServerLevel level, Vec3 startPos, Vec3 endPos, Entity entityContext) {
        // Identical endpoints count as visible without casting a ray.
        if (startPos.equals(endPos)) {
            return true;
        }

        // With COLLIDER and Fluid.NONE, only block collision shapes can stop the ray. Water or
        // lava between the two points does not.
        ClipContext clipContext = new ClipContext(
                startPos,
                endPos,
                ClipContext.Block.COLLIDER, // Only collide with solid blocks
                ClipContext.Fluid.NONE, // Fluids don't block line of sight
                entityContext
        );

        // Only the hit type is examined afterwards; where along the ray a block was struck is not
        // used.
        BlockHitResult hitResult = level.m_45547_(clipContext);

        // If the hit result is a miss, it means no block was hit, so line of sight is clear.
        return hitResult.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Selects a pool from distance, power and two flags, with no line-of-sight or player-in-cave
     * input. It uses the same close-range triples as onExplosion, then picks per bracket among the
     * house-and-cave, house, cave and plain sets, in that order. Unlike onExplosion, an explosion
     * in a cave with no house gives the cave set rather than the underground set, and the last
     * bracket extends to 5001 blocks.
     */
    public static List<SoundEvent> getSoundPool(Level level, float power, double distance, boolean playerInHouse, boolean explosionIsInCaveLocation) {
        // Nothing assigns this variable below; it is returned, still null, only when distance
        // exceeds the last bracket.
        List<SoundEvent> soundPool = null;
        int closeSoundDistanceThreshold;

        // The per-dimension close radii match those in onExplosion, so both agree on where close
        // range ends.
        if (level.m_46472_() == Level.f_46429_) { // Nether dimension
            closeSoundDistanceThreshold = 100;
        } else if (level.m_46472_() == Level.f_46430_) { // End dimension
            closeSoundDistanceThreshold = 150;
        } else { // Other dimensions
            closeSoundDistanceThreshold = 50;
        }

        // Close range returns early with a fixed triple. For example, power 7.5 fails ≤ 6 and
        // passes ≤ 14, giving the third triple.
        if (distance <= closeSoundDistanceThreshold) {
            if (power <= 3.0f) // 1−3
                return List.of(
                        ModSounds.EXPLODE_CLOSE_POWER_1_1.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_1_2.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_1_3.get());
            if (power <= 6.0f) // 4−6
                return List.of(
                        ModSounds.EXPLODE_CLOSE_POWER_2_1.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_2_2.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_2_3.get());
            if (power <= 14.0f) // 7−14
                return List.of(
                        ModSounds.EXPLODE_CLOSE_POWER_3_1.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_3_2.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_3_3.get());
            if (power <= 30.0f) // 15−30
                return List.of(
                        ModSounds.EXPLODE_CLOSE_POWER_4_1.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_4_2.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_4_3.get());
            if (power <= 60.0f) // 31−60
                return List.of(
                        ModSounds.EXPLODE_CLOSE_POWER_5_1.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_5_2.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_5_3.get());
            if (power <= 99.0f) // 61−99
                return List.of(
                        ModSounds.EXPLODE_CLOSE_POWER_6_1.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_6_2.get(),
                        ModSounds.EXPLODE_CLOSE_POWER_6_3.get());
            return List.of( // 100+
                    ModSounds.EXPLODE_CLOSE_POWER_7_1.get(),
                    ModSounds.EXPLODE_CLOSE_POWER_7_2.get(),
                    ModSounds.EXPLODE_CLOSE_POWER_7_3.get());
        }

        // Distance brackets
        final int mediumDistance = 500;
        final int farDistance = 1000;
        // The last bracket ends at 5001 rather than 5000. A distance of 5000.5 still gets a
        // superfar set here, while onExplosion would leave soundPool null at that distance.
        final int superFarDistance = 5001;

       if (distance <= mediumDistance) {
            // The first true test wins: both flags give the cave-to-house set, playerInHouse alone
            // gives the house set, explosionIsInCaveLocation alone gives the cave set, and neither
            // gives the plain set.
            if (playerInHouse && explosionIsInCaveLocation) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3.get()
                );
            } else if (playerInHouse) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(),
                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(),
                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(),
                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(),
                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(),
                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(),
                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get()
                );
            } else if (explosionIsInCaveLocation) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_3.get(),
                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_3.get()
                );
            } else {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(),
                    ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(),
                    ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(),
                    ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(),
                    ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(),
                    ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(),
                    ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_3.get()
                );
            }
        } else if (distance <= farDistance) {
            // The same four-way order applies to distances in (500, 1000].
            if (playerInHouse && explosionIsInCaveLocation) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3.get()
                );
            } else if (playerInHouse) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get()
                );
            } else if (explosionIsInCaveLocation) { // Explosion in cave, player outside (but at far range)
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_FAR_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_1_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_2_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_3_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_4_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_5_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_6_3.get(),
                    ModSounds.EXPLODE_FAR_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_7_3.get()
                );
            } else {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_FAR_POWER_1_1.get(), ModSounds.EXPLODE_FAR_POWER_1_2.get(), ModSounds.EXPLODE_FAR_POWER_1_3.get(),
                    ModSounds.EXPLODE_FAR_POWER_2_1.get(), ModSounds.EXPLODE_FAR_POWER_2_2.get(), ModSounds.EXPLODE_FAR_POWER_2_3.get(),
                    ModSounds.EXPLODE_FAR_POWER_3_1.get(), ModSounds.EXPLODE_FAR_POWER_3_2.get(), ModSounds.EXPLODE_FAR_POWER_3_3.get(),
                    ModSounds.EXPLODE_FAR_POWER_4_1.get(), ModSounds.EXPLODE_FAR_POWER_4_2.get(), ModSounds.EXPLODE_FAR_POWER_4_3.get(),
                    ModSounds.EXPLODE_FAR_POWER_5_1.get(), ModSounds.EXPLODE_FAR_POWER_5_2.get(), ModSounds.EXPLODE_FAR_POWER_5_3.get(),
                    ModSounds.EXPLODE_FAR_POWER_6_1.get(), ModSounds.EXPLODE_FAR_POWER_6_2.get(), ModSounds.EXPLODE_FAR_POWER_6_3.get(),
                    ModSounds.EXPLODE_FAR_POWER_7_1.get(), ModSounds.EXPLODE_FAR_POWER_7_2.get(), ModSounds.EXPLODE_FAR_POWER_7_3.get()
                );
            }
        } else if (distance <= superFarDistance) {
            // The same four-way order applies to distances in (1000, 5001]. Anything farther falls
            // through to the null return.
            if (playerInHouse && explosionIsInCaveLocation) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3.get()
                );
            } else if (playerInHouse) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get()
                );
            } else if (explosionIsInCaveLocation) {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_3.get()
                );
            } else {
                return getSoundPoolForPower(power,
                    ModSounds.EXPLODE_SUPERFAR_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_1_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_2_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_3_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_4_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_5_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_6_3.get(),
                    ModSounds.EXPLODE_SUPERFAR_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_7_3.get()
                );
            }
        }
        return soundPool; // null beyond the superfar range
    }
}
