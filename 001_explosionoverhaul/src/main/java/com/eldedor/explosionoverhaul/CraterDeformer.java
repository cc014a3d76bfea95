/*
 * Carves a randomized ellipsoid crater into a server level around an explosion point, scaled by
 * the explosion power. apply visits every block in the box around the center, keeps those inside
 * the ellipsoid and rolls a destruction chance from power and block resistance. Blocks in the
 * inner zone are removed, some launched as falling entities and some marked with smoke. Blocks in
 * the outer shell that pass a state check may drop one to three blocks into empty space below.
 */
package com.eldedor.explosionoverhaul;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class CraterDeformer {

    public static void apply(ServerLevel level, Vec3 explosionPos, float power) {
        level.m_8767_(ParticleTypes.f_123812_, explosionPos.f_82479_, explosionPos.f_82480_, explosionPos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        BlockPos center = BlockPos.m_274446_(explosionPos);
        // Horizontal radii are wider than the vertical one; for power 4 the radii are 4.4, 2.8 and
        // 4.4, so dx runs −4..4 and dy −2..2.
        double rx = power * 1.1; double ry = power * 0.7; double rz = power * 1.1;
        RandomSource random = level.m_213780_();

        // Per-call caps: at most 100 falling entities and 60 smoke particles, however large the
        // crater.
        int maxFalling = 100; int fallingSoFar = 0;
        int maxSmoke = 60; int smokeSpawned = 0;
        // Explosions stronger than 20 remove blocks without launching any falling entities.
        boolean allowFallingBlocks = power <= 20.0f;

        for (int dx = (int) -rx; dx <= rx; dx++) {
            for (int dy = (int) -ry; dy <= ry; dy++) {
                for (int dz = (int) -rz; dz <= rz; dz++) {
                    // Normalized ellipsoid distance; a value of 1.0 lies on the surface, so cells
                    // with a larger sum are outside.
                    double nx = (double) (dx) / rx; double ny = (double) (dy) / ry; double nz = (double) (dz) / rz;
                    double distance = nx * nx + ny * ny + nz * nz;
                    if (distance > 1.0) continue;

                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(pos)) continue;

                    BlockState state = level.m_8055_(pos);
                    float blockResistance = state.m_60800_(level, pos);

                    ResourceLocation registryName = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
                    String name = (registryName != null) ? registryName.m_135815_() : "";

                    // Matching uses substrings of the registry path, so any block whose path
                    // contains one of these words is never touched.
                    boolean isIndestructible = name.contains("bedrock") || name.contains("command_block") || name.contains("barrier");
                    if (isIndestructible) continue;

                    boolean isObsidianOrPortal = name.contains("obsidian") || name.contains("end_portal") || name.contains("end_portal_frame");

                    if (isObsidianOrPortal) {
                        // A separate, very small extra roll for these blocks; for power 10 and
                        // resistance 50 the chance is 10·0.0005/51 ≈ 0.0001.
                        double obsidianDestructionChance = power * 0.0005f / (blockResistance + 1.0f);
                        if (random.m_188500_() > obsidianDestructionChance) continue;
                    }

                    // For power 4 and resistance 1.5 the chance is 0.4/1.55 ≈ 0.26, while
                    // resistance 0 gives 8 and always passes; blocks that passed the rarer roll
                    // above skip this check.
                    double destructionChance = power * 0.1f / (blockResistance + 0.05f);
                    if (random.m_188500_() > destructionChance && !isObsidianOrPortal) continue;

                    // Inner zone is distance ≤ 0.7, which is about 84% of each radius, since the
                    // distance is a squared sum.
                    if (distance <= 0.7) { // Inner crater zone: blocks are removed
                        // Launching needs a 25% roll, room under the cap and a non-negative
                        // resistance; otherwise the block is only removed below.
                        if (allowFallingBlocks && fallingSoFar < maxFalling && random.m_188500_() < 0.25 && state.m_60800_(level, pos) >= 0 && !state.m_60795_()) {
                            FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, pos, state);
                            falling.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);

                            // Launch the block outward from the explosion center
                            double dxVec = pos.m_123341_() + 0.5 - explosionPos.f_82479_;
                            double dyVec = pos.m_123342_() + 0.5 - explosionPos.f_82480_;
                            double dzVec = pos.m_123343_() + 0.5 - explosionPos.f_82481_;
                            double len = Math.sqrt(dxVec * dxVec + dyVec * dyVec + dzVec * dzVec);
                            // Guards the normalization against division by zero when the block
                            // center coincides with the explosion point.
                            if (len == 0) len = 0.001;
                            dxVec /= len; dyVec /= len; dzVec /= len;

                            // Outward speed is 0.5–1.3 times the unit direction, plus an upward
                            // boost of 0.4–0.7 and sideways jitter of ±0.1.
                            double powerMul = 0.5 + random.m_188500_() * 0.8;
                            falling.m_20334_(dxVec * powerMul + (random.m_188500_() - 0.5) * 0.2, dyVec * powerMul + 0.4 + random.m_188500_() * 0.3, dzVec * powerMul + (random.m_188500_() - 0.5) * 0.2);

                            level.m_7967_(falling); fallingSoFar++;
                        }
                        if (smokeSpawned < maxSmoke) {
                            level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 1, (random.m_188500_() - 0.5) * 0.5, random.m_188500_() * 0.2, (random.m_188500_() - 0.5) * 0.5, 0.01);
                            smokeSpawned++;
                        }
                        if (!state.m_60795_()) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                    else if (state.m_280296_() && !state.m_60795_()) {
                        // Shift is 1–3 blocks; the block moves only when that target is empty and
                        // passes the level check, otherwise it stays.
                        int shift = 1 + random.m_188503_(3); BlockPos below = pos.m_6625_(shift);
                        if (level.m_8055_(below).m_60795_() && !level.m_151570_(below)) {
                            level.m_46597_(below, state); level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
    }
}
