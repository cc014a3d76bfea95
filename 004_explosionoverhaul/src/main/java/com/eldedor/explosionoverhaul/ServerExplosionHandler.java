/*
 * Intercepts a server explosion before its blocks are removed and replaces most of its outcome
 * with configurable behaviour. The caller's affectedBlocks list is edited in place, and players in
 * the level receive packets for concussion, sound, camera shake, flashes and particles that depend
 * on distance and shelter. Control runs through onExplosion, which turns the exploding entity's
 * registry id into a mode and may return early, so the explosion proceeds untouched. Otherwise it
 * uses the static helpers to classify positions as cave or house, trace line of sight, find solid
 * blocks above and map power onto seven sound tiers. The single shared instance holds the only
 * instance state: a Random used for sound variant and pitch.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.api.IExplosionPower;
import com.eldedor.explosionoverhaul.mixinhelper.ExplosionAccessor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

public class ServerExplosionHandler {
    /**
     * Created once at class load; handleExplosion forwards every call to it, so every explosion
     * handled shares the same Random.
     */
    private static final ServerExplosionHandler INSTANCE = new ServerExplosionHandler();
    /**
     * Used only for the sound choice in the per-player loop, meaning the index into the chosen
     * pool and the pitch offset; the dripstone, seed and debris calls use the player's or the
     * level's own generator instead.
     */
    private final Random random = new Random();

    /**
     * affectedBlocks must be a modifiable list, because every path that gets past the early
     * returns and the power check clears it and may refill it. Whatever it holds on return is the
     * block set the caller goes on to use. The paths that return without touching it are VANILLA
     * mode, a low-power explosion from the exempt namespace, and an explosion that does not carry
     * a power value; all three keep the original block set.
     */
    public static void handleExplosion(class_3218 level, class_1927 explosion, List<class_2338> affectedBlocks) {
        INSTANCE.onExplosion(level, explosion, affectedBlocks);
    }

    public static void register() {
    }

    /**
     * Steps run in a fixed order: decide whether to handle the explosion, suppress the default
     * sound on clients, adjust power for clustering, rewrite the block list, break glass, loop
     * over players for per-player effects, and finally send sparks once. The clustered power
     * replaces the raw power for every step after suppression, so moving the clustering call
     * changes crater size, sound tier and every threshold below.
     */
    private void onExplosion(class_3218 level, class_1927 explosion, List<class_2338> affectedBlocks) {
        // Fallback key for getSourceMode when the explosion has no reachable source entity or its
        // type has no registry id, so all such explosions get whatever mode is configured for this
        // key.
        String sourceId = "generic";
        // The source entity is only reachable through the accessor interface; explosions that do
        // not implement it are treated as having no source.
        class_1297 exploder = (explosion instanceof ExplosionAccessor)
            ? ((ExplosionAccessor) explosion).explosionoverhaul$getSource() : null;

        if (exploder != null) {
            // Looks up the registry id of the source entity's type; its string form becomes the
            // per-source key used for the mode lookup below.
            class_2960 exploderId = class_7923.field_41177.method_10221(exploder.method_5864());
            if (exploderId != null) sourceId = exploderId.toString();
            // Create Big Cannons explosions with power <= 2 bypass our system
            if (exploderId != null && "createbigcannons".equals(exploderId.method_12836())) {
                // Explosions whose source type is in the namespace checked above and whose power
                // is at most 2.0 return before anything is sent or changed, so they behave exactly
                // as unmodified explosions: 2.0 returns, 2.01 continues. If such an explosion
                // lacks IExplosionPower this exemption is skipped and processing goes on to the
                // mode lookup.
                if (explosion instanceof IExplosionPower pw && pw.getPower() <= 2.0f) {
                    return;
                }
            }
        }

        // The mode is resolved per source id and controls three later decisions: whether to return
        // early, whether crater destruction runs, and whether glass breaking runs.
        ExplosionOverhaul.ExplosionSourceMode mode = ExplosionOverhaul.getSourceMode(sourceId);
        if (mode == ExplosionOverhaul.ExplosionSourceMode.VANILLA) {
            return; // Let vanilla do its thing
        }

        // Blast center for every later distance, crater and packet calculation. Without the
        // accessor the constant class_243.field_1353 is used, and every distance is then measured
        // from that point instead of from the real blast.
        class_243 explosionPos = (explosion instanceof ExplosionAccessor) ? ((ExplosionAccessor) explosion).explosionoverhaul$getCenter() : class_243.field_1353; // Fallback

        // Everything below depends on the power value; an explosion that does not carry it falls
        // to the else branch, which logs and leaves affectedBlocks untouched.
        if (explosion instanceof IExplosionPower powerHolder) {
            // Read once here and reassigned by the clustering call below.
            float power = powerHolder.getPower();

            // Suppress the vanilla explosion sound for explosions with power >= 1 using a packet
            if (power >= 1.0f) {
                // Sent to every player in this level, not only nearby ones, and it carries the raw
                // power read above, before clustering changes it. Players whose field_13987 is
                // null are skipped; the per-player loop applies the same check before it sends
                // anything.
                for (class_3222 player : level.method_18456()) {
                    if (player.field_13987 != null) {
                        PacketHandler.sendToPlayer(player, new SuppressExplosionSoundPacket(power));
                    }
                }
            }

            // From here on power is the clustered value returned by ExplosionClusterHandler for
            // this position; crater size, sound tier, shake, thresholds and particles all use it,
            // while the suppression packets above used the original.
            power = ExplosionClusterHandler.calculateClusteredPower(level, explosionPos, power);

            // --- Block Destruction (Configurable) ---
            boolean shouldDestroyBlocks = Config.COMMON.enableCraterDestruction.get() &&
                                          mode != ExplosionOverhaul.ExplosionSourceMode.NO_DESTRUCTION &&
                                          mode != ExplosionOverhaul.ExplosionSourceMode.NO_DESTRUCTION_GLASSWORKS;

            // Destruction needs the global crater option on and a mode that is neither
            // NO_DESTRUCTION nor NO_DESTRUCTION_GLASSWORKS; any other mode reaching this point
            // allows it.
            if (shouldDestroyBlocks) {
                boolean useAsync = Config.COMMON.enableAsyncCrater.get();
                if (useAsync) {
                    // In async mode the caller's list is emptied so the explosion removes nothing
                    // itself, and the crater is left to AsyncCraterManager, which receives the
                    // position and clustered power but not the original block list.
                    affectedBlocks.clear();
                    AsyncCraterManager.submit(level, explosionPos, power);
                } else {
                    // The original positions are copied into a set before clearing because the
                    // same list is refilled while they are read. The set also drops duplicate
                    // positions and does not keep the original order, so affectedBlocks comes back
                    // in set iteration order.
                    Set<class_2338> originalAffectedBlocks = new HashSet<>(affectedBlocks);
                    affectedBlocks.clear();
                    for (class_2338 pos : originalAffectedBlocks) {
                        // Block states are read from the level as it is now, before the caller
                        // removes anything.
                        class_2680 state = level.method_8320(pos);
                        class_2248 block = state.method_26204();
                        // Original positions survive only if their current block is not
                        // blacklisted; no other check is applied to them.
                        if (!ExplosionOverhaul.isBlockBlacklisted(block)) {
                            affectedBlocks.add(pos);
                        }
                    }

                    // Crater positions from CraterDeformer are merged on top of the filtered
                    // originals, so the final list is the union of both.
                    Set<class_2338> craterBlocks = CraterDeformer.getCraterBlocks(level, explosionPos, power);
                    for (class_2338 pos : craterBlocks) {
                        // Skips positions already kept so each position appears once. A
                        // blacklisted original dropped above can come back as a crater candidate,
                        // where the blacklist condition rejects it again.
                        if (!affectedBlocks.contains(pos)) {
                            class_2680 state = level.method_8320(pos);
                            class_2248 block = state.method_26204();

                            // A crater-only position is added only when all five checks pass:
                            // method_26215 is false for its state, method_26214 at that position
                            // is not negative, the block is not in tag class_3481.field_17754, it
                            // is not class_2246.field_22109, and it is not blacklisted. These
                            // checks are stricter than the blacklist-only filter used on the
                            // original positions.
                            if (!state.method_26215() &&
                                state.method_26214(level, pos) >= 0.0f &&
                                !block.method_40142().method_40220(class_3481.field_17754) &&
                                block != class_2246.field_22109 &&
                                !ExplosionOverhaul.isBlockBlacklisted(block)) {
                                affectedBlocks.add(pos);
                            }
                        }
                    }
                }
            } else {
                // Destruction is disabled by config or mode. With the list empty the explosion
                // removes no blocks, while glass breaking, sound, shake and visuals below still
                // run.
                affectedBlocks.clear();
            }

            // --- Glass Breaking ---
            boolean shouldBreakGlass = Config.COMMON.enableGlassBreaking.get() &&
                                       mode != ExplosionOverhaul.ExplosionSourceMode.NO_DESTRUCTION;

            // Glass breaking is gated separately from craters: NO_DESTRUCTION_GLASSWORKS keeps
            // glass breaking while blocking block removal, and NO_DESTRUCTION blocks both. It also
            // runs in async mode and does not read the block list.
            if (shouldBreakGlass) {
                GlassBreakingEffects.trigger(level, explosionPos, power);
            }

            // --- Visual & Auditory Effects ---
            for (class_3222 player : level.method_18456()) {
                // Players failing this check get no per-player effects at all for this explosion.
                if (player.field_13987 == null) continue;
                // Straight-line distance from the player's position to the blast center. Every
                // band below compares against this one value: 200, 500, 1000, 5000, 6000 and the
                // dimension's close threshold.
                double distance = player.method_19538().method_1022(explosionPos);

                // Cave and house check
                class_2338 playerBlockPos = player.method_24515();

                // Both shelter flags are computed for every player, even close ones whose sound
                // pool ignores them, because the cave flag also drives camera push, the ambient
                // sound case and cave debris.
                boolean playerInCave = isInNaturalCave(level, playerBlockPos);
                // The house check gets the block position for its area scan and the eye height for
                // its roof test.
                boolean playerInHouse = isInHouse(level, playerBlockPos, player.method_33571().field_1351);

                // Look up to 50 blocks above the explosion for a solid block to run the cave check from
                class_2338 explosionOrigin = class_2338.method_49638(explosionPos);
                // Searches the explosion's own block and up to 50 blocks above it, 51 positions in
                // all, for the first solid one. The cave test starts from that block when one is
                // found, and otherwise from the explosion block itself.
                class_2338 nearestSolidAbove = findNearestSolidUp(level, explosionOrigin, 50);
                boolean explosionIsInCaveLocation;
                if (nearestSolidAbove != null) {
                    explosionIsInCaveLocation = isInNaturalCave(level, nearestSolidAbove);
                } else {
                    explosionIsInCaveLocation = isInNaturalCave(level, explosionOrigin);
                }

                boolean hasDirectLineOfSight = false;
                // The ray is cast only for players farther than 0.1 and at most 200 away; everyone
                // else keeps false. That includes a player at the exact center, and beyond 200 the
                // false value sends distant players into the no-line-of-sight sound branches.
                if (distance > 0.1 && distance <= 200 /* max concussion distance */) {
                    class_243 playerEyePos = player.method_33571();
                    hasDirectLineOfSight = hasLineOfSight(level, playerEyePos, explosionPos, player);
                }

                // Concussion covers the same 200 radius, including players within 0.1, for whom
                // the line-of-sight flag is false.
                if (distance <= 200 /* max concussion distance */) {
                    PacketHandler.sendToPlayer(player, new StartConcussionPacket(power, distance, hasDirectLineOfSight, explosionIsInCaveLocation));
                }

                int dripstoneThreshold = 0;

                // Dripstone falls need a power threshold that rises with distance, and they never
                // happen within 500: 500 to under 1000 needs 10, 1000 to under 5000 needs 25, and
                // 5000 or more needs 50. Example: a player 1200 away from a power 30 blast gets
                // threshold 25, so handleDripstoneFall runs with ceil(30) = 30 and the player's
                // own random.
                if (distance >= 500 && distance < 1000) {
                    dripstoneThreshold = 10;
                } else if (distance >= 1000 && distance < 5000) {
                    dripstoneThreshold = 25;
                } else if (distance >= 5000) {
                    dripstoneThreshold = 50;
                }

                if (dripstoneThreshold > 0 && power >= dripstoneThreshold) {
                    DripstoneEffects.handleDripstoneFall(level, playerBlockPos, (int) Math.ceil(power), player.method_6051());
                }

                // --- Choose sound category based on shelter (houses and caves) ---
                List<class_3414> soundPool = null;

                // close distance ranges in meters
                int closeSoundDistanceThreshold;
                // Distance inside which the close sound pool, positional playback and the lowest
                // lamp flicker threshold apply. It is 100 for class_1937.field_25180, 150 for
                // class_1937.field_25181 and 50 for any other dimension key; getSoundPool labels
                // the first two Nether and End.
                if (level.method_27983() == class_1937.field_25180) {
                    closeSoundDistanceThreshold = 100;
                } else if (level.method_27983() == class_1937.field_25181) {
                    closeSoundDistanceThreshold = 150;
                } else {
                    closeSoundDistanceThreshold = 50;
                }
                // -----------------

                if (distance <= closeSoundDistanceThreshold) {
                    // Close explosions pick a tier from power alone, with inclusive upper bounds
                    // 3, 6, 14, 30, 60, 99 and above; shelter and line of sight are ignored here.
                    // Example: power 10 passes 3 and 6 and lands in the third tier. The bounds
                    // match getSoundPoolForPower, so changing one set without the other makes
                    // close and distant tiers disagree.
                    if (power <= 3) soundPool = List.of(
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_1_1.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_1_2.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_1_3.get());
                    else if (power <= 6) soundPool = List.of(
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_2_1.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_2_2.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_2_3.get());
                    else if (power <= 14) soundPool = List.of(
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_3_1.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_3_2.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_3_3.get());
                    else if (power <= 30) soundPool = List.of(
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_4_1.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_4_2.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_4_3.get());
                    else if (power <= 60) soundPool = List.of(
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_5_1.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_5_2.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_5_3.get());
                    else if (power <= 99) soundPool = List.of(
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_6_1.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_6_2.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_6_3.get());
                    else soundPool = List.of(
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_7_1.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_7_2.get(),
                        (class_3414) ModSounds.EXPLODE_CLOSE_POWER_7_3.get());
                } else {
                    // With line of sight, only the house flag and the distance band (up to 500,
                    // 1000, 5000) matter, and the cave flags are not consulted. Beyond 5000 no
                    // pool is assigned and soundPool stays null.
                    if (hasDirectLineOfSight) {
                        if (playerInHouse) {
                            if (distance <= 500) {
                                // The same house pools appear in the no-line-of-sight branch
                                // below, so at a given distance a player in a house hears the same
                                // pool whether or not the ray reached them, unless that branch
                                // classes the explosion as being in a cave.
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get());
                            } else if (distance <= 1000) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get());
                            } else if (distance <= 5000) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get());
                            }
                        } else {
                            // Open-air line-of-sight pools; the same pools are also the final
                            // fallback of the no-line-of-sight branch.
                            if (distance <= 500) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_3.get());
                            } else if (distance <= 1000) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_POWER_1_1.get(), ModSounds.EXPLODE_FAR_POWER_1_2.get(), ModSounds.EXPLODE_FAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_1.get(), ModSounds.EXPLODE_FAR_POWER_2_2.get(), ModSounds.EXPLODE_FAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_1.get(), ModSounds.EXPLODE_FAR_POWER_3_2.get(), ModSounds.EXPLODE_FAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_1.get(), ModSounds.EXPLODE_FAR_POWER_4_2.get(), ModSounds.EXPLODE_FAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_1.get(), ModSounds.EXPLODE_FAR_POWER_5_2.get(), ModSounds.EXPLODE_FAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_1.get(), ModSounds.EXPLODE_FAR_POWER_6_2.get(), ModSounds.EXPLODE_FAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_1.get(), ModSounds.EXPLODE_FAR_POWER_7_2.get(), ModSounds.EXPLODE_FAR_POWER_7_3.get());
                            } else if (distance <= 5000) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_7_3.get());
                            }
                        }
                    } else { // noLineOfSight
                        // Without line of sight each distance band tests the same cases in order,
                        // and the first match wins: player in house with the explosion in a cave,
                        // player in house, explosion in a cave with the player outside one, player
                        // in a cave, then open air. The house tests come first, so a sheltered
                        // player never gets the cave pools, and a player in a cave hearing a cave
                        // explosion gets the player-in-cave pool.
                        if (distance <= 500) {
                            if (playerInHouse && explosionIsInCaveLocation) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3.get());
                            } else if (playerInHouse) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get());
                            } else if (explosionIsInCaveLocation && !playerInCave) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_3.get());
                            } else if (playerInCave) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_3.get());
                            } else {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_3.get());
                            }
                        } else if (distance <= 1000) {
                            // Same ordering with the far pools. Example: a player 800 away, in a
                            // house, with no line of sight to an explosion whose cave flag is
                            // false, reaches the second case and gets the far house pool for the
                            // clustered power.
                            if (playerInHouse && explosionIsInCaveLocation) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3.get());
                            } else if (playerInHouse) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get());
                            } else if (explosionIsInCaveLocation && !playerInCave) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_3.get());
                            } else if (playerInCave) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_7_3.get());
                            } else {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_POWER_1_1.get(), ModSounds.EXPLODE_FAR_POWER_1_2.get(), ModSounds.EXPLODE_FAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_1.get(), ModSounds.EXPLODE_FAR_POWER_2_2.get(), ModSounds.EXPLODE_FAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_1.get(), ModSounds.EXPLODE_FAR_POWER_3_2.get(), ModSounds.EXPLODE_FAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_1.get(), ModSounds.EXPLODE_FAR_POWER_4_2.get(), ModSounds.EXPLODE_FAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_1.get(), ModSounds.EXPLODE_FAR_POWER_5_2.get(), ModSounds.EXPLODE_FAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_1.get(), ModSounds.EXPLODE_FAR_POWER_6_2.get(), ModSounds.EXPLODE_FAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_1.get(), ModSounds.EXPLODE_FAR_POWER_7_2.get(), ModSounds.EXPLODE_FAR_POWER_7_3.get());
                            }
                        } else if (distance <= 5000) {
                            // Last band; distances above 5000 match none of the three bands and
                            // leave soundPool null.
                            if (playerInHouse && explosionIsInCaveLocation) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3.get());
                            } else if (playerInHouse) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get());
                            } else if (explosionIsInCaveLocation && !playerInCave) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_3.get());
                            } else if (playerInCave) {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_3.get());
                            } else {
                                soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_POWER_7_3.get());
                            }
                        }
                    }

                    // soundPool can only be null here for distances above 5000. Such players skip
                    // every remaining effect for this explosion: shake, flash, visuals, lamp
                    // flicker and cave debris. The exception is a distance of at most 6000 with
                    // power above 60, where they get the visuals without sound. Examples: 5500 at
                    // power 80 continues, 5500 at power 40 skips, and 7000 always skips.
                    // Concussion and the first dripstone check already ran before this point.
                    if (soundPool == null && !(distance > 5000 && distance <= 6000 && power > 60)) {
                        if (distance > 5000) continue;
                    }
                }

                // --- Calculating the time delay for sound and flash ---
                double speedOfSound;
                // Computed once per player and reused for delayed sound, lamp flicker and cave
                // debris; speedOfSound also stays in scope for the camera shake delay.
                long delayTicksEffect;

                if (!Config.COMMON.enableAdvancedSoundSpeed.get()) {
                    // Simple fixed speed calculation
                    speedOfSound = 343.0; // Constant speed in m/s
                    double speedPerTick = speedOfSound / 20.0;
                    // Fixed mode divides by 343 / 20 = 17.15 blocks per tick and truncates: an
                    // explosion 343 away gives 20 ticks, and one 100 away gives (long) 5.83 = 5.
                    delayTicksEffect = (long)(distance / speedPerTick);
                } else {
                    // Variable speed calculation for short distances
                    if (distance <= 20) {
                        // Advanced mode assigns a speed per distance band. Example: 30 away uses
                        // 40, which is 2 blocks per tick, for 15 ticks. At 100 away the speed is
                        // 66.7, or 3.335 per tick, for 29 ticks, and at 200 away it is 266.7, or
                        // 13.335 per tick, for 14 ticks.
                        speedOfSound = 40.0;
                    } else if (distance <= 40) {
                        speedOfSound = 40.0;
                    } else if (distance <= 80) {
                        speedOfSound = 80.0;
                    } else if (distance <= 160) {
                        speedOfSound = 66.7;
                    } else if (distance <= 240) {
                        speedOfSound = 266.7;
                    } else {
                        speedOfSound = 343.0; // Standard speed
                    }

                    double speedPerTick = speedOfSound / 20.0;

                    // Up to 240 the band speed applies to the whole distance. Above it the literal
                    // 17.15 equals 343 / 20, so 300 away gives (long) 17.49 = 17 ticks.
                    if (distance <= 240) {
                        // Using a variable speed only for the first 240 blocks.
                        delayTicksEffect = (long)(distance / speedPerTick);
                    } else {
                        // Beyond 240 blocks the whole distance uses the standard speed per tick (343 / 20).
                        delayTicksEffect = (long)(distance / 17.15);
                    }
                }

                // Nothing is played if no pool was chosen, which only happens beyond 5000 under
                // the power exception above. The same holds for an empty pool, which
                // getSoundPoolForPower returns when given fewer than three sounds.
                if (soundPool != null && !soundPool.isEmpty()) {
                    // One of the pool's variants is chosen uniformly with the shared Random.
                    class_3414 sound = soundPool.get(random.nextInt(soundPool.size()));
                    // Pitch lies in the range 0.95 inclusive to 1.05 exclusive.
                    float pitch = 0.95f + random.nextFloat() * 0.1f;
                    // Volume grows tenfold with power and is capped at 90: power 4 gives 40, and
                    // power 9 or more gives 90.
                    float volume = Math.min(power * 10.0f, 90.0f);

                    // --- SINGLE Hybrid check for near/far effect range ---
                    boolean useAmbientSound = !hasDirectLineOfSight && (playerInCave || explosionIsInCaveLocation);

                    // Close explosions are queued through ExplosionOverhaul.addDelayedSound at the
                    // blast coordinates with category class_3419.field_15245 and a seed from the
                    // player's random, so the computed delay still applies.
                    if (distance <= closeSoundDistanceThreshold) {
                        // Case 1: Close explosion, use positional (3D) sound for immersion and dynamic volume decay
                        ExplosionOverhaul.addDelayedSound(player, sound, class_3419.field_15245,
                                (float) explosionPos.field_1352, (float) explosionPos.field_1351, (float) explosionPos.field_1350,
                                volume, pitch, player.method_6051().method_43055(), delayTicksEffect);
                    } else if (useAmbientSound) {
                        // Case 2: Distant explosion without line of sight, with the player or the explosion in a cave: ambient sound at the player
                        ExplosionOverhaul.addDelayedSound(player, sound, class_3419.field_15256,
                                (float) player.method_23317(), (float) player.method_23318(), (float) player.method_23321(),
                                volume, pitch, player.method_6051().method_43055(), delayTicksEffect);
                    } else {
                        // Case 3: Distant explosion, player is in open air or there is direct line of sight (3D)
                        class_2960 soundId = class_7923.field_41172.method_10221(sound);
                        // Distant open-air or direct sounds go to the client as a
                        // PlayTrackedSoundPacket carrying the blast position, the sound's registry
                        // id, volume, pitch, delay and the house flag. If the sound has no
                        // registry id, this player hears nothing from this explosion.
                        if (soundId != null) {
                            PacketHandler.sendToPlayer(player, new PlayTrackedSoundPacket(explosionPos, soundId, volume, pitch, delayTicksEffect, playerInHouse));
                        }
                    }
                }

                // --- Camera shake BLOCK ---
                float fireballPowerFraction = class_3532.method_15363(power, 1.0f, 100.0f) / 100.0f;
                // Power is bounded to 1 to 100 by method_15363 and scaled to a fraction, which
                // method_16439 combines with 3 and 40 to give fireballRadius.
                float fireballRadius = class_3532.method_16439(fireballPowerFraction, 3.0f, 40.0f);
                // A second factor comes from the square root of power, passed with sqrt(5) and
                // sqrt(100) to method_37960 and then with 2 and 8 to method_16439.
                float normalizedPowerSqrt = class_3532.method_37960((float)Math.sqrt(power), (float)Math.sqrt(5.0), (float)Math.sqrt(100.0));
                float shockwaveMultiplier = class_3532.method_16439(normalizedPowerSqrt, 2.0f, 8.0f);
                // Together with the next line the radius becomes fireballRadius ×
                // shockwaveMultiplier × 12; only players within it are considered for camera
                // shake.
                float maxShockwaveRadius = fireballRadius * shockwaveMultiplier * 3.0f;
                maxShockwaveRadius *= 4.0f; // Increase radius further

                if (distance <= maxShockwaveRadius) {
                    // The profile is requested for distance 0.0, so determineCameraShakeProfile
                    // always takes its close band and picks intensity and duration from power
                    // alone. Its own distance attenuation for cave players, applied only above 10,
                    // never runs; the falloff below is applied here instead. The cave flag still
                    // adds push.
                    CameraShakeProfile closeProfile = determineCameraShakeProfile(power, 0.0, playerInCave, closeSoundDistanceThreshold, level);

                    // --- Basic profile parameters ---
                    float baseIntensity = closeProfile.intensity();
                    int durationTicks = closeProfile.durationTicks();
                    float basePush = closeProfile.pushIntensity();

                    // --- Logic for shaking at a distance ---
                    float sendIntensity;
                    // Within 10 blocks the full profile intensity is sent unchanged.
                    if (distance <= 10.0) {
                        // For microdistances, shake with full force
                        sendIntensity = baseIntensity;
                    } else {
                        // For large distances, strongly shake at the epicenter and quadratically weaken with distance
                        float t = 1.0f - class_3532.method_15363((float)(distance / maxShockwaveRadius), 0.0f, 1.0f);
                        // t^2 falloff reaches zero at the edge of the radius
                        float atten = t * t;
                        // Example: a player at half the shockwave radius gets t = 0.5 and a
                        // quarter of the intensity, and at the edge it reaches zero. The push
                        // value is sent without this attenuation.
                        sendIntensity = baseIntensity * atten;
                    }
                    // -------------------------------

                    if (sendIntensity > 0.01f && durationTicks > 0) {
                        // Compute delay ticks based on distance and sound speed
                        int delayTicks = (int) Math.max(0, Math.round(distance / speedOfSound));
                        // A shake is only sent when the attenuated intensity exceeds 0.01 and the
                        // profile has a duration. Its delay is distance divided by speedOfSound,
                        // rounded and floored at zero, so 686 away at speed 343 gives 2.
                        PacketHandler.sendToPlayer(player, new CameraShakePacket(sendIntensity, durationTicks, basePush, delayTicks));
                    }
                }

                // =============================================================
                // |                     FLASH / VISUALS                         |
                // =============================================================

                // Lamp flicker power threshold by distance
                float lampFlickerPowerThreshold;
                // Lamp flicker thresholds rise with distance: 4 inside the close threshold, 10 up
                // to 500, 20 up to 1000 and 31 up to 5000. Beyond 5000 the threshold is
                // Float.MAX_VALUE, which no finite power reaches. Example: a player 700 away from
                // a power 25 blast passes the threshold of 20. The bands cannot overlap because
                // every close threshold is below 500.
                if (distance > 1000 && distance <= 5000) lampFlickerPowerThreshold = 31f;
                else if (distance > 500 && distance <= 1000) lampFlickerPowerThreshold = 20f;
                else if (distance > closeSoundDistanceThreshold && distance <= 500) lampFlickerPowerThreshold = 10f;
                else if (distance <= closeSoundDistanceThreshold) lampFlickerPowerThreshold = 4f;
                else lampFlickerPowerThreshold = Float.MAX_VALUE;

                // Visuals and flash go to every player who reached this point, with no distance or
                // power condition of their own.
                PacketHandler.sendToPlayer(player, new ExplosionVisualsPacket(explosionPos, power));
                PacketHandler.sendToPlayer(player, new FlashEffectPacket(explosionPos, power));

                // The same threshold also gates a second dripstone fall when the config option is
                // on. This call truncates power with a cast and uses the level's random, unlike
                // the distance-based call earlier, so both can run for one player.
                if (power >= lampFlickerPowerThreshold) {
                    RedstoneLampEffects.triggerLampFlicker(level, player, power, delayTicksEffect, distance);
                    if (Config.COMMON.enableDripstoneFalling.get()) {
                        DripstoneEffects.handleDripstoneFall(level, player.method_24515(), (int) power, level.field_9229);
                    }
                }
                // Shockwave, dust and mist packets each need a clustered power of at least 5.
                if (power >= 5.0f) PacketHandler.sendToPlayer(player, new SpawnShockwavePacket(explosionPos, power));
                if (power >= 5.0f) PacketHandler.sendToPlayer(player, new SpawnDustCloudPacket(explosionPos, power));
                if (power >= 5.0f) PacketHandler.sendToPlayer(player, new SpawnMistCloudPacket(explosionPos, power));
                // The cave debris spawner is called once for each player in a cave, each time with
                // that player and that player's delay.
                if (playerInCave) {
                    // Server-side spawn of falling blocks and dust for cave explosions
                    ExplosionOverhaul.CaveEffects.spawnFallingBlocksAndDust(level, explosionPos, player, power, delayTicksEffect);
                }
            }

            // Runs once per explosion after the loop, whether or not any player got effects,
            // passing the blast position and a range of 700 to PacketHandler.sendToTracking.
            if (power >= 2.0f) {
                SpawnLineSparksPacket packet = new SpawnLineSparksPacket(explosionPos, power);
                PacketHandler.sendToTracking(level, explosionPos, 700.0, packet);
            }
        } else {
            // Reached only when the explosion does not implement IExplosionPower. The message goes
            // to standard error and nothing is sent or changed, so the caller keeps its original
            // block list.
            System.err.println("[explosionoverhaul] WARNING: Explosion is not IExplosionPower \u2014 Mixin did not work. Explosion processing canceled.");
        }
    }

    /**
     * Maps power and distance to a shake level from 0 to 5, then to an intensity, a duration in
     * ticks and a push that is non-zero only for cave players. Power categories use the same
     * bounds as the sound tiers, and the distance bands are the close threshold, 500, 1000 and
     * 5000, each multiplied by 4. Example: power 10 at distance 0 is category 3 in the close band,
     * so shake level 3 gives intensity 2.0 for 25 ticks, with no push outside a cave.
     */
    private CameraShakeProfile determineCameraShakeProfile(float power, double distance, boolean playerInCave, int actualCloseDistance, class_3218 level) {
        float intensity = 0;
        int baseDuration = 20;
        float pushIntensity = 0.0f;

        final int baseMediumDistance = 500;
        final int baseFarDistance = 1000;
        final int baseSuperFarDistance = 5000;
        // Band limits after scaling are 2000, 4000 and 20000; with close thresholds of 50, 100 or
        // 150 the close band reaches 200, 400 or 600.
        final int mediumDistance = Math.round(baseMediumDistance * 4.0f);
        final int farDistance = Math.round(baseFarDistance * 4.0f);
        final int superFarDistance = Math.round(baseSuperFarDistance * 4.0f);
        final int scaledCloseDistance = Math.round(actualCloseDistance * 4.0f);

        int powerCategory;
        if (power <= 3) powerCategory = 1;
        else if (power <= 6) powerCategory = 2;
        else if (power <= 14) powerCategory = 3;
        else if (power <= 30) powerCategory = 4;
        else if (power <= 60) powerCategory = 5;
        else if (power <= 99) powerCategory = 6;
        else powerCategory = 7;

        int shakeLevel = 0;
        // Each band sets only the categories it lists; a category it leaves out keeps shake level
        // 0 and ends with zero intensity and duration.
        if (distance <= scaledCloseDistance) {
             if (powerCategory == 1) {shakeLevel = 2; baseDuration = 15;}
             else if (powerCategory == 2) {shakeLevel = 3; baseDuration = 20;}
             else if (powerCategory == 3) {shakeLevel = 3; baseDuration = 25;}
             else if (powerCategory == 4) {shakeLevel = 4; baseDuration = 30;}
             else if (powerCategory == 5) {shakeLevel = 4; baseDuration = 35;}
             else if (powerCategory == 6) {shakeLevel = 5; baseDuration = 40;}
             else if (powerCategory >= 7) {shakeLevel = 5; baseDuration = 50;}
        } else if (distance <= mediumDistance) {
             if (powerCategory == 1) {shakeLevel = 2; baseDuration = 10;}
             else if (powerCategory == 2) {shakeLevel = 2; baseDuration = 15;}
             else if (powerCategory == 3) {shakeLevel = 2; baseDuration = 20;}
             else if (powerCategory == 4) {shakeLevel = 3; baseDuration = 20;}
             else if (powerCategory == 5) {shakeLevel = 3; baseDuration = 25;}
             else if (powerCategory == 6) {shakeLevel = 4; baseDuration = 30;}
             else if (powerCategory >= 7) {shakeLevel = 4; baseDuration = 35;}
        } else if (distance <= farDistance) {
            // Beyond the medium band categories 1 to 3 produce no shake, beyond the far band
            // categories 1 to 4 produce none, and past 20000 nothing shakes.
            if (powerCategory == 4) {shakeLevel = 2; baseDuration = 10;}
            else if (powerCategory == 5) {shakeLevel = 2; baseDuration = 15;}
            else if (powerCategory == 6) {shakeLevel = 3; baseDuration = 20;}
            else if (powerCategory >= 7) {shakeLevel = 3; baseDuration = 25;}
        } else if (distance <= superFarDistance) {
             if (powerCategory == 5) {shakeLevel = 1; baseDuration = 10;}
             else if (powerCategory == 6) {shakeLevel = 2; baseDuration = 15;}
             else if (powerCategory >= 7) {shakeLevel = 3; baseDuration = 20;}
        }

        // Level 0, and any value outside 1 to 5, zeroes both intensity and duration. Levels 1 to 5
        // map to 0.3, 0.9, 2.0, 3.25 and 4.5 and keep the duration chosen above.
        switch (shakeLevel) {
            case 0: intensity = 0.0f; baseDuration = 0; break;
            case 1: intensity = 0.3f; break;
            case 2: intensity = 0.9f; break;
            case 3: intensity = 2.0f; break;
            case 4: intensity = 3.25f; break;
            case 5: intensity = 4.5f; break;
            default: intensity = 0.0f; baseDuration = 0; break;
        }

        // Only cave players get push, and only from shake level 2 upward; their intensity is also
        // subject to the attenuation below.
        if (playerInCave && intensity > 0) {
            if (shakeLevel >= 2) {
                float basePush = 0.06f + (shakeLevel * 0.03f);
                // basePush is 0.06 + 0.03 × level, scaled by power / 6 and clamped to the range
                // 0.06 to 0.45. Example: level 4 at power 30 gives 0.18 × 5 = 0.9, capped to 0.45,
                // and level 2 at power 3 gives 0.12 × 0.5 = 0.06.
                pushIntensity = Math.min(basePush * (power / 6.0f), 0.45f);
                pushIntensity = Math.max(0.06f, pushIntensity);
            }

            // For cave players beyond 10, intensity and push shrink linearly to zero at 20000, so
            // they are at half strength at 10000.
            if (distance > 10.0) {
                float attenMax = superFarDistance;
                if (attenMax <= 0) attenMax = 1.0f;
                float atten = 1.0f - class_3532.method_15363((float) distance / attenMax, 0.0f, 1.0f);
                intensity *= atten;
                pushIntensity *= atten;
            }
        }

        // A shake that survives lasts at least 5 ticks.
        if (intensity > 0.01f && baseDuration < 5) baseDuration = 5;
        // Anything below 0.01 is zeroed, including push, so a zero intensity always comes with
        // zero duration; exactly 0.01 keeps its values.
        if (intensity < 0.01f) { intensity = 0.0f; baseDuration = 0; pushIntensity = 0.0f; }
        return new CameraShakeProfile(intensity, baseDuration, pushIntensity);
    }

    /**
     * Selects three variants from 21 sounds given tier by tier. Indices 0-2 cover power up to 3,
     * 3-5 up to 6, 6-8 up to 14, 9-11 up to 30, 12-14 up to 60, 15-17 up to 99, and 18-20 anything
     * above. Bounds are inclusive: 3.0 stays in the first tier and 3.01 moves to the second.
     * Example: power 45 returns indices 12, 13, 14. A NaN power fails every comparison and gets
     * the last tier.
     */
    public static List<class_3414> getSoundPoolForPower(float power, class_3414... sounds) {
        // Expects 7 power tiers with 3 variants each
        if (sounds.length != 21) {
            // An argument of the wrong length is logged and answered with the first three sounds,
            // or with an empty list when fewer than three were passed. Callers must handle an
            // empty result, as onExplosion does with its isEmpty check.
            ExplosionOverhaul.LOGGER.error("Expected 21 sounds for power-based selection, but got " + sounds.length + ". Returning fallback.");
            return sounds.length >= 3 ? List.of(sounds[0], sounds[1], sounds[2]) : List.of();
        }
        if (power <= 3) return List.of(sounds[0], sounds[1], sounds[2]);
        else if (power <= 6) return List.of(sounds[3], sounds[4], sounds[5]);
        else if (power <= 14) return List.of(sounds[6], sounds[7], sounds[8]);
        else if (power <= 30) return List.of(sounds[9], sounds[10], sounds[11]);
        else if (power <= 60) return List.of(sounds[12], sounds[13], sounds[14]);
        else if (power <= 99) return List.of(sounds[15], sounds[16], sounds[17]);
        else return List.of(sounds[18], sounds[19], sounds[20]);
    }

    /**
     * Classifies a position as inside a cave in three stages: shortcuts by dimension and depth, a
     * sky test along five vertical columns, and a 9 × 9 × 9 survey around the position. It returns
     * true only when more than half of the solid blocks seen belong to a fixed list of fourteen
     * blocks. Example: 300 solid blocks with 151 from the list gives true, and 150 gives false.
     */
    public static boolean isInNaturalCave(class_3218 level, class_2338 origin) {
        // --- Magic numbers ---
        final int MAX_CHECK_DEPTH_UP = 55;
        final int CHECK_RADIUS = 4;
        final int COLUMN_CHECK_RADIUS = 4;

        // --- Pre-checks ---
        if (level.method_27983() == class_1937.field_25181) return false;
        // Dimension class_1937.field_25181 is never a cave. Positions within 5 blocks of
        // method_31607 count as caves at once unless method_8311 holds there, and the same
        // shortcut applies to any Y below 60. The column and survey stages therefore only run at Y
        // 60 and above, or where method_8311 is true.
        boolean isBedrockLevel = origin.method_10264() < (level.method_31607() + 5);
        if (isBedrockLevel && !level.method_8311(origin)) return true;

        boolean isBelowY60 = origin.method_10264() < 60;
        if (isBelowY60 && !level.method_8311(origin)) return true;

        // --- 1. Column check (quick exit if the sky is visible above) ---
        // The vertical check covers the center and four diagonal corner columns.
        int radius = COLUMN_CHECK_RADIUS;
        // Any of the 56 positions from the origin up to 55 above that passes both method_8477 and
        // method_8311 ends the test with false. The same scan then runs on each corner column 4
        // blocks away diagonally, so up to 280 positions are probed before the survey.
        for (int y = 0; y <= MAX_CHECK_DEPTH_UP; y++) {
            class_2338 upPos = origin.method_10086(y);
            if (level.method_8477(upPos) && level.method_8311(upPos)) return false; // center
        }

        // four diagonal corner columns
        class_2338[] corners = new class_2338[] {
            origin.method_10069(radius, 0, radius),
            origin.method_10069(radius, 0, -radius),
            origin.method_10069(-radius, 0, radius),
            origin.method_10069(-radius, 0, -radius)
        };
        for (class_2338 corner : corners) {
            for (int y = 0; y <= MAX_CHECK_DEPTH_UP; y++) {
                class_2338 p = corner.method_10086(y);
                if (level.method_8477(p) && level.method_8311(p)) return false;
            }
        }

        // --- 2. Cubic check: search for cave blocks in the immediate location ---
        int stoneCount = 0;
        int solidCount = 0;
        boolean skySeenInVicinity = false;
        int checkedBlocks = 0;

        // The list is rebuilt on every call and matched with contains, which scans its 14 entries
        // for each solid block.
        List<class_2248> caveStoneBlocks = List.of(
            class_2246.field_10340,
            class_2246.field_10445,
            class_2246.field_9989,
            class_2246.field_28888,
            class_2246.field_29031,
            class_2246.field_10115,
            class_2246.field_10508,
            class_2246.field_10474,
            class_2246.field_27165,
            class_2246.field_10515,
            class_2246.field_23869,
            class_2246.field_22091,
            class_2246.field_10114,
            class_2246.field_22090
        );

        // Surveys 729 positions and counts only those passing method_8477. Solid states, as
        // reported by method_51367, add to solidCount, and also to stoneCount when their block is
        // listed. A single non-solid position where method_8311 holds returns false at once.
        for (int x = -CHECK_RADIUS; x <= CHECK_RADIUS; x++) {
            for (int y = -CHECK_RADIUS; y <= CHECK_RADIUS; y++) {
                for (int z = -CHECK_RADIUS; z <= CHECK_RADIUS; z++) {
                    class_2338 checkPos = origin.method_10069(x, y, z);
                    if (level.method_8477(checkPos)) {
                        checkedBlocks++;
                        class_2680 state = level.method_8320(checkPos);
                        if (state.method_51367()) {
                            solidCount++;
                            if (caveStoneBlocks.contains(state.method_26204())) stoneCount++;
                        } else {
                            // If any non-solid block in the local cube can see the sky,
                            // then this location is not a cave but part of an open terrain.
                            if (level.method_8311(checkPos)) return false;
                        }
                    }
                }
            }
        }

        // With nothing counted the position is not treated as a cave.
        if (checkedBlocks == 0) return false;

        // An integer comparison stands in for a ratio above one half. With zero solid blocks but
        // some counted positions the result is false, since 0 > 0 fails.
        return stoneCount * 2 > solidCount;
    }

    /**
     * Decides whether a player stands in a built shelter by scanning a 5 × 5 × 5 cube around
     * origin for artificial and functional blocks and testing for two solid blocks above the eye.
     * Three shortcuts return false first: dimension class_1937.field_25181, method_8311 true at
     * origin, and in class_1937.field_25179 a Y more than 10 below method_8615.
     */
    public static boolean isInHouse(class_3218 level, class_2338 origin, double playerEyeY) {
        // 0. In the End the player is never considered "at home".
        if (level.method_27983() == class_1937.field_25181) return false;

        // 1. Skip check if the player can see the sky.
        if (level.method_8311(origin)) return false;

        // 2. In the Overworld, skip the check if the player is more than 10 blocks below sea level.
        if (origin.method_10264() < level.method_8615() - 10 && level.method_27983() == class_1937.field_25179) {
            return false;
        }

        // 3. --- Main scanning logic ---

        int artificialBlockCount = 0;
        int functionalBlockCount = 0;
        boolean hasSolidRoofDirectlyAbove = false;

        // Настройка сканирования
        final int radius = 2; // 5x5x5 кубическая область
        // Counts the positions in the 125-position cube that pass method_8477; the ratios below
        // divide by this count.
        int checkedBlocks = 0;

        // --- Детализированные наборы ---
        final List<String> artificialKeywords = Arrays.asList(
            "planks", "log", "wood", "brick", "stone_brick", "glass", "wool", "terracotta", "concrete",
            "door", "fence", "stairs", "slab", "wall", "iron_block", "gold_block", "diamond_block", "emerald_block",
            "quartz_block", "purpur_block"
        );
        // Besides the keyword list, these two blocks count as artificial by identity.
        final List<class_2248> specificArtificialBlocks = Arrays.asList(
            class_2246.field_10445,
            class_2246.field_9989
        );
        // Blocks matched here, or states in tag class_3481.field_16443, count as functional;
        // unlike artificial blocks they need not be solid.
        final List<class_2248> functionalBlocks = Arrays.asList(
            class_2246.field_9980,
            class_2246.field_10181,
            class_2246.field_16333, class_2246.field_16334,
            class_2246.field_10034,
            class_2246.field_10380,
            class_2246.field_10443,
            class_2246.field_16328, class_2246.field_10535, class_2246.field_10105,
            class_2246.field_10414, class_2246.field_16330, class_2246.field_16336,
            class_2246.field_10083, class_2246.field_16329, class_2246.field_16337,
            class_2246.field_16335, class_2246.field_16332, class_2246.field_10223,
            class_2246.field_10333
        );

        // Проверка крыши с использованием максимально точной Y-координаты
        class_2338 headPos = class_2338.method_49637(origin.method_10263(), playerEyeY, origin.method_10260());
        // The roof test uses the block at eye height rather than origin's Y and needs both the
        // first and second positions above it to be solid.
        if (level.method_8320(headPos.method_10086(1)).method_51367() && level.method_8320(headPos.method_10086(2)).method_51367()) {
            hasSolidRoofDirectlyAbove = true;
        }

        for (int x = -radius; x <= radius; ++x) {
            for (int y = -radius; y <= radius; ++y) {
                for (int z = -radius; z <= radius; ++z) {
                    class_2338 checkPos = origin.method_10069(x, y, z);
                    if (level.method_8477(checkPos)) {
                        checkedBlocks++;
                        class_2680 state = level.method_8320(checkPos);
                        class_2248 block = state.method_26204();
                        class_2960 registryName = class_7923.field_41175.method_10221(block);
                        // Blocks without a registry id get an empty name, which contains none of
                        // the keywords.
                        String name = registryName != null ? registryName.method_12832() : "";

                        // Keywords match anywhere in the id path, so a stairs, slab or wall
                        // variant of any material counts; stone_brick is already covered by brick.
                        boolean isKeywordArtificial = artificialKeywords.stream().anyMatch(name::contains);
                        // Counting as artificial needs a solid state as well as a name or identity
                        // match.
                        if (state.method_51367() && (isKeywordArtificial || specificArtificialBlocks.contains(block))) {
                            artificialBlockCount++;
                        }
                        if (state.method_26164(class_3481.field_16443) || functionalBlocks.contains(block)) {
                            functionalBlockCount++;
                        }
                    }
                }
            }
        }

        // An empty scan counts as no shelter.
        if (checkedBlocks == 0) return false;

        // --- Логика вынесения решения ---

        double artificialRatio = (double) artificialBlockCount / checkedBlocks;

        // Вариант 1: Игрок стоит прямо под укрытием.
        if (hasSolidRoofDirectlyAbove && (artificialBlockCount > 3 || functionalBlockCount > 0)) {
            // Rule 1 accepts a roof together with more than 3 artificial blocks or any functional
            // block; a roof plus 4 artificial blocks is enough.
            return true;
        }

        // Вариант 2: Игрок находится в "обжитом" пространстве.
        if (artificialBlockCount > 7 && (functionalBlockCount > 0 || artificialRatio > 0.35)) {
            // Rule 2 needs more than 7 artificial blocks plus either a functional block or a ratio
            // above 0.35; with all 125 positions counted, the ratio alone needs 44 artificial
            // blocks.
            return true;
        }

        // Вариант 3: Игрок находится в пограничной зоне.
        if (artificialRatio > 0.2 && artificialBlockCount > 5) {
            // Rule 3 needs a ratio above 0.2 and more than 5 artificial blocks, which with 125
            // counted means 26 or more. Example: 8 artificial blocks out of 125, with no roof and
            // no functional block, fail all three rules.
            return true;
        }

        return false;
    }

    public static boolean hasLineOfSight(class_3218 level, class_243 startPos, class_243 endPos, class_1297 entityContext) {
        // Identical points return true without casting. Otherwise a ray is cast from startPos to
        // endPos with the given entity as context, and a clear path is reported only when the hit
        // type is class_239.class_240.field_1333. onExplosion passes the player's eye and the
        // blast center.
        if (startPos.equals(endPos)) return true;

        class_3959 clipContext = new class_3959(startPos, endPos, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entityContext);
        class_3965 hitResult = level.method_17742(clipContext);

        return hitResult.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Walks from origin (dy 0) up to maxUp inclusive and returns the first position that passes
     * method_8477 and is solid. It returns null when none does, including when maxUp is negative;
     * with maxUp 50 that is 51 positions.
     */
    public static class_2338 findNearestSolidUp(class_3218 level, class_2338 origin, int maxUp) {
        for (int dy = 0; dy <= maxUp; dy++) {
            class_2338 p = origin.method_10086(dy);
            if (level.method_8477(p)) {
                class_2680 s = level.method_8320(p);
                if (s.method_51367()) return p;
            }
        }
        return null;
    }

    /**
     * Chooses a pool from dimension, distance and two flags, differing from the per-player logic
     * in onExplosion. It has no line-of-sight or player-in-cave input, and a cave explosion maps
     * to the CAVE pools rather than the UNDERGROUND ones. Its last band reaches 5001, and anything
     * beyond returns null, so callers must check for null.
     */
    public static List<class_3414> getSoundPool(class_1937 level, float power, double distance, boolean playerInHouse, boolean explosionIsInCaveLocation) {
        int closeSoundDistanceThreshold;
        if (level.method_27983() == class_1937.field_25180) { // Nether
            closeSoundDistanceThreshold = 100;
        } else if (level.method_27983() == class_1937.field_25181) { // End
            closeSoundDistanceThreshold = 150;
        } else { // Overworld
            closeSoundDistanceThreshold = 50;
        }

        // Close-band tiers match the inline close branch in onExplosion, and every bound is
        // inclusive. Example: a power 7 explosion 40 away in a dimension with threshold 50 gets
        // the third close tier.
        if (distance <= closeSoundDistanceThreshold) {
            if (power <= 3) return List.of((class_3414)ModSounds.EXPLODE_CLOSE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_1_3.get());
            if (power <= 6) return List.of((class_3414)ModSounds.EXPLODE_CLOSE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_2_3.get());
            if (power <= 14) return List.of((class_3414)ModSounds.EXPLODE_CLOSE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_3_3.get());
            if (power <= 30) return List.of((class_3414)ModSounds.EXPLODE_CLOSE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_4_3.get());
            if (power <= 60) return List.of((class_3414)ModSounds.EXPLODE_CLOSE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_5_3.get());
            if (power <= 99) return List.of((class_3414)ModSounds.EXPLODE_CLOSE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_6_3.get());
            return List.of((class_3414)ModSounds.EXPLODE_CLOSE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_CLOSE_POWER_7_3.get());
        } else if (distance <= 500) {
            // Ordered like the no-line-of-sight branch of onExplosion without the player-in-cave
            // cases: house with cave explosion, house, cave explosion, then open air.
            if (playerInHouse && explosionIsInCaveLocation) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3.get());
            if (playerInHouse) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get());
            if (explosionIsInCaveLocation) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_3.get());
            return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_MEDIUM_POWER_7_3.get());
        } else if (distance <= 1000) {
            if (playerInHouse && explosionIsInCaveLocation) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3.get());
            if (playerInHouse) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get());
            if (explosionIsInCaveLocation) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_FAR_CAVE_POWER_7_3.get());
            return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_FAR_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_FAR_POWER_7_3.get());
        } else if (distance <= 5001) {
            if (playerInHouse && explosionIsInCaveLocation) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3.get());
            if (playerInHouse) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get());
            if (explosionIsInCaveLocation) return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_3.get());
            return getSoundPoolForPower(power, (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_1_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_1_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_1_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_2_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_2_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_2_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_3_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_3_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_3_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_4_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_4_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_4_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_5_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_5_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_5_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_6_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_6_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_6_3.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_7_1.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_7_2.get(), (class_3414)ModSounds.EXPLODE_SUPERFAR_POWER_7_3.get());
        }
        // Only distances above 5001 reach this return.
        return null;
    }

    /**
     * Immutable holder for one shake result. Its accessors read like record components, and
     * durationTicks returns the duration field, which determineCameraShakeProfile fills in ticks.
     */
    public static class CameraShakeProfile {
        public final float intensity;
        public final int duration;
        public final float pushIntensity;

        public CameraShakeProfile(float intensity, int duration, float pushIntensity) {
            this.intensity = intensity;
            this.duration = duration;
            this.pushIntensity = pushIntensity;
        }

        public float intensity() { return intensity; }
        public int durationTicks() { return duration; }
        public float pushIntensity() { return pushIntensity; }
    }
}
