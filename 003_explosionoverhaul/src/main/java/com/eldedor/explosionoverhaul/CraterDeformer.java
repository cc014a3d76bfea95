/*
 * Computes and carves explosion craters on the server. apply sends power of 40 or more down a
 * large path and lower power down a small path. Each path fills a set of positions to clear and a
 * set of launch candidates, then calls finalizeExplosion. finalizeExplosion emits a particle, may
 * throw falling blocks and sets every collected position to air. The large path clears a noisy
 * core sphere and then casts rays outward from inside it; the small path casts rays only, starting
 * at the centre. getCraterBlocks runs the same selection without touching the world. Radii come
 * from calculateRadius times the configured multiplier.
 */
package com.eldedor.explosionoverhaul;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Every member is static. Randomness comes from the level's RandomSource, so two calls with the
 * same arguments usually give different craters.
 */
public class CraterDeformer {

    /**
     * Returns the positions a crater would clear without changing the world or launching anything.
     * It repeats the block selection of the two apply paths, so a change to one copy needs the
     * same change in the others.
     */
    public static Set<BlockPos> getCraterBlocks(ServerLevel level, Vec3 explosionPos, float power) {
        double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        // A configured multiplier of zero or less gives an empty set instead of an empty loop.
        if (finalRadius <= 0) return new HashSet<>();
        
        Set<BlockPos> blocksToDestroy = new HashSet<>();
        
        // --- 布局部分 (根据爆炸威力分层处理) ---
        if (power >= 40.0F) {
            // === 超大型常规爆炸核心逻辑 (尺寸 >= 40) ===
            double coreRatio = Config.COMMON.craterCoreRatio.get();
            // Example: power 40 gives a base radius of 24.13; with multiplier 1 and a core ratio
            // of 0.5, coreRadius is about 12.07.
            double coreRadius = finalRadius * coreRatio;
            
            // Cube half-width that covers the whole crater sphere; for a final radius of 24.13 it
            // is 25, so the loops visit 51 cubed, about 132,651 positions.
            int searchRadius = (int) Math.ceil(finalRadius);
            BlockPos centerPos = BlockPos.containing(explosionPos);
            RandomSource random = level.getRandom();
            
            // --- 标准化：核心部分 ---
            for (int x = -searchRadius; x <= searchRadius; x++) {
                for (int y = -searchRadius; y <= searchRadius; y++) {
                    for (int z = -searchRadius; z <= searchRadius; z++) {
                        BlockPos currentPos = centerPos.offset(x, y, z);
                        double distanceToCenter = Math.sqrt(currentPos.distSqr(centerPos));
                        // Noise is a fresh roll in (0.7, 1.0] for every position, so cells closer
                        // than 70% of coreRadius always pass and cells nearer the edge pass only
                        // by chance, which gives a ragged core.
                        double noise = 1.0 - (random.nextDouble() * 0.3);
                        if (distanceToCenter <= coreRadius * noise) {
                            // Unloaded or out-of-height positions are skipped before any block
                            // state is read.
                            if (level.isLoaded(currentPos) && !level.isOutsideBuildHeight(currentPos)) {
                                BlockState state = level.getBlockState(currentPos);
                                Block block = state.getBlock();
                                float resistance = state.getDestroySpeed(level, currentPos);
                                // Negative destroy speed (unbreakable) and hardness above the
                                // power's cap are kept, as are ancient debris and blacklisted
                                // blocks. The cap is checked against destroy speed, not blast
                                // resistance.
                                if (state.isAir() || resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                                blocksToDestroy.add(currentPos);
                            }
                        }
                    }
                }
            }
            
            // 均匀球面分布，射线数量平衡且不过度泄漏
            int numberOfRays = (int) Math.max(200, Math.min(25000, finalRadius * 75));
            // Shared energy budget for each ray before its random scaling; power 40 with
            // multiplier 1 gives 160.
            float rayEnergy = (float) (power * 4.0f * multiplier); // 能量控制确保波及范围合理
            
            double goldenRatio = (1 + Math.sqrt(5)) / 2;
            // An azimuth step of 2π times the golden ratio, paired with inclination acos(1 − 2t),
            // spreads the rays almost evenly over the sphere. t runs over [0, 1), so the
            // inclination goes from 0 up to nearly π.
            double angleIncrement = Math.PI * 2 * goldenRatio;
            // A step under one block keeps a ray from jumping over cells; the repeat samples that
            // land in the same cell are filtered through lastPos.
            double stepIncrement = 0.4; // 标准检测精度
            
            for (int i = 0; i < numberOfRays; i++) {
                double t = (double) i / numberOfRays;
                double inclination = Math.acos(1 - 2 * t);
                double azimuth = angleIncrement * i;
                
                Vec3 rayDirection = new Vec3(
                    Math.cos(azimuth) * Math.sin(inclination),
                    Math.sin(azimuth) * Math.sin(inclination),
                    Math.cos(inclination)
                ).normalize();
                
                // Each ray gets 75%–125% of the budget, so 160 becomes a value between 120 and
                // 200.
                float currentEnergy = rayEnergy * (0.75f + level.getRandom().nextFloat() * 0.5f);
                BlockPos lastPos = null;
                // 射线从核心半径的 0.8 倍处开始，跳过已挖掉的核心
                for (double step = coreRadius * 0.8; step < finalRadius; step += stepIncrement) {
                    BlockPos currentPos = BlockPos.containing(explosionPos.add(rayDirection.scale(step)));
                    // A cell equal to the previous one is sampled only once. Unloaded or
                    // out-of-height cells are passed over without ending the ray and without
                    // updating lastPos.
                    if (currentPos.equals(lastPos) || !level.isLoaded(currentPos) || level.isOutsideBuildHeight(currentPos)) continue;
                    lastPos = currentPos;
                    BlockState state = level.getBlockState(currentPos);
                    Block block = state.getBlock();
                    // Air and excluded blocks cost no energy, so a ray keeps going through them.
                    if (state.isAir() || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                    float resistance = state.getDestroySpeed(level, currentPos);
                    // An unbreakable or too-hard block ends the ray, which shields every cell
                    // behind it along that direction.
                    if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) break;
                    // Each block costs its hardness plus 0.3. Stone at hardness 1.5 costs 1.8, so
                    // an energy of 160 covers about 88 stone blocks; the ray reaches finalRadius
                    // long before that.
                    currentEnergy -= (resistance + 0.3f);
                    // The block that drives the energy to zero or below is left standing and ends
                    // the ray.
                    if (currentEnergy > 0) {
                        blocksToDestroy.add(currentPos);
                    } else {
                        break;
                    }
                }
            }
        } else {
            // === 小型常规爆炸核心逻辑 (尺寸 < 40) ===
            // 对小型爆炸也使用均匀射线分布，但需调高威力补偿，以达到挖掘"鸟巢状"广阔沟壑的目的
            
            // 射线数量可多一点，保证分布均匀
            int numberOfRays = (int) Math.max(200, Math.min(75000, finalRadius * 150));
            // 威力补偿
            float rayEnergy = (float) (power * 7.5f * multiplier); 
            
            double goldenRatio = (1 + Math.sqrt(5)) / 2;
            double angleIncrement = Math.PI * 2 * goldenRatio;
            double stepIncrement = 0.4;
            RandomSource random = level.getRandom();
            
            for (int i = 0; i < numberOfRays; i++) {
                double t = (double) i / numberOfRays;
                double inclination = Math.acos(1 - 2 * t);
                double azimuth = angleIncrement * i;
                
                Vec3 rayDirection = new Vec3(
                    Math.cos(azimuth) * Math.sin(inclination),
                    Math.sin(azimuth) * Math.sin(inclination),
                    Math.cos(inclination)
                ).normalize();
                
                float currentEnergy = rayEnergy * (0.75f + random.nextFloat() * 0.5f);
                BlockPos lastPos = null;
                // 射线从中心(0)开始
                for (double step = 0; step < finalRadius; step += stepIncrement) {
                    BlockPos currentPos = BlockPos.containing(explosionPos.add(rayDirection.scale(step)));
                    if (currentPos.equals(lastPos) || !level.isLoaded(currentPos) || level.isOutsideBuildHeight(currentPos)) continue;
                    lastPos = currentPos;
                    BlockState state = level.getBlockState(currentPos);
                    Block block = state.getBlock();
                    if (state.isAir() || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                    float resistance = state.getDestroySpeed(level, currentPos);
                    if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) break;
                    currentEnergy -= (resistance + 0.3f);
                    if (currentEnergy > 0) {
                        blocksToDestroy.add(currentPos);
                    } else {
                        break;
                    }
                }
            }
        }
        return blocksToDestroy;
    }

    /**
     * Piecewise radius: power 0–4 moves linearly from 2 to 6, power 4–50 moves from 6 to 60, and
     * above 50 it grows 1.5 per unit; the result is then halved. The pieces meet at 4 (6) and at
     * 50 (60). Power 4 gives 3, power 40 gives 24.13 and power 60 gives 37.5.
     */
    public static float calculateRadius(float power) {
        float baseRadius;
        if (power <= 4.0F) {
            baseRadius = Mth.lerp(power / 4.0F, 2.0F, 6.0F);
        } else if (power <= 50.0F) {
            baseRadius = Mth.lerp((power - 4.0F) / 46.0F, 6.0F, 60.0F);
        } else {
            baseRadius = 60.0F + (power - 50.0F) * 1.5F;
        }
        // 尺寸减半
        return baseRadius * 0.5F; 
    }

    /**
     * Hardness cap by power: 10 up to 4, then linear to 20 at 10, 30 at 25, 40 at 40 and 50 at 70,
     * with no limit above 70. Every piece meets the next, so the cap never jumps. At power 4,
     * obsidian at hardness 50 is never broken.
     */
    private static float calculateMaxResistance(float power) {
        float maxRes;
        if (power <= 4.0F) maxRes = 10.0F;
        else if (power <= 10.0F) maxRes = 10.0F + (power - 4.0F) * 10.0F / 6.0F;
        else if (power <= 25.0F) maxRes = 20.0F + (power - 10.0F) * 10.0F / 15.0F;
        else if (power <= 40.0F) maxRes = 30.0F + (power - 25.0F) * 10.0F / 15.0F;
        else if (power <= 70.0F) maxRes = 40.0F + (power - 40.0F) * 10.0F / 30.0F;
        else maxRes = Float.MAX_VALUE;
        return maxRes;
    }

    public static void apply(ServerLevel level, Vec3 explosionPos, float power) {
        // The 40 threshold matches getCraterBlocks, so power of exactly 40 takes the large path in
        // both places.
        if (power >= 40.0F) {
            // 大型常规爆炸的完整、自包含逻辑
            applyLargeExplosionLogic(level, explosionPos, power);
        } else {
            // 小型爆炸的完整、自包含逻辑
            applySmallExplosionLogic(level, explosionPos, power);
        }
    }

    /**
     * 大型常规爆炸的完整、自包含逻辑。
     * 它负责计算并处理自己的方块破坏，然后调用一个共享的最终处理步骤。
     *
     * @param level 世界
     * @param explosionPos 爆炸中心
     * @param power 爆炸威力
     */
    private static void applyLargeExplosionLogic(ServerLevel level, Vec3 explosionPos, float power) {
        // 1. 计算要破坏的方块
        RandomSource random = level.getRandom();
        // The multiplier is read again on every call, so a config change affects the next
        // explosion.
        double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        if (finalRadius <= 0) return;
        Set<BlockPos> blocksToDestroy = new HashSet<>();
        // Launch candidates are always a subset of blocksToDestroy, because a position is added
        // here only after it was added there.
        Set<BlockPos> blocksToLaunch = new HashSet<>();
        
        // --- 标准化：核心部分 ---
        double coreRatio = Config.COMMON.craterCoreRatio.get();
        double coreRadius = finalRadius * coreRatio;
        
        int searchRadius = (int) Math.ceil(finalRadius);
        BlockPos centerPos = BlockPos.containing(explosionPos);
        
        // The same noisy core pass as in getCraterBlocks; each call rolls fresh noise for every
        // cell.
        for (int x = -searchRadius; x <= searchRadius; x++) {
            for (int y = -searchRadius; y <= searchRadius; y++) {
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    BlockPos currentPos = centerPos.offset(x, y, z);
                    double distanceToCenter = Math.sqrt(currentPos.distSqr(centerPos));
                    double noise = 1.0 - (random.nextDouble() * 0.3);
                    if (distanceToCenter <= coreRadius * noise) {
                        if (level.isLoaded(currentPos) && !level.isOutsideBuildHeight(currentPos)) {
                            BlockState state = level.getBlockState(currentPos);
                            Block block = state.getBlock();
                            float resistance = state.getDestroySpeed(level, currentPos);
                            if (state.isAir() || resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                            blocksToDestroy.add(currentPos);
                            // Only broken cells well inside the core, closer than 0.4 × coreRadius
                            // (about 4.83 for a core of 12.07), become launch candidates.
                            if (distanceToCenter < coreRadius * 0.4) {
                                blocksToLaunch.add(currentPos);
                            }
                        }
                    }
                }
            }
        }
        
        // 均匀球面分布，射线数量平衡且不过度泄漏
        int numberOfRays = (int) Math.max(200, Math.min(25000, finalRadius * 75));
        float rayEnergy = (float) (power * 4.0f * multiplier); // 能量控制确保波及范围合理
        
        double goldenRatio = (1 + Math.sqrt(5)) / 2;
        double angleIncrement = Math.PI * 2 * goldenRatio;
        double stepIncrement = 0.4; // 标准检测精度
        
        for (int i = 0; i < numberOfRays; i++) {
            double t = (double) i / numberOfRays;
            double inclination = Math.acos(1 - 2 * t);
            double azimuth = angleIncrement * i;
            
            Vec3 rayDirection = new Vec3(
                Math.cos(azimuth) * Math.sin(inclination),
                Math.sin(azimuth) * Math.sin(inclination),
                Math.cos(inclination)
            ).normalize();
            
            // Each ray's energy is rolled once here and then only drops as the ray crosses blocks.
            float currentEnergy = rayEnergy * (0.75f + random.nextFloat() * 0.5f);
            BlockPos lastPos = null;
            // 从核心半径的 0.8 倍处开始，跳过已挖掉的核心
            for (double step = coreRadius * 0.8; step < finalRadius; step += stepIncrement) {
                BlockPos currentPos = BlockPos.containing(explosionPos.add(rayDirection.scale(step)));
                if (currentPos.equals(lastPos) || !level.isLoaded(currentPos) || level.isOutsideBuildHeight(currentPos)) continue;
                lastPos = currentPos;
                BlockState state = level.getBlockState(currentPos);
                Block block = state.getBlock();
                if (state.isAir() || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                float resistance = state.getDestroySpeed(level, currentPos);
                // A block that ends the ray here is not added, so hard shells stay intact around
                // the crater.
                if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) break;
                currentEnergy -= (resistance + 0.3f);
                if (currentEnergy > 0) {
                    blocksToDestroy.add(currentPos);
                } else {
                    break;
                }
            }
        }

        // 2. 执行共同的最终处理逻辑
        finalizeExplosion(level, explosionPos, power, blocksToDestroy, blocksToLaunch);
    }

    /**
     * 小型爆炸的完整、自包含逻辑。
     *
     * @param level 世界
     * @param explosionPos 爆炸中心
     * @param power 爆炸威力
     */
    private static void applySmallExplosionLogic(ServerLevel level, Vec3 explosionPos, float power) {
        // 1. 计算要破坏的方块
        RandomSource random = level.getRandom();
        double multiplier = Config.COMMON.craterSizeMultiplier.get();
        double baseRadius = calculateRadius(power);
        double finalRadius = baseRadius * multiplier;
        // Returning here skips finalizeExplosion entirely, so no particle or launch happens at a
        // zero multiplier.
        if (finalRadius <= 0) return;

        // 对小型爆炸也使用均匀射线分布，但需调高威力补偿，以达到挖掘"鸟巢状"广阔沟壑的目的
        int numberOfRays = (int) Math.max(200, Math.min(75000, finalRadius * 150));
        float rayEnergy = (float) (power * 7.5f * multiplier); // 7.5f 威力补偿
        
        Set<BlockPos> blocksToDestroy = new HashSet<>();
        Set<BlockPos> blocksToLaunch = new HashSet<>();
        double goldenRatio = (1 + Math.sqrt(5)) / 2;
        double angleIncrement = Math.PI * 2 * goldenRatio;
        double stepIncrement = 0.4;

        for (int i = 0; i < numberOfRays; i++) {
            double t = (double) i / numberOfRays;
            double inclination = Math.acos(1 - 2 * t);
            double azimuth = angleIncrement * i;
            
            Vec3 rayDirection = new Vec3(
                Math.cos(azimuth) * Math.sin(inclination),
                Math.sin(azimuth) * Math.sin(inclination),
                Math.cos(inclination)
            ).normalize();
            
            float currentEnergy = rayEnergy * (0.75f + random.nextFloat() * 0.5f);
            BlockPos lastPos = null;
            // 从中心(0)开始
            for (double step = 0; step < finalRadius; step += stepIncrement) {
                BlockPos currentPos = BlockPos.containing(explosionPos.add(rayDirection.scale(step)));
                if (currentPos.equals(lastPos) || !level.isLoaded(currentPos) || level.isOutsideBuildHeight(currentPos)) continue;
                lastPos = currentPos;
                BlockState state = level.getBlockState(currentPos);
                Block block = state.getBlock();
                if (state.isAir() || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) continue;
                float resistance = state.getDestroySpeed(level, currentPos);
                if (resistance < 0 || resistance > calculateMaxResistance(power) || block == Blocks.ANCIENT_DEBRIS || ExplosionOverhaul.isBlockBlacklisted(block)) break;
                currentEnergy -= (resistance + 0.3f);
                if (currentEnergy > 0) {
                    blocksToDestroy.add(currentPos);
                    // Launch candidates are broken cells sampled before 30% of the radius; for a
                    // radius of 3 these are the samples at steps 0, 0.4 and 0.8.
                    if (step < finalRadius * 0.3) {
                        blocksToLaunch.add(currentPos);
                    }
                } else {
                    break;
                }
            }
        }

        // 2. 执行共同的最终处理逻辑
        finalizeExplosion(level, explosionPos, power, blocksToDestroy, blocksToLaunch);
    }

    /**
     * 最后步骤：根据配置文件条件生成下落方块，并移除所有被摧毁的方块。
     *
     * @param level 世界
     * @param explosionPos 爆炸中心
     * @param power 爆炸威力（用于决定是否生成下落方块）
     * @param blocksToDestroy 被摧毁的方块列表
     * @param blocksToLaunch 用于发射的方块列表
     */
    private static void finalizeExplosion(ServerLevel level, Vec3 explosionPos, float power, Set<BlockPos> blocksToDestroy, Set<BlockPos> blocksToLaunch) {
        // One RandomSource serves both the 35% roll and the velocity jitter below.
        RandomSource random = level.getRandom();

        // 发送爆炸粒子效果
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, explosionPos.x, explosionPos.y, explosionPos.z, 1, 0, 0, 0, 0);

        // --- 最终的下落方块生成逻辑 ---
        boolean allowFallingBlocks = power <= 20.0F && Config.COMMON.enableFallingBlocks.get();

        if (allowFallingBlocks) {
            for (BlockPos posToLaunch : blocksToLaunch) {
                // 以 35% 的机率生成下落方块
                if (random.nextDouble() < 0.35) { 
                    // The entity is built from the block state still in the world, so this has to
                    // run before the destroy loop below turns the position to air.
                    FallingBlockEntity falling = FallingBlockEntity.fall(level, posToLaunch, level.getBlockState(posToLaunch));
                    // 将方块置于格子中心
                    falling.setPos(posToLaunch.getX() + 0.5, posToLaunch.getY() + 0.5, posToLaunch.getZ() + 0.5);
                    // Unit vector from the explosion to the block centre; a block whose centre
                    // sits on the explosion gets no outward push, only the random and upward parts
                    // below.
                    Vec3 motionDir = Vec3.atCenterOf(posToLaunch).subtract(explosionPos).normalize();
                    // Outward speed factor in [0.5, 1.3).
                    double powerMul = 0.5 + random.nextDouble() * 0.8;
                    // 应用速度（基于向外的推动力）
                    falling.setDeltaMovement(motionDir.x * powerMul + (random.nextDouble() - 0.5) * 0.4,
                                             motionDir.y * powerMul + 0.5 + (random.nextDouble() * 0.4),
                                             motionDir.z * powerMul + (random.nextDouble() - 0.5) * 0.4);
                }
            }
        }
        
        // 摧毁所有计算的方块
        for (BlockPos posToDestroy : blocksToDestroy) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(posToDestroy, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
