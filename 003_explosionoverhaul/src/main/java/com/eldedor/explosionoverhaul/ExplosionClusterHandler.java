/*
 * Merges nearby explosives into one stronger blast. calculateClusteredPower searches a cube sized
 * by the initial power for primed TNT, creepers, TNT minecarts and TNT blocks, giving each a fixed
 * power. It keeps the strongest source as the base and adds a stepped bonus for every other one.
 * It then removes those other sources from the world and caps the result at the configured
 * maximum. When clustering is disabled or nothing is found, initialPower comes back unchanged and
 * the world is untouched.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExplosionClusterHandler {

    /**
     * Not read-only: whenever anything is found, the counted entities are discarded and the
     * counted TNT blocks are turned to air.
     */
    public static float calculateClusteredPower(Level level, Vec3 explosionPos, float initialPower) {
        if (!Config.COMMON.enableExplosionClustering.get()) return initialPower;
        // The half-width depends on power, for example 3 blocks for power 4, 5 for power 6 and 20
        // for anything above 35.
        double searchRadius = getSearchRadius(initialPower);
        AABB searchBox = new AABB(explosionPos.x - searchRadius, explosionPos.y - searchRadius, explosionPos.z - searchRadius,
                explosionPos.x + searchRadius, explosionPos.y + searchRadius, explosionPos.z + searchRadius);

        List<PrimedTnt> tntEntities = level.getEntitiesOfClass(PrimedTnt.class, searchBox);
        List<Creeper> creepers = level.getEntitiesOfClass(Creeper.class, searchBox);
        List<AbstractMinecart> minecarts = level.getEntitiesOfClass(AbstractMinecart.class, searchBox);

        // Gather TNT block positions within radius
        List<BlockPos> tntBlocks = new ArrayList<>();
        // Scans (2r+1)^3 block positions around the rounded center. A radius of 20 means 41^3 =
        // 68,921 block reads.
        BlockPos centerPos = BlockPos.containing(explosionPos);
        int radiusBlocks = (int)Math.ceil(searchRadius);
        for (int x = -radiusBlocks; x <= radiusBlocks; x++) {
            for (int y = -radiusBlocks; y <= radiusBlocks; y++) {
                for (int z = -radiusBlocks; z <= radiusBlocks; z++) {
                    BlockPos pos = centerPos.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.getBlock() == Blocks.TNT) tntBlocks.add(pos);
                }
            }
        }

        // If nothing else nearby, return original
    boolean hasTntMinecart = minecarts.stream().anyMatch(c -> c.getType() == EntityType.TNT_MINECART);
    // Returns before any source is built or removed.
    if (tntEntities.isEmpty() && tntBlocks.isEmpty() && creepers.isEmpty() && !hasTntMinecart) return initialPower;

        List<ExplosionSource> sources = new ArrayList<>();
        sources.add(new ExplosionSource(explosionPos, initialPower));
        // Anything sitting exactly at explosionPos is left out here and again in the removal step
        // below. Primed TNT, TNT minecarts and TNT blocks count as power 4 and creepers as power
        // 3.
        for (PrimedTnt tnt : tntEntities) if (!tnt.position().equals(explosionPos)) sources.add(new ExplosionSource(tnt.position(), 4.0f));
        for (Creeper creeper : creepers) if (!creeper.position().equals(explosionPos)) sources.add(new ExplosionSource(creeper.position(), 3.0f));
    for (AbstractMinecart cart : minecarts) if (cart.getType() == EntityType.TNT_MINECART && !cart.position().equals(explosionPos)) sources.add(new ExplosionSource(cart.position(), 4.0f));
        for (BlockPos pos : tntBlocks) {
            Vec3 blockPos = Vec3.atCenterOf(pos);
            if (!blockPos.equals(explosionPos)) sources.add(new ExplosionSource(blockPos, 4.0f));
        }

        // The list always holds the initial source, so the orElse fallback is never needed.
        // Example: initial power 4 with two primed TNT gives sources 4, 4 and 4, one of which is
        // the base, so the total is 4 + 2 + 2 = 8.
        ExplosionSource mainSource = sources.stream().max((a,b)->Float.compare(a.power,b.power)).orElse(sources.get(0));
        float totalPower = mainSource.power;
        // Compares by identity, so only the chosen base is skipped even when other sources have
        // the same power.
        for (ExplosionSource source : sources) if (source != mainSource) totalPower += getPowerAddition(source.power);

        // Consume / remove clustered sources
        for (PrimedTnt tnt : tntEntities) if (!tnt.position().equals(explosionPos)) tnt.discard();
        // Each filter matches the one used when the sources were built, so exactly the counted
        // sources are consumed. TNT block positions are set to air with flag 3, which updates
        // neighbours and clients.
        for (Creeper creeper : creepers) if (!creeper.position().equals(explosionPos)) creeper.discard();
        for (AbstractMinecart cart : minecarts) if (cart.getType() == EntityType.TNT_MINECART && !cart.position().equals(explosionPos)) cart.discard();
        for (BlockPos pos : tntBlocks) {
            Vec3 blockPos = Vec3.atCenterOf(pos);
            if (!blockPos.equals(explosionPos)) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }

        // The config cap applies after all the bonuses have been added.
        float maxPower = Config.COMMON.maxClusterPower.get();
        return Math.min(totalPower, maxPower);
    }

    private static double getSearchRadius(float power) {
        if (power <= 4.0f) return 3.0; if (power <= 10.0f) return 5.0; if (power <= 25.0f) return 10.0; if (power <= 35.0f) return 14.0; return 20.0;
    }

    /**
     * Each extra source adds 2 if its power is at most 4, 5 up to 10, 10 up to 25, and 15 above
     * that.
     */
    private static float getPowerAddition(float power) {
        if (power <= 4.0f) return 2.0f; if (power <= 10.0f) return 5.0f; if (power <= 25.0f) return 10.0f; if (power <= 35.0f) return 15.0f; return 15.0f;
    }

    private static class ExplosionSource { Vec3 position; float power; ExplosionSource(Vec3 p, float pow){position=p;power=pow;} }
}
