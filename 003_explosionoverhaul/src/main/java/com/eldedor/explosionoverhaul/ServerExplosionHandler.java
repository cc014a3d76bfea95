/*
 * Reworks every server-side explosion detonation. It filters or replaces the list of blocks the
 * explosion removes, then sends each player in the level a bundle of sound, concussion, camera
 * shake, visual and environmental effects that depends on distance, power, line of sight and
 * surroundings. Control enters through onExplosionDetonate, passes through handleExplosion to the
 * shared INSTANCE's onExplosion, and that method's Random picks sound variants and pitch. Before
 * choosing anything, onExplosion replaces the raw radius with ExplosionClusterHandler's clustered
 * power, and that adjusted value drives crater size, sound tier, shake strength and particle
 * packets. The static helpers isInNaturalCave, isInHouse, hasLineOfSight and findNearestSolidUp
 * classify player and blast positions, while getSoundPoolForPower and getSoundPool map power tiers
 * and distance bands to three-sound pools.
 */
package com.eldedor.explosionoverhaul;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = "explosionoverhaul")
public class ServerExplosionHandler {
    /**
     * Single shared handler that the static entry points delegate to, so exactly one Random
     * instance serves every explosion for the life of the class.
     */
    private static final ServerExplosionHandler INSTANCE = new ServerExplosionHandler();
    /**
     * Used only for choosing one of three sound variants and the pitch jitter. Because it is a
     * separate java.util.Random, these choices do not consume the level's random stream, which the
     * later dripstone call uses.
     */
    private final Random random = new Random();

    /**
     * Result of determineCameraShakeProfile. When no shake applies, intensity and durationTicks
     * are both zero. pushIntensity can be non-zero only when the player was classified as being in
     * a cave and the shake level is at least 2.
     */
    public record CameraShakeProfile(float intensity, int durationTicks, float pushIntensity) {}

    /**
     * Static entry that can be called with any block list. The list is modified in place (cleared
     * and refilled), so callers must pass a mutable list, and its final contents are what the
     * explosion goes on to destroy.
     */
    public static void handleExplosion(ServerLevel level, Explosion explosion, List<BlockPos> affectedBlocks) {
        INSTANCE.onExplosion(level, explosion, affectedBlocks);
    }

    /**
     * The instanceof check drops client-level events, so only ServerLevel detonations are
     * processed. The event's own affected-block list is passed by reference, so the edits made in
     * onExplosion change which blocks the detonation actually breaks.
     */
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Передаем управление нашему публичному методу
            handleExplosion(serverLevel, event.getExplosion(), event.getAffectedBlocks());
        }
    }

    public static void register() {
    }

    /**
     * Runs once per detonation and works in five steps: source filtering, clustering, block-list
     * rewriting, glass breaking, then a per-player effects loop. A final spark packet is sent once
     * per explosion after the loop. Returning early at any of the first checks leaves the event's
     * block list and vanilla behaviour untouched.
     */
    private void onExplosion(ServerLevel level, Explosion explosion, List<BlockPos> affectedBlocks) {
        // Fallback id used for mode lookup when the explosion has no direct source entity, for
        // example a bed or respawn-anchor style explosion with no entity behind it.
        String sourceId = "generic";
        Entity exploder = explosion.getDirectSourceEntity();
        if (exploder != null) {
            // Turns the entity type into its registry key; toString gives the "namespace:path"
            // form that getSourceMode is queried with.
            ResourceLocation exploderId = BuiltInRegistries.ENTITY_TYPE.getKey(exploder.getType());
            if (exploderId != null) {
                sourceId = exploderId.toString();
            }
            // Explosions from entities in the namespace tested here with radius 2 or less return
            // before anything else runs. The list stays unchanged, no packets are sent, and the
            // event proceeds exactly as it would without this handler.
            if (exploderId != null && "createbigcannons".equals(exploderId.getNamespace()) && explosion.radius() <= 2.0f) {
                return;
            }
        }


        // Per-source mode decides whether the handler takes over (anything but VANILLA), whether
        // blocks are destroyed (NO_DESTRUCTION variants), and whether glass breaking runs.
        ExplosionOverhaul.ExplosionSourceMode mode = ExplosionOverhaul.getSourceMode(sourceId);

        // VANILLA mode exits before the suppression packets and before the block list is touched,
        // so such explosions keep their normal sounds and block damage.
        if (mode == ExplosionOverhaul.ExplosionSourceMode.VANILLA) {
            return;
        }

        // Берем данные непосредственно из объекта `explosion`
        Vec3 explosionPos = explosion.center();
        // Raw radius before clustering. The suppression packet below is gated on, and carries,
        // this unadjusted value, while every later step uses the clustered power.
        float power = explosion.radius();
        if (power >= 1.0F) {
            for (ServerPlayer player : level.players()) {
                // Players whose network connection is not yet set are skipped, because
                // PacketHandler.player needs a live connection to address the packet.
                if (player.connection != null) {
                    PacketHandler.INSTANCE.send(PacketHandler.player(player), new SuppressExplosionSoundPacket(power));
                }
            }
        }


        // From here on, power is the clustered value. Crater size, sound tier, volume, shake and
        // particle packets all read this variable, so moving this call later would mix raw and
        // clustered power between effects.
        power = ExplosionClusterHandler.calculateClusteredPower(level, explosionPos, power);




        // Destruction needs both the global config switch and a mode other than the two
        // NO_DESTRUCTION variants. If either fails, the else branch empties the list so the
        // explosion breaks nothing.
        boolean shouldDestroyBlocks = Config.COMMON.enableCraterDestruction.get() && (mode != ExplosionOverhaul.ExplosionSourceMode.NO_DESTRUCTION && mode != ExplosionOverhaul.ExplosionSourceMode.NO_DESTRUCTION_GLASSWORKS);
        if (shouldDestroyBlocks) {


            // The async path hands all block removal to AsyncCraterManager and clears the event
            // list first. The detonation itself then removes nothing, and the crater appears
            // whenever the manager processes the submission.
            boolean useAsync = Config.COMMON.enableAsyncCrater.get();
            if (useAsync) {
                affectedBlocks.clear();
                AsyncCraterManager.submit(level, explosionPos, power);
            } else {

                // The list is copied into a HashSet before clearing, because the loop below reads
                // the original entries while refilling the same list. The set also drops any
                // duplicate positions.
                Set<BlockPos> originalAffectedBlocks = new HashSet<>(affectedBlocks);
                affectedBlocks.clear();
                for (BlockPos pos : originalAffectedBlocks) {
                    BlockState state = level.getBlockState(pos);
                    Block block = state.getBlock();
                    // Vanilla-chosen positions are filtered only by the blacklist. Air,
                    // unbreakable or wither-immune blocks that vanilla selected pass through here;
                    // only crater-added positions get the stricter test below.
                    if (!ExplosionOverhaul.isBlockBlacklisted(block)) {
                        affectedBlocks.add(pos);
                    }
                }
                // Crater positions computed from the clustered power are merged into the filtered
                // vanilla list. A position already present is skipped, so it is never added twice.
                Set<BlockPos> craterBlocks = CraterDeformer.getCraterBlocks(level, explosionPos, power);
                for (BlockPos pos : craterBlocks) {
                    if (!affectedBlocks.contains(pos)) {
                        BlockState state = level.getBlockState(pos);

                        Block block = state.getBlock();
// Не трогаем воздух, неразрушаемые блоки, блоки с иммунитетом к визеру,
// древние обломки и блоки из чёрного списка.
                        if (!state.isAir() &&

                                state.getDestroySpeed(level, pos) >= 0.0f &&

                                !block.builtInRegistryHolder().is(BlockTags.WITHER_IMMUNE) &&

                                block != Blocks.ANCIENT_DEBRIS &&

                                !ExplosionOverhaul.isBlockBlacklisted(block)) {

                            // A crater block is added only when every one of the five conditions
                            // above holds. A negative destroy speed is how unbreakable blocks such
                            // as bedrock report themselves.
                            affectedBlocks.add(pos);

                        }
                    }
                }
            }
        } else {
            affectedBlocks.clear(); // Очищаем список, если разрушение отключено
        }

        // Glass breaking is independent of crater settings and runs even in
        // NO_DESTRUCTION_GLASSWORKS mode. Only plain NO_DESTRUCTION or the config switch disables
        // it.
        boolean shouldBreakGlass = Config.COMMON.enableGlassBreaking.get() && (mode != ExplosionOverhaul.ExplosionSourceMode.NO_DESTRUCTION);
        if (shouldBreakGlass) {
            GlassBreakingEffects.trigger(level, explosionPos, power);
        }


        // Every value inside the loop is recomputed per player, including the explosion's own cave
        // classification, because the loop body has no cache shared between iterations.
        for (ServerPlayer player : level.players()) {
            if (player.connection == null) continue;

            // Straight-line distance in blocks from the player's feet to the explosion centre. All
            // band checks below compare against this single value.
            double distance = player.position().distanceTo(explosionPos);
            BlockPos playerBlockPos = player.blockPosition(); // для проверки пещеры игрока

            // Высчитываем заранее
            boolean playerInCave = isInNaturalCave(level, playerBlockPos);
            // The house test receives the eye height so that its roof check starts above the head
            // rather than at the feet block.
            boolean playerInHouse = isInHouse(level, playerBlockPos, player.getEyePosition().y);
            // Block containing the exact explosion centre, used as the start of the upward solid
            // search.
            BlockPos explosionOrigin = BlockPos.containing(explosionPos);


            // Scans the origin itself and up to 50 blocks above it and returns the first solid
            // block. For an open-air blast with nothing solid in that column, it returns null.
            BlockPos nearestSolidAbove = findNearestSolidUp(level, explosionOrigin, 50);


            // When a solid block exists above the blast, the cave test runs from that roof block
            // instead of the blast point. For example, a blast in a tunnel whose ceiling sits 3
            // blocks up is judged at the ceiling, which usually cannot see the sky.
            boolean explosionIsInCaveLocation = (nearestSolidAbove != null)
                    ? isInNaturalCave(level, nearestSolidAbove)
                    : isInNaturalCave(level, explosionOrigin);


            boolean hasDirectLineOfSight = false;
            // Line of sight is only traced for players between 0.1 and 200 blocks away. Everyone
            // else keeps false, which sends them into the no-line-of-sight sound branch and keeps
            // them eligible for ambient sound.
            if (distance > 0.1 && distance <= 200.0) { // проверяем видимость только в пределах 200 блоков
                Vec3 playerEyePos = player.getEyePosition();
                hasDirectLineOfSight = hasLineOfSight(level, playerEyePos, explosionPos, player);
            }

            // Concussion packets stop at 200 blocks. The packet carries the player's distance and
            // both visibility flags so the receiver can scale its effect.
            if (distance <= 200.0) {
                PacketHandler.INSTANCE.send(
                        PacketHandler.player(player),
                        new StartConcussionPacket(power, distance, hasDirectLineOfSight, explosionIsInCaveLocation)
                );
            }

            // Dripstone falls here only for far players: 500–999 blocks needs power 10, 1000–4999
            // needs 25, 5000 and beyond needs 50. Below 500 the threshold stays 0, which the check
            // treats as disabled.
            int dripstoneThreshold = 0; // пороги силы взрыва для разных диапазонов
            if (distance >= 500.0 && distance < 1000.0) {
                dripstoneThreshold = 10;
            } else if (distance >= 1000.0 && distance < 5000.0) {
                dripstoneThreshold = 25;
            } else if (distance >= 5000.0) {
                dripstoneThreshold = 50;
            }

            if (Config.COMMON.enableDripstoneFalling.get() && dripstoneThreshold > 0 && power >= dripstoneThreshold) {
                int dropStoneCount = (int) Math.ceil(power);
                // Worked case: power 30 at 1200 blocks gives threshold 25, so ceil(30) = 30 stones
                // fall around the player's own block position, using the player's random source.
                DripstoneEffects.handleDripstoneFall(level, playerBlockPos, dropStoneCount, player.getRandom());
            }


            // Stays null only when no branch below assigns it, which for a distance above 5000 is
            // every branch.
            List<SoundEvent> soundPool = null;
            int closeSoundDistanceThreshold;
            // The close-sound radius is 100 in the Nether, 150 in the End and 50 in every other
            // dimension. The same value later sets the shake close zone and the close lamp-flicker
            // band.
            if (level.dimension() == Level.NETHER) {
                closeSoundDistanceThreshold = 100; // Нижний мир
            } else if (level.dimension() == Level.END) {
                closeSoundDistanceThreshold = 150; // Энд
            } else { // Overworld
                closeSoundDistanceThreshold = 50; // В Верхнем мире обычная дистанция
            }
            if (distance <= closeSoundDistanceThreshold) {

                // Close-range pools use the same seven power tiers as getSoundPoolForPower,
                // inlined as direct lists. For example, power 10 falls in the third tier (over 6,
                // at most 14).
                if (power <= 3.0f) {
                    soundPool = List.of(ModSounds.EXPLODE_CLOSE_POWER_1_1.get(), ModSounds.EXPLODE_CLOSE_POWER_1_2.get(), ModSounds.EXPLODE_CLOSE_POWER_1_3.get());
                } else if (power <= 6.0f) {
                    soundPool = List.of(ModSounds.EXPLODE_CLOSE_POWER_2_1.get(), ModSounds.EXPLODE_CLOSE_POWER_2_2.get(), ModSounds.EXPLODE_CLOSE_POWER_2_3.get());
                } else if (power <= 14.0f) {
                    soundPool = List.of(ModSounds.EXPLODE_CLOSE_POWER_3_1.get(), ModSounds.EXPLODE_CLOSE_POWER_3_2.get(), ModSounds.EXPLODE_CLOSE_POWER_3_3.get());
                } else if (power <= 30.0f) {
                    soundPool = List.of(ModSounds.EXPLODE_CLOSE_POWER_4_1.get(), ModSounds.EXPLODE_CLOSE_POWER_4_2.get(), ModSounds.EXPLODE_CLOSE_POWER_4_3.get());
                } else if (power <= 60.0f) {
                    soundPool = List.of(ModSounds.EXPLODE_CLOSE_POWER_5_1.get(), ModSounds.EXPLODE_CLOSE_POWER_5_2.get(), ModSounds.EXPLODE_CLOSE_POWER_5_3.get());
                } else if (power <= 99.0f) {
                    soundPool = List.of(ModSounds.EXPLODE_CLOSE_POWER_6_1.get(), ModSounds.EXPLODE_CLOSE_POWER_6_2.get(), ModSounds.EXPLODE_CLOSE_POWER_6_3.get());
                } else {
                    soundPool = List.of(ModSounds.EXPLODE_CLOSE_POWER_7_1.get(), ModSounds.EXPLODE_CLOSE_POWER_7_2.get(), ModSounds.EXPLODE_CLOSE_POWER_7_3.get());
                }

            } else {

                // Line of sight is only true within 200 blocks, so a player reaching this branch
                // is past the close threshold and at most 200 away. For example, an Overworld
                // player 120 blocks out gets a medium pool, house or open.
                if (hasDirectLineOfSight) {
                    // Прямая видимость взрыва
                    if (playerInHouse) {
                        // Игрок в доме
                        if (distance <= 500.0) {
                            // House listeners with a clear line to the blast get the TO_HOUSE
                            // family. The 21 arguments must stay in tier order, three per tier,
                            // for getSoundPoolForPower to index them.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get()
                            );
                        } else if (distance <= 1000.0) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get()
                            );
                        } else if (distance <= 5000.0) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get()
                            );
                        }
                    } else {
                        // Игрок снаружи
                        if (distance <= 500.0) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_3.get()
                            );
                        } else if (distance <= 1000.0) {
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_POWER_1_1.get(), ModSounds.EXPLODE_FAR_POWER_1_2.get(), ModSounds.EXPLODE_FAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_1.get(), ModSounds.EXPLODE_FAR_POWER_2_2.get(), ModSounds.EXPLODE_FAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_1.get(), ModSounds.EXPLODE_FAR_POWER_3_2.get(), ModSounds.EXPLODE_FAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_1.get(), ModSounds.EXPLODE_FAR_POWER_4_2.get(), ModSounds.EXPLODE_FAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_1.get(), ModSounds.EXPLODE_FAR_POWER_5_2.get(), ModSounds.EXPLODE_FAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_1.get(), ModSounds.EXPLODE_FAR_POWER_6_2.get(), ModSounds.EXPLODE_FAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_1.get(), ModSounds.EXPLODE_FAR_POWER_7_2.get(), ModSounds.EXPLODE_FAR_POWER_7_3.get()
                            );
                        } else if (distance <= 5000.0) {
                            soundPool = getSoundPoolForPower(power,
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
                } else {

                    // Without line of sight, the order of checks decides the pool. House plus cave
                    // blast wins first, then house alone, then a cave blast heard from outside a
                    // cave (UNDERGROUND), then a player in a cave, and finally the open-air pool.
                    if (distance <= 500.0) {
                        if (playerInHouse && explosionIsInCaveLocation) {

                            // For example, a player in a house 300 blocks from a power-20 blast
                            // whose roof block tested as cave gets the fourth-tier
                            // MEDIUM_CAVE_TO_HOUSE sounds.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3.get(), // Уровень 1
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3.get(), // Уровень 2
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3.get(), // Уровень 3
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3.get(), // Уровень 4
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3.get(), // Уровень 5
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3.get(), // Уровень 6
                                    ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3.get()  // Уровень 7
                            );
                        } else if (playerInHouse) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3.get()
                            );
                        } else if (explosionIsInCaveLocation && !playerInCave) {

                            // The UNDERGROUND family is for a cave blast heard by someone not in a
                            // cave. Because house checks run first, this listener is also known
                            // not to be in a house.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_UNDERGROUND_POWER_7_3.get()
                            );
                        } else if (playerInCave) {

                            // Reached when the player is in a cave and the blast is not in a cave
                            // location, since the cave-blast case was taken by the previous
                            // branch.
                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_POWER_7_3.get()
                            );
                        } else {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_MEDIUM_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_1_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_2_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_3_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_4_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_5_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_6_3.get(),
                                    ModSounds.EXPLODE_MEDIUM_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_POWER_7_3.get()
                            );
                        }
                    } else if (distance <= 1000.0) {
                        // The 500–1000 band repeats the same five-way decision with FAR sound
                        // families.
                        if (playerInHouse && explosionIsInCaveLocation) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3.get(), // Уровень 1
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3.get(), // Уровень 2
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3.get(), // Уровень 3
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3.get(), // Уровень 4
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3.get(), // Уровень 5
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3.get(), // Уровень 6
                                    ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3.get()  // Уровень 7
                            );
                        } else if (playerInHouse) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get()
                            );
                        } else if (explosionIsInCaveLocation && !playerInCave) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_1.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_2.get(), ModSounds.EXPLODE_FAR_UNDERGROUND_POWER_7_3.get()
                            );
                        } else if (playerInCave) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_CAVE_POWER_7_3.get()
                            );
                        } else {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_FAR_POWER_1_1.get(), ModSounds.EXPLODE_FAR_POWER_1_2.get(), ModSounds.EXPLODE_FAR_POWER_1_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_2_1.get(), ModSounds.EXPLODE_FAR_POWER_2_2.get(), ModSounds.EXPLODE_FAR_POWER_2_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_3_1.get(), ModSounds.EXPLODE_FAR_POWER_3_2.get(), ModSounds.EXPLODE_FAR_POWER_3_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_4_1.get(), ModSounds.EXPLODE_FAR_POWER_4_2.get(), ModSounds.EXPLODE_FAR_POWER_4_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_5_1.get(), ModSounds.EXPLODE_FAR_POWER_5_2.get(), ModSounds.EXPLODE_FAR_POWER_5_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_6_1.get(), ModSounds.EXPLODE_FAR_POWER_6_2.get(), ModSounds.EXPLODE_FAR_POWER_6_3.get(),
                                    ModSounds.EXPLODE_FAR_POWER_7_1.get(), ModSounds.EXPLODE_FAR_POWER_7_2.get(), ModSounds.EXPLODE_FAR_POWER_7_3.get()
                            );
                        }
                    } else if (distance <= 5000.0) {
                        // The 1000–5000 band repeats it again with SUPERFAR families. Beyond 5000,
                        // none of these branches run and soundPool stays null.
                        if (playerInHouse && explosionIsInCaveLocation) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3.get(), // Уровень 1
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3.get(), // Уровень 2
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3.get(), // Уровень 3
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3.get(), // Уровень 4
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3.get(), // Уровень 5
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3.get(), // Уровень 6
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3.get()  // Уровень 7
                            );
                        } else if (playerInHouse) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3.get()
                            );
                        } else if (explosionIsInCaveLocation && !playerInCave) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_3.get()
                            );
                        } else if (playerInCave) {

                            soundPool = getSoundPoolForPower(power,
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_1_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_2_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_3_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_4_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_5_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_6_3.get(),
                                    ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_POWER_7_3.get()
                            );
                        } else {


                            soundPool = getSoundPoolForPower(power,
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
                }


                // Пул не определён: дальше 5000 блоков игрок пропускается,
                // кроме мощных взрывов (больше 60) на дистанции до 6000 блоков.
                if (soundPool == null) {
                    // The empty branch lets a player between 5000 and 6000 blocks from a blast
                    // stronger than 60 continue with no sound. Concussion and dripstone have
                    // already been handled above, while delay, shake, visuals and lamps still
                    // follow.
                    if (distance > 5000.0 && distance <= 6000.0 && (power > 60.0f)) {
                        // мощный взрыв: остальные эффекты без звука
                    } else if (distance > 5000.0) {
                        // Skips the rest of this player's effects. Dripstone falls and the
                        // concussion check above have already run, so a player at 7000 blocks can
                        // still get stones from a power-50-plus blast before being skipped here.
                        continue;
                    }
                }


            }

            // Расчет задержки звука в зависимости от дистанции до взрыва
            double speedOfSound;
            // Delay in ticks between detonation and this player's delayed sound, camera shake,
            // lamp flicker and cave effects, so those effects line up in time.
            long delayTicksEffect;
            if (!Config.COMMON.enableAdvancedSoundSpeed.get()) {
                // Простой расчет скорости звука (без ступенек)
                speedOfSound = 343.0; // Стандартная скорость звука в м/с
                // Simple mode converts 343 blocks per second into 17.15 blocks per tick. For
                // example, 343 blocks gives 20 ticks and 1000 blocks gives 58 after truncation.
                delayTicksEffect = (long) (distance / (speedOfSound / 20.0)); // Расчет задержки в тиках

            } else {
                // Ступенчатая скорость звука по дистанции

                if (distance <= 20) { // От 0 до 20 метров
                    speedOfSound = 40.0;
                } else if (distance <= 40) { // От 20 до 40 метров
                    speedOfSound = 40.0;

                } else if (distance <= 80) { // От 40 до 80 метров
                    // In advanced mode, short distances use slower stepped speeds so nearby blasts
                    // still arrive with a noticeable delay. For example, 30 blocks at 40 per
                    // second is 2 blocks per tick, which gives 15 ticks.
                    speedOfSound = 80.0;
                } else if (distance <= 160) { // От 80 до 160 метров
                    // For example, 100 blocks at 66.7 per second is 3.335 blocks per tick, which
                    // gives 29 ticks after truncation.
                    speedOfSound = 66.7;

                } else if (distance <= 240) { // От 160 до 240 метров
                    speedOfSound = 266.7;
                } else {
                    // Стандартная скорость звука для дальних дистанций (более 240 метров)
                    speedOfSound = 343.0;
                }

                // Per-tick speed for the stepped bands, at 20 server ticks per second.
                double speedPerTick = speedOfSound / 20.0; // Скорость в блоках за тик


                // Past 240 blocks, advanced mode gives the same delay as simple mode, so the two
                // modes differ only within 240 blocks.
                if (distance <= 240) { // Для дистанций до 240 метров
                    delayTicksEffect = (long) (distance / speedPerTick);
                } else {
                    // Для дистанций дальше 240м используем стандартную скорость
                    delayTicksEffect = (long) (distance / (343.0 / 20.0)); // 343.0 / 20.0 = 17.15
                }
            }


            // The isEmpty guard covers the fallback empty list from getSoundPoolForPower. A null
            // pool here means the 5000–6000 high-power case with no sound.
            if (soundPool != null && !soundPool.isEmpty()) {
                // Picks one of the three variants uniformly with the handler's own Random.
                SoundEvent sound = soundPool.get(random.nextInt(soundPool.size()));

                // The pitch jitter lies in [0.95, 1.05). The volume set next is ten times power,
                // capped at 90; for example, power 4 gives 40, and any power of 9 or more gives
                // 90.
                float pitch = 0.95f + random.nextFloat() * 0.1f; // от 0.95 до 1.05

                // Громкость растёт с мощностью взрыва, но не выше 90.
                float volume = Math.min(power * 10.f, 90.0f);

                // Без прямой видимости, если игрок или взрыв в пещере — звук вокруг игрока
                boolean useAmbientSound = !hasDirectLineOfSight && (playerInCave || explosionIsInCaveLocation);

                // Close listeners always hear the sound positioned at the blast in the BLOCKS
                // category, delayed by the travel time, whatever the cave or sight flags.
                if (distance <= closeSoundDistanceThreshold) {
                    // Вблизи: звук из точки взрыва с задержкой на время прохождения волны
                    ExplosionOverhaul.addDelayedSound(player, sound, SoundSource.BLOCKS,
                            (float) explosionPos.x, (float) explosionPos.y, (float) explosionPos.z,
                            volume, pitch, player.getRandom().nextLong(), delayTicksEffect);
                } else if (useAmbientSound) {
                    // The ambient case places the sound at the player's own coordinates in the
                    // AMBIENT category, so it carries no direction toward the blast.
                    ExplosionOverhaul.addDelayedSound(player, sound, SoundSource.AMBIENT,
                            (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                            volume, pitch, player.getRandom().nextLong(), delayTicksEffect);
                } else {
                    // The remaining case goes through a tracked-sound packet keyed by registry id.
                    // If the sound has no registry key, nothing is sent for this player.
                    ResourceLocation soundId = BuiltInRegistries.SOUND_EVENT.getKey(sound);
                    if (soundId != null) {
                        // The packet carries the blast position, delay and house flag, and the
                        // client side handles the delayed, positioned playback.
                        PacketHandler.INSTANCE.send(
                                PacketHandler.player(player),
                                new PlayTrackedSoundPacket(explosionPos, soundId, volume, pitch, delayTicksEffect, playerInHouse)
                        );
                    }
                }
            }


            // Fireball radius grows linearly from 3 at power 1 to 40 at power 100, with power
            // clamped to 1–100 first. For example, power 5 gives 3 + 0.05 × 37 = 4.85.
            float fireballPowerFraction = Mth.clamp(power, 1.0f, 100.0f) / 100.0f;
            float fireballRadius = Mth.lerp(fireballPowerFraction, 3.0f, 40.0f); // Radius for power 1 to 100
            // The square-root term is not clamped, so power 5 maps to 0, power 100 to 1, values
            // below 5 go slightly negative and values above 100 go past 1.
            float normalizedPowerSqrt = Mth.inverseLerp((float) Math.sqrt(power), (float) Math.sqrt(5.0), (float) Math.sqrt(100.0));
            // Multiplier runs from 2 at power 5 to 8 at power 100. Power 4 gives about 1.82, and
            // power 400 gives about 15.7 because the input is unclamped.
            float shockwaveMultiplier = Mth.lerp(normalizedPowerSqrt, 2.0f, 8.0f);
            // Combined range before widening: power 5 gives 4.85 × 2 × 3 = 29.1, then × 4 = 116.4
            // blocks. Power 100 gives 40 × 8 × 12 = 3840 blocks.
            float maxShockwaveRadius = fireballRadius * shockwaveMultiplier * 3.0f; // Base radius for shockwave effects
            maxShockwaveRadius *= 4.0f; // Widen the effect radius


            if (distance <= maxShockwaveRadius) {

                // Distance is passed as 0.0, so the profile is always the close-zone entry for the
                // power tier. Cave attenuation inside is skipped, and falloff with distance is
                // applied below instead.
                CameraShakeProfile closeProfile = determineCameraShakeProfile(power, 0.0, playerInCave, closeSoundDistanceThreshold, level);

// Базовые значения из профиля
                float baseIntensity = closeProfile.intensity;
                int durationTicks = closeProfile.durationTicks; // Это итоговая длительность для сервера/игрока, не задержка
                float basePush = closeProfile.pushIntensity;

                // Within 10 blocks the full profile intensity is sent. Beyond that, it falls off
                // with the square of the remaining fraction of maxShockwaveRadius.
                float sendIntensity;
                if (distance <= 10.0) {
                    sendIntensity = baseIntensity;
                } else {
                    // For example, with power 5 (radius 116.4, base intensity 2.0) at 58.2 blocks,
                    // t = 0.5, the falloff is 0.25 and the sent intensity is 0.5.
                    float t = 1.0f - Mth.clamp((float) (distance / maxShockwaveRadius), 0.0f, 1.0f);
                    float atten = t * t;
                    sendIntensity = baseIntensity * atten;
                }

                // Very weak shakes below 0.01 are not sent. The sound delay is reused, so the
                // shake starts when the sound arrives; the long is clamped to non-negative and
                // narrowed to int.
                if (sendIntensity > 0.01f && durationTicks > 0) {
                    int delayTicks = (int) Math.max(0, delayTicksEffect);

                    PacketHandler.INSTANCE.send(PacketHandler.player(player),
                            new CameraShakePacket(sendIntensity, durationTicks, basePush, delayTicks));
                }
            }


            float lampFlickerPowerThreshold;
            // Lamp-flicker power requirement by band: 4 inside the close radius, 10 up to 500, 20
            // up to 1000, 31 up to 5000. Beyond 5000, Float.MAX_VALUE makes the check below fail
            // for any power.
            if (distance > 1000.0 && distance <= 5000.0) {
                lampFlickerPowerThreshold = 31.0f;
            } else if (distance > 500.0 && distance <= 1000.0) {
                lampFlickerPowerThreshold = 20.0f;
            } else if (distance > closeSoundDistanceThreshold && distance <= 500.0) {
                // In the Overworld, a player 300 blocks away needs power 10. The lower bound is
                // the dimension's close radius, so in the End this band starts at 150.
                lampFlickerPowerThreshold = 10.0f;
            } else if (distance <= closeSoundDistanceThreshold) {
                lampFlickerPowerThreshold = 4.0f;
            } else {
                lampFlickerPowerThreshold = Float.MAX_VALUE; // эффект не срабатывает
            }

// Визуальные эффекты взрыва и вспышка
            PacketHandler.INSTANCE.send(PacketHandler.player(player), new ExplosionVisualsPacket(explosionPos, power));
            // The visuals and flash packets go to every player who was not skipped, whatever the
            // power or distance, up to the 6000-block high-power case.
            PacketHandler.INSTANCE.send(PacketHandler.player(player), new FlashEffectPacket(explosionPos, power));

// Проверяем, что сила взрыва достаточна для текущей дистанции
            if (power >= lampFlickerPowerThreshold) {

                // ЭФФЕКТ 1: Моргание редстоун-ламп
                RedstoneLampEffects.triggerLampFlicker(level, player, power, delayTicksEffect, distance);

                // ЭФФЕКТ 2: Падение сталактитов
                if (Config.COMMON.enableDripstoneFalling.get()) {
                    // This second fall is separate from the threshold-based one above and can hit
                    // the same player in the same explosion. For example, power 30 at 700 blocks
                    // passes both the dripstone threshold of 10 and the lamp threshold of 20,
                    // giving two falls of 30; this one truncates power and uses the level random.
                    DripstoneEffects.handleDripstoneFall(
                            level,
                            player.blockPosition(),
                            (int) power,
                            level.random
                    );
                }
            }

            // Пакет ударной волны только для взрывов мощностью от 5
            if (power >= 5.0F) {
                // Shockwave, dust and mist packets share the same power-5 gate and are sent as
                // three independent packets to this player only.
                SpawnShockwavePacket shockwavePacket = new SpawnShockwavePacket(explosionPos, power);
                PacketHandler.INSTANCE.send(PacketHandler.player(player), shockwavePacket);
            }

            // Пакет облака пыли
            if (power >= 5.0F) {
                SpawnDustCloudPacket dustCloudPacket = new SpawnDustCloudPacket(explosionPos, power);
                PacketHandler.INSTANCE.send(PacketHandler.player(player), dustCloudPacket);
            }


            if (power >= 5.0F) {
                SpawnMistCloudPacket spawnMistCloudPacket = new SpawnMistCloudPacket(explosionPos, power);
                PacketHandler.INSTANCE.send(PacketHandler.player(player), spawnMistCloudPacket);
            }


            if (playerInCave) {
                // Falling blocks and dust are spawned only for players classified as in a cave,
                // and timed with the same sound delay.
                ExplosionOverhaul.CaveEffects.spawnFallingBlocksAndDust(level, explosionPos, player, power, delayTicksEffect);
            }
        }

        // Sparks are sent once per explosion after the player loop, to everyone within 700 blocks
        // in this dimension. Players skipped by continue and the zero-player case still trigger
        // this send.
        if (power >= 2.0F) {
            SpawnLineSparksPacket sparksPacket = new SpawnLineSparksPacket(explosionPos, power);
            // The 700-block target point is centred on the exact blast position and scoped to the
            // level's dimension key.
            PacketHandler.TargetPoint target = new PacketHandler.TargetPoint(explosionPos.x(), explosionPos.y(), explosionPos.z(), 700.0, level.dimension());
            PacketHandler.INSTANCE.send(PacketHandler.near(target), sparksPacket);
        }
    }

    /**
     * Maps a power tier and a distance zone to a shake level, a duration and, for cave players, a
     * push strength. Zone limits are the close radius × 4, then 2000, 4000 and 20000 blocks. Lower
     * tiers drop out at greater distances, and anything past 20000 gets no shake.
     */
    private CameraShakeProfile determineCameraShakeProfile(float power, double distance, boolean playerInCave, int actualCloseDistance, ServerLevel level) {
        float intensity = 0.0f;
        int baseDuration = 20;
        float pushIntensity = 0.0f;
        int baseMediumDistance = 500;
        int baseFarDistance = 1000;
        int baseSuperFarDistance = 5000;

        // These three zone limits are fixed values of 2000, 4000 and 20000. The rounding leaves
        // them unchanged.
        int mediumDistance = Math.round(2000.0f);
        int farDistance = Math.round(4000.0f);
        int superFarDistance = Math.round(20000.0F);

        // Close zone radius is four times the sound close radius: 200 in the Overworld, 400 in the
        // Nether and 600 in the End.
        int scaledCloseDistance = Math.round(actualCloseDistance * 4.0F);

        // категория мощности взрыва
        int powerCategory;
        // The same seven tier thresholds as the sound pools, so a blast's sound tier and shake
        // tier always agree.
        if (power <= 3.0f)
            powerCategory = 1;
        else if (power <= 6.0f)
            powerCategory = 2;
        else if (power <= 14.0f)
            powerCategory = 3;
        else if (power <= 30.0f)
            powerCategory = 4;
        else if (power <= 60.0f)
            powerCategory = 5;
        else if (power <= 99.0f)
            powerCategory = 6;
        else
            powerCategory = 7;

        // Level-to-intensity mapping happens in the switch below. Any zone or tier combination not
        // listed keeps 0, which clears both intensity and duration.
        int shakeLevel = 0; // 0=no_shake, 1=weak, 2=medium, 3=strong, 4=very_strong, 5=intense

        // === ближняя зона ===
        if (distance <= scaledCloseDistance) {
            // Close zone entries: for example, tier 4 (power over 14, at most 30) gives level 4
            // for 30 ticks, and tier 7 (over 99) gives level 5 for 50 ticks.
            if (powerCategory == 1) {
                shakeLevel = 2; baseDuration = 15;
            } else if (powerCategory == 2) {
                shakeLevel = 3; baseDuration = 20;
            } else if (powerCategory == 3) {
                shakeLevel = 3; baseDuration = 25;
            } else if (powerCategory == 4) {
                shakeLevel = 4; baseDuration = 30;
            } else if (powerCategory == 5) {
                shakeLevel = 4; baseDuration = 35;
            } else if (powerCategory == 6) {
                shakeLevel = 5; baseDuration = 40;
            } else if (powerCategory >= 7) {
                shakeLevel = 5; baseDuration = 50;
            }
        }
        // === Зона средней дистанции ===
        else if (distance <= mediumDistance) {
            // The medium zone is one step weaker than the close zone for the higher tiers; tiers
            // 1–3 all share level 2.
            if (powerCategory == 1) {
                shakeLevel = 2; baseDuration = 10;
            } else if (powerCategory == 2) {
                shakeLevel = 2; baseDuration = 15;
            } else if (powerCategory == 3) {
                shakeLevel = 2; baseDuration = 20;
            } else if (powerCategory == 4) {
                shakeLevel = 3; baseDuration = 20;
            } else if (powerCategory == 5) {
                shakeLevel = 3; baseDuration = 25;
            } else if (powerCategory == 6) {
                shakeLevel = 4; baseDuration = 30;
            } else if (powerCategory >= 7) {
                shakeLevel = 4; baseDuration = 35;
            }
        }
        // === дальняя зона ===
        else if (distance <= farDistance) {
            // In the far zone, tiers 1–3 produce no shake.
            if (powerCategory == 4) {
                shakeLevel = 2; baseDuration = 10;
            } else if (powerCategory == 5) {
                shakeLevel = 2; baseDuration = 15;
            } else if (powerCategory == 6) {
                shakeLevel = 3; baseDuration = 20;
            } else if (powerCategory >= 7) {
                shakeLevel = 3; baseDuration = 25;
            }
        }
        // === супердальняя зона ===
        else if (distance <= superFarDistance) {
            // In the super-far zone, only tiers 5–7 shake, at levels 1 to 3.
            if (powerCategory == 5) {
                shakeLevel = 1; baseDuration = 10;
            } else if (powerCategory == 6) {
                shakeLevel = 2; baseDuration = 15;
            } else if (powerCategory >= 7) {
                shakeLevel = 3; baseDuration = 20;
            }
        }

        // Level 3, for example, becomes intensity 2.0. The default case also zeroes the duration,
        // so a no-shake result never carries a stray duration.
        switch (shakeLevel) {
            case 1: intensity = 0.3f; break;
            case 2: intensity = 0.9f; break;
            case 3: intensity = 2.0f; break;
            case 4: intensity = 3.25f; break;
            case 5: intensity = 4.5f; break;
            default: intensity = 0.0f; baseDuration = 0; break;
        }


        // pushIntensity (в пещере?)
        if (playerInCave && intensity > 0.0f) {
            // push — нужен только когда реально есть сотрясение
            if (shakeLevel >= 2) {
                // Push scales with level and power, then is clamped to 0.06–0.45. For example,
                // level 3 at power 5 gives 0.15 × 0.833 ≈ 0.125, while level 5 at power 100
                // reaches 3.5 and is capped to 0.45.
                float basePush = 0.06f + shakeLevel * 0.03f;
                pushIntensity = Math.min(basePush * (power / 6.0f), 0.45f);
                pushIntensity = Math.max(0.06f, pushIntensity);
            }
            // attenuation: intensity и push плавно падают до нуля к superFarDistance
            if (distance > 10.0) {
                // Linear falloff reaches zero at the super-far limit; for example, 2000 blocks
                // keeps 90 percent of both intensity and push.
                float attenMax = superFarDistance;
                // Guards the division against a non-positive limit. With the fixed 20000 it does
                // not trigger.
                if (attenMax <= 0.0f) attenMax = 1.0f;
                float atten = 1.0f - Mth.clamp((float) distance / attenMax, 0.0f, 1.0f);
                intensity *= atten;
                pushIntensity *= atten;
            }
        }

        // Any shake strong enough to send lasts at least 5 ticks.
        if (intensity > 0.01f && baseDuration < 5) baseDuration = 5;
        // Weak results are collapsed to an all-zero profile, so callers can test intensity alone
        // to know whether to shake.
        if (intensity < 0.01f) {
            intensity = 0.0f;
            baseDuration = 0;
            pushIntensity = 0.0f;
        }

        // Returns a fresh record each call; the method keeps no state between calls.
        return new CameraShakeProfile(intensity, baseDuration, pushIntensity);
    }



    /**
     * Expects exactly 21 sounds ordered tier by tier, three per tier, and returns the three for
     * the power's tier. For example, power 20 (over 14, at most 30) returns indices 9–11.
     */
    public static List<SoundEvent> getSoundPoolForPower(float power, SoundEvent... sounds) {
        if (sounds.length != 21) { // Ожидается 21 звук для 7 уровней мощности (3 на каждый)
            // On a wrong count, an error is logged and the first three sounds are returned, or an
            // empty list if fewer than three were passed; onExplosion then plays nothing for that
            // list.
            ExplosionOverhaul.LOGGER.error("Expected 21 sounds for power-based selection, but got " + sounds.length + ". Returning fallback.");
            return sounds.length >= 3 ? List.of(sounds[0], sounds[1], sounds[2]) : List.of(); // fallback
        }

        // Boundaries are inclusive upper limits, so exactly 3.0 is tier 1 and 3.01 is tier 2.
        if (power <= 3.0f) return List.of(sounds[0], sounds[1], sounds[2]); // Уровень 1
        if (power <= 6.0f) return List.of(sounds[3], sounds[4], sounds[5]); // Уровень 2
        if (power <= 14.0f) return List.of(sounds[6], sounds[7], sounds[8]); // Уровень 3
        if (power <= 30.0f) return List.of(sounds[9], sounds[10], sounds[11]); // Уровень 4
        if (power <= 60.0f) return List.of(sounds[12], sounds[13], sounds[14]); // Уровень 5
        if (power <= 99.0f) return List.of(sounds[15], sounds[16], sounds[17]); // Уровень 6
        // Anything above 99, including very large clustered powers, lands in tier 7.
        return List.of(sounds[18], sounds[19], sounds[20]); // Уровень 7
    }


        /**
         * Проверяет, находится ли точка в природной пещере.
         */
        public static boolean isInNaturalCave(ServerLevel level, BlockPos origin) {
            // Проверка типа измерения
            if (level.dimension() == Level.END) {
                // Any position in the End is never a cave, before any block scanning, so End
                // players and blasts never get cave pools, cave pushes or cave effects.
                return false; // В Энде пещер не бывает
            }

            // У дна мира без вида на небо считаем точку пещерой
            boolean isBedrockLevel = origin.getY() < level.getMinBuildHeight() + 5;
            // The lowest five layers above the world's minimum build height count as cave whenever
            // the position cannot see the sky, with no further block checks.
            if (isBedrockLevel && !level.canSeeSky(origin)) {
                return true;
            }

            // Ниже Y=60 без вида на небо — тоже пещера
            boolean isBelowY60 = origin.getY() < 60;
            // Any position below Y 60 that cannot see the sky is also a cave right away. For
            // example, a basement at Y 40 under a roof returns true even though it is not natural
            // rock.
            if (isBelowY60 && !level.canSeeSky(origin)) {
                return true;
            }

            // Radius 4 defines the 9×9×9 block scan (729 positions) and the corner columns four
            // blocks out on X and Z.
            int radius = 4; // куб 9x9x9 вокруг точки

            // 1. Проверяем столб из 56 блоков над точкой: если видно небо — не пещера
            for (int dy = 0; dy <= 55; dy++) {
                // Scans the origin and 55 blocks above it. Unloaded positions are skipped, not
                // treated as covered, and any loaded position with sky access ends the test with
                // false.
                BlockPos upPos = origin.above(dy);
                if (level.isLoaded(upPos) && level.canSeeSky(upPos)) {
                    return false;
                }
            }
            // Дополнительно проверяем вертикальные линии на углах куба 9x9x9
            BlockPos[] corners = {
                    origin.offset(radius, 0, radius),
                    origin.offset(radius, 0, -radius),
                    origin.offset(-radius, 0, radius),
                    origin.offset(-radius, 0, -radius)
            };
            // The same 56-block column test at each of the four horizontal corners, so a shaft
            // beside the origin also disqualifies it. That makes up to 280 sky checks in total.
            for (BlockPos corner : corners) {
                for (int dy = 0; dy <= 55; dy++) {
                    BlockPos p = corner.above(dy);
                    if (level.isLoaded(p) && level.canSeeSky(p)) {
                        return false;
                    }
                }
            }

            // 2. Подсчёт блоков вокруг точки
            int stoneCount = 0;
            int solidCount = 0;
            boolean skySeenInVicinity = false;
            int checkedBlocks = 0;

            // Блоки, типичные для пещер
            List<Block> caveStoneBlocks = List.of(
                    Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE,
                    Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE,
                    Blocks.ANDESITE, Blocks.DIORITE, Blocks.GRANITE,
                    Blocks.TUFF,
                    Blocks.NETHERRACK, Blocks.BLACKSTONE, Blocks.BASALT,
                    Blocks.SOUL_SAND, Blocks.SOUL_SOIL
            );

            // Counts solid blocks and solid cave-stone blocks over the loaded part of the cube. A
            // non-solid, sky-visible position anywhere in it returns false at once.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        BlockPos checkPos = origin.offset(dx, dy, dz); // Сохраняем позицию
                        // Unloaded positions count toward neither total, so near chunk borders the
                        // majority vote uses only the loaded part of the cube.
                        if (level.isLoaded(checkPos)) {
                            checkedBlocks++;
                            BlockState state = level.getBlockState(checkPos);

                            if (state.isSolid()) {
                                solidCount++;
                                if (caveStoneBlocks.contains(state.getBlock())) {
                                    stoneCount++;
                                }
                            } else if (level.canSeeSky(checkPos)) {
                                // Небо видно из незаполненного блока рядом — не пещера
                                return false;
                            }
                        }
                    }
                }
            }

            // If nothing in the cube was loaded, the position is not a cave.
            if (checkedBlocks == 0) return false;

            // Cave stone must make up more than half of the solid blocks. For example, 151 of 300
            // passes and 150 of 300 fails; an all-air cube gives 0 > 0, which is false.
            return stoneCount * 2 > solidCount;
        }

    /**
     * Проверяет, находится ли игрок в "доме"
     * 1. Нет неба над головой.
     * 2. В кубе 5x5x5 вокруг игрока есть достаточно "искусственных" блоков и/или удобств.
     * @param level Уровень.
     * @param origin Позиция, где находится игрок.
     * @param playerEyeY Значение по оси Y, где находятся глаза игрока.
     * @return true, если игрок находится в доме, иначе false.
     */
    public static boolean isInHouse(ServerLevel level, BlockPos origin, double playerEyeY) {
        // проверяем измерение
        if (level.dimension() == Level.END) {
            // In the End no one is ever in a house, matching the cave test's End rule.
            return false;
        }

        // над головой видно небо — не дом
        if (level.canSeeSky(origin)) {
            // The sky check uses the feet block position and runs before any scan, so standing
            // under open sky is never a house.
            return false;
        }
        // глубоко под уровнем моря в Верхнем мире — не дом
        if (origin.getY() < level.getSeaLevel() - 10 && level.dimension() == Level.OVERWORLD) {
            // Only in the Overworld: with a sea level of 63, any origin below Y 53 is rejected,
            // which keeps deep bases from counting as houses.
            return false;
        }


        // Three counters feed the final scoring: artificial solids, functional blocks, and the
        // two-block roof flag.
        int artificialBlockCount = 0;
        int functionalBlockCount = 0;
        boolean hasSolidRoofDirectlyAbove = false;

        // Radius 2 gives a 5×5×5 cube of 125 positions around the feet block.
        int radius = 2;
        int checkedBlocks = 0;

        // ключевые слова для идентификации "искусственных" блоков
        List<String> artificialKeywords = Arrays.asList(
                "planks", "log", "wood", "brick", "stone_brick", "glass", "wool", "terracotta",
                "concrete", "door", "fence", "stairs", "slab", "wall",
                "iron_block", "gold_block", "diamond_block", "emerald_block", "quartz_block", "purpur_block"
        );
        // Cobblestone and mossy cobblestone match no keyword, so they are listed explicitly to
        // still count as artificial.
        List<Block> specificArtificialBlocks = Arrays.asList(
                Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE
        );

        // Списки для "удобств" (бытовых предметов)
        List<Block> functionalBlocks = Arrays.asList(
                Blocks.CRAFTING_TABLE, Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER,
                Blocks.CHEST, Blocks.TRAPPED_CHEST, Blocks.ENDER_CHEST, Blocks.BARREL,
                Blocks.ANVIL, Blocks.CHIPPED_ANVIL, Blocks.DAMAGED_ANVIL,
                Blocks.LECTERN, Blocks.CARTOGRAPHY_TABLE, Blocks.LOOM, Blocks.SMITHING_TABLE, Blocks.GRINDSTONE, Blocks.STONECUTTER,
                Blocks.BELL, Blocks.JUKEBOX, Blocks.BREWING_STAND
        );


        // --- 1. Проверка крыши прямо над головой игрока ---
        BlockPos headPos = BlockPos.containing(origin.getX(), playerEyeY, origin.getZ());

        // Both blocks above the eye block must be solid for the roof flag. A single slab-height
        // gap leaves it false even under a larger roof.
        if (level.getBlockState(headPos.above(1)).isSolid() && // Блок прямо над глазами
                level.getBlockState(headPos.above(2)).isSolid()) {   // Еще один блок выше
            hasSolidRoofDirectlyAbove = true;
        }


        // --- 2. Сканирование окружающих блоков в радиусе 2 ---
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos checkPos = origin.offset(dx, dy, dz);
                    // Only loaded positions are counted, so the ratio below is over loaded blocks,
                    // not a fixed 125.
                    if (level.isLoaded(checkPos)) {
                        checkedBlocks++;
                        BlockState state = level.getBlockState(checkPos);
                        Block block = state.getBlock();
                        ResourceLocation registryName = BuiltInRegistries.BLOCK.getKey(block);
                        // Only the path part of the registry key is matched, so blocks from any
                        // namespace whose path contains a keyword, such as "glass_pane" or
                        // "oak_planks", count as artificial.
                        String name = registryName != null ? registryName.getPath() : "";

                        // Проверка на "искусственные" блоки
                        boolean isKeywordArtificial = artificialKeywords.stream().anyMatch(name::contains);
                        // Keyword blocks count only when solid, so non-solid matches like some
                        // doors or fence gates in a state without collision may be excluded.
                        if (state.isSolid() && (isKeywordArtificial || specificArtificialBlocks.contains(block))) {
                            artificialBlockCount++;
                        }

                        // Проверка на "функциональные" блоки (бытовые удобства)
                        if (state.is(BlockTags.BEDS) || functionalBlocks.contains(block)) {
                            functionalBlockCount++;
                        }
                    }
                }
            }
        }

        // Guards the ratio division when none of the cube is loaded.
        if (checkedBlocks == 0) return false; // Избегаем деления на ноль, если почему-то не нашли блоки.

        // With all 125 positions loaded, scenario 3 needs 26 or more artificial blocks (ratio over
        // 0.2), and the ratio arm of scenario 2 needs 44 or more (over 0.35).
        double artificialRatio = (double) artificialBlockCount / checkedBlocks;
        // --- Заключительный скоринг и принятие решения о "доме" ---

        // Сценарий 1: Крыша + что-то, сделанное руками или полезное
        if (hasSolidRoofDirectlyAbove && (artificialBlockCount > 3 || functionalBlockCount > 0)) {
            return true; // Если над головой явно есть твердое укрытие и вокруг что-то рукотворное или что-то полезное
        }
        // Сценарий 2: Много рукотворного рядом (даже без крыши прямо над головой)
        if (artificialBlockCount > 7 && (functionalBlockCount > 0 || artificialRatio > 0.35)) {
            // Its practical addition over scenario 3 is the case of 8 or more artificial blocks
            // plus at least one functional block, with no roof or ratio requirement.
            return true; // Много (больше 7) "искусственных" блоков рядом, *и* есть что-то полезное, ИЛИ много "рукотворного"
        }
        // Сценарий 3: Заметная доля рукотворных блоков
        if (artificialRatio > 0.2 && artificialBlockCount > 5) {
            // For example, 30 artificial blocks in 125 loaded gives 0.24, which passes here with
            // no roof and no utilities.
            return true;
        }
        return false; // Если ни одно из условий не выполнено. Не будем называть это "домом".
    }


    /**
     * Проверяет прямую видимость от одной точки до другой.
     * Учитываются только блоки с коллизией, жидкости игнорируются.
     * @param level ServerLevel, для которого проверяется.
     * @param startPos Начальная позиция.
     * @param endPos Конечная позиция.
     * @param entityContext Сущность, от которой ведётся проверка (обычно игрок).
     * @return true, если прямая видимость есть; false, если мешает блок.
     */
    public static boolean hasLineOfSight(ServerLevel level, Vec3 startPos, Vec3 endPos, Entity entityContext) {
        // Identical points short-circuit to visible, before any raycast.
        if (startPos.equals(endPos)) {
            return true; // Точки совпадают.
        }

        // Only collision shapes block the ray, so blocks such as glass, which has a collision
        // shape, do block sight, while fluids are ignored. The entity supplies the collision
        // context.
        ClipContext clipContext = new ClipContext(
                startPos,
                endPos,
                ClipContext.Block.COLLIDER, // Учитываем блоки с коллизией
                ClipContext.Fluid.NONE,     // Жидкости не учитываем
                entityContext
        );

        // A MISS result means the ray reached endPos without touching any collider.
        BlockHitResult hitResult = level.clip(clipContext);

        // Луч ни во что не попал — видимость есть
        return hitResult.getType() == HitResult.Type.MISS;
    }

    // Возвращает позицию ближайшего твёрдого блока вверх от origin (иначе null)
    public static BlockPos findNearestSolidUp(ServerLevel level, BlockPos origin, int maxUp) {
        // Checks origin through origin plus maxUp inclusive (51 positions for 50), skipping
        // unloaded ones, and returns the first solid block or null.
        for (int dy = 0; dy <= maxUp; dy++) {
            BlockPos p = origin.above(dy);
            if (!level.isLoaded(p)) continue;
            BlockState s = level.getBlockState(p);
            if (s.isSolid()) return p;
        }
        return null;
    }


    /**
     * Возвращает пул звуков взрыва по дистанции, мощности, измерению
     * и положению игрока и взрыва; дальше 5001 блока — null.
     */

    public static List<SoundEvent> getSoundPool(Level level, float power, double distance,
                                                boolean playerInHouse,
                                                boolean explosionIsInCaveLocation) {

        // Uses the same per-dimension close radii as onExplosion, so this lookup and the in-line
        // selection agree at the close boundary.
        int closeSoundDistanceThreshold;
        if (level.dimension() == Level.NETHER) {
            closeSoundDistanceThreshold = 100; // Нижний мир
        } else if (level.dimension() == Level.END) {
            closeSoundDistanceThreshold = 150; // Энд
        } else { // Overworld
            closeSoundDistanceThreshold = 50; // На поверхности обычная дистанция
        }

        // Close-range pools ignore the house and cave flags entirely and depend only on power
        // tier.
        if (distance <= closeSoundDistanceThreshold) {
            if (power <= 3.0f) return List.of(ModSounds.EXPLODE_CLOSE_POWER_1_1.get(), ModSounds.EXPLODE_CLOSE_POWER_1_2.get(), ModSounds.EXPLODE_CLOSE_POWER_1_3.get());
            if (power <= 6.0f) return List.of(ModSounds.EXPLODE_CLOSE_POWER_2_1.get(), ModSounds.EXPLODE_CLOSE_POWER_2_2.get(), ModSounds.EXPLODE_CLOSE_POWER_2_3.get());
            if (power <= 14.0f) return List.of(ModSounds.EXPLODE_CLOSE_POWER_3_1.get(), ModSounds.EXPLODE_CLOSE_POWER_3_2.get(), ModSounds.EXPLODE_CLOSE_POWER_3_3.get());
            if (power <= 30.0f) return List.of(ModSounds.EXPLODE_CLOSE_POWER_4_1.get(), ModSounds.EXPLODE_CLOSE_POWER_4_2.get(), ModSounds.EXPLODE_CLOSE_POWER_4_3.get());
            if (power <= 60.0f) return List.of(ModSounds.EXPLODE_CLOSE_POWER_5_1.get(), ModSounds.EXPLODE_CLOSE_POWER_5_2.get(), ModSounds.EXPLODE_CLOSE_POWER_5_3.get());
            if (power <= 99.0f) return List.of(ModSounds.EXPLODE_CLOSE_POWER_6_1.get(), ModSounds.EXPLODE_CLOSE_POWER_6_2.get(), ModSounds.EXPLODE_CLOSE_POWER_6_3.get());
            return List.of(ModSounds.EXPLODE_CLOSE_POWER_7_1.get(), ModSounds.EXPLODE_CLOSE_POWER_7_2.get(), ModSounds.EXPLODE_CLOSE_POWER_7_3.get());
        }

        // Unlike onExplosion, this lookup has no line-of-sight or player-in-cave input. A cave
        // blast heard from outside a house always gets the CAVE family here, never UNDERGROUND.
        if (distance <= 500.0) { // MEDIUM_RANGE_POOL
            if (playerInHouse && explosionIsInCaveLocation) {
                // 1. Взрыв ниже поверхности + игрок в доме.
                return getSoundPoolForPower(power,
                        ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3.get(), // Уровень 1
                        ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3.get(), // Уровень 2
                        ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3.get(), // Уровень 3
                        ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3.get(), // Уровень 4
                        ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3.get(), // Уровень 5
                        ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3.get(), // Уровень 6
                        ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3.get()  // Уровень 7
                );
            } else if (playerInHouse) {
                // 2. Игрок в доме.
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
                // 3. Взрыв под поверхностью, игрок не в доме.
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
                // 4. Взрыв на открытой поверхности, игрок не в доме.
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
        } else if (distance <= 1000.0) { // FAR_RANGE_POOL
            // The 500–1000 band uses the same four-way order: house plus cave blast, house, cave
            // blast, then open air.
            if (playerInHouse && explosionIsInCaveLocation) {
                // 1. Взрыв ниже поверхности + игрок в доме.
                return getSoundPoolForPower(power,
                        ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3.get(), // Уровень 1
                        ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3.get(), // Уровень 2
                        ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3.get(), // Уровень 3
                        ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3.get(), // Уровень 4
                        ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3.get(), // Уровень 5
                        ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3.get(), // Уровень 6
                        ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3.get()  // Уровень 7
                );
            } else if (playerInHouse) {
                // 2. Взрыв у поверхности + игрок в доме.
                return getSoundPoolForPower(power,
                        ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_1_3.get(),
                        ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_2_3.get(),
                        ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_3_3.get(),
                        ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_4_3.get(),
                        ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_5_3.get(),
                        ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_6_3.get(),
                        ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_FAR_TO_HOUSE_POWER_7_3.get()
                );
            } else if (explosionIsInCaveLocation) {
                // 3. Взрыв под поверхностью, игрок не в доме.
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
                // 4. Взрыв на открытой поверхности, игрок не в доме.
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
        } else if (distance <= 5001.0) { // SUPER_FAR_RANGE_POOL
            // The upper bound here is 5001, one block further than the 5000 used in onExplosion's
            // selection.
            if (playerInHouse && explosionIsInCaveLocation) {
                // 1. Взрыв ниже поверхности + игрок в доме.
                return getSoundPoolForPower(power,
                        ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3.get(), // Уровень 1
                        ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3.get(), // Уровень 2
                        ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3.get(), // Уровень 3
                        ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3.get(), // Уровень 4
                        ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3.get(), // Уровень 5
                        ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3.get(), // Уровень 6
                        ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2.get(), ModSounds.EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3.get()  // Уровень 7
                );
            } else if (playerInHouse) {
                // 2. Взрыв у поверхности + игрок в доме.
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
                // 3. Взрыв под поверхностью, игрок не в доме.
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
                // 4. Взрыв на открытой поверхности, игрок не в доме.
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


        // Callers must handle the null return for distances past 5001 blocks.
        return null; // Дальше 5001 блока пула нет
    }
}
