package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExplosionClusterHandler {

    /**
     * Calculates the combined power when other TNT is close to an explosion.
     * Nearby primed TNT and TNT blocks are absorbed into the explosion and removed from the world.
     */
    public static float calculateClusteredPower(Level level, Vec3 explosionPos, float initialPower) {
        if (!Config.COMMON.enableExplosionClustering.get()) {
            return initialPower;
        }

        // The radius steps with power: 4 gives 3 and 36 gives 20. The block scan below covers a
        // cube of side 2r+1, so radius 20 reads 41³ = 68,921 positions.
        double searchRadius = getSearchRadius(initialPower);
        
        // Search for entities near the explosion
        AABB searchBox = new AABB(
            explosionPos.f_82479_ - searchRadius, explosionPos.f_82480_ - searchRadius, explosionPos.f_82481_ - searchRadius,
            explosionPos.f_82479_ + searchRadius, explosionPos.f_82480_ + searchRadius, explosionPos.f_82481_ + searchRadius
        );
        
        List<PrimedTnt> tntEntities = level.m_45976_(PrimedTnt.class, searchBox);
        
        // Also search for TNT blocks
        List<BlockPos> tntBlocks = new ArrayList<>();
        BlockPos centerPos = BlockPos.m_274446_(explosionPos);
        int radiusBlocks = (int) Math.ceil(searchRadius);
        
        for (int x = -radiusBlocks; x <= radiusBlocks; x++) {
            for (int y = -radiusBlocks; y <= radiusBlocks; y++) {
                for (int z = -radiusBlocks; z <= radiusBlocks; z++) {
                    BlockPos pos = centerPos.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60734_() == Blocks.f_50077_) {
                        tntBlocks.add(pos);
                    }
                }
            }
        }
        
        if (tntEntities.isEmpty() && tntBlocks.isEmpty()) {
            return initialPower;
        }
        
        // Collect all explosion sources (entities + blocks)
        List<ExplosionSource> sources = new ArrayList<>();
        sources.add(new ExplosionSource(explosionPos, initialPower)); // Current explosion
        
        // Add TNT entities
        for (PrimedTnt tnt : tntEntities) {
            // Only an entity at exactly the explosion position counts as the source. Any offset,
            // however small, makes it extra TNT that is absorbed and removed.
            if (!tnt.m_20182_().equals(explosionPos)) { // Skip if it's the same entity
                sources.add(new ExplosionSource(tnt.m_20182_(), 4.0f)); // TNT power is usually 4
            }
        }
        
        // Add TNT blocks
        for (BlockPos pos : tntBlocks) {
            Vec3 blockPos = Vec3.m_82512_(pos);
            if (!blockPos.equals(explosionPos)) {
                sources.add(new ExplosionSource(blockPos, 4.0f)); // TNT power is usually 4
            }
        }
        
        // Pick the strongest source as the base
        ExplosionSource mainSource = sources.stream()
            .max((a, b) -> Float.compare(a.power, b.power))
            .orElse(sources.get(0)); // Fallback to original if something goes wrong
        
        // Stream max keeps the first of equal elements, so the original explosion stays the base
        // on a tie. With an initial power below 4, a TNT source becomes the base and the original
        // is added through the table instead.
        float totalPower = mainSource.power;
        
        // Calculate total power with the graded table system
        for (ExplosionSource source : sources) {
            if (source != mainSource) { // Don't process the main source twice
                // Each non-base source adds a stepped amount, not its own power. Power 4 plus two
                // nearby TNT gives 4 + 2 + 2 = 8.
                float addition = getPowerAddition(source.power);
                totalPower += addition;
            }
        }
        
        // Remove the TNT entities that are being clustered
        for (PrimedTnt tnt : tntEntities) {
            if (!tnt.m_20182_().equals(explosionPos)) {
                // Absorbed TNT is removed only after the total is computed, using the same
                // exact-position test as above.
                tnt.m_146870_();
            }
        }
        
        // Remove TNT block instances that are being clustered
        for (BlockPos pos : tntBlocks) {
            Vec3 blockPos = Vec3.m_82512_(pos);
            if (!blockPos.equals(explosionPos)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        
        // Cap the maximum power
        float maxPower = Config.COMMON.maxClusterPower.get();
        // The cap applies after removal, so TNT absorbed beyond the cap is still gone.
        return Math.min(totalPower, maxPower);
    }
    
    private static double getSearchRadius(float power) {
        // Graded distances
        if (power <= 4) return 3.0;      // <= 4
        if (power <= 10) return 5.0;     // <= 10
        if (power <= 25) return 10.0;    // <= 25
        if (power <= 35) return 14.0;    // <= 35
        return 20.0;                     // > 35
    }
    
    /**
     * Above 25, every source adds a flat 15.
     */
    private static float getPowerAddition(float power) {
        // Graded power additions
        if (power <= 4) return 2.0f;    // <= 4
        if (power <= 10) return 5.0f;   // <= 10
        if (power <= 25) return 10.0f;  // <= 25
        if (power <= 35) return 15.0f;  // <= 35
        return 15.0f;                   // > 35
    }

    private static class ExplosionSource {
        Vec3 position;
        float power;
        
        ExplosionSource(Vec3 position, float power) {
            this.position = position;
            this.power = power;
        }
    }
}
