/*
 * Merges explosive sources near an explosion into one stronger blast. When clustering is enabled,
 * it collects the tntEntities, creepers and TNT-type minecarts inside a cube around the position,
 * and scans every block in that cube for field_10375. It starts from the strongest source and adds
 * a tiered bonus for each other source. Every counted source other than the blast itself then gets
 * method_31472, or for blocks is overwritten with field_10124's default state. The caller receives
 * the summed power, capped by configuration, and the neighbouring sources have already been used
 * up.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1688;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;

public class ExplosionClusterHandler {

    public static float calculateClusteredPower(class_1937 level, class_243 explosionPos, float initialPower) {
        if (!Config.COMMON.enableExplosionClustering.get()) {
            return initialPower;
        }

        // The search grows with power. For example, power 4 gives radius 3, so the box is 6 blocks
        // wide on each axis.
        double searchRadius = getSearchRadius(initialPower);
        class_238 searchBox = new class_238(
                explosionPos.field_1352 - searchRadius, explosionPos.field_1351 - searchRadius, explosionPos.field_1350 - searchRadius,
                explosionPos.field_1352 + searchRadius, explosionPos.field_1351 + searchRadius, explosionPos.field_1350 + searchRadius);

        List<class_1541> tntEntities = level.method_18467(class_1541.class, searchBox);
        List<class_1548> creepers = level.method_18467(class_1548.class, searchBox);
        List<class_1688> minecarts = level.method_18467(class_1688.class, searchBox);
        List<class_2338> tntBlocks = new ArrayList<>();

        class_2338 centerPos = class_2338.method_49638(explosionPos);
        int radiusBlocks = (int) Math.ceil(searchRadius);
        // The block scan covers a cube of 2r+1 positions per side around the rounded centre. At
        // radius 20 that is 41³, or 68,921 state reads.
        for (int x = -radiusBlocks; x <= radiusBlocks; x++) {
            for (int y = -radiusBlocks; y <= radiusBlocks; y++) {
                for (int z = -radiusBlocks; z <= radiusBlocks; z++) {
                    class_2338 pos = centerPos.method_10069(x, y, z);
                    class_2680 state = level.method_8320(pos);
                    if (state.method_26204() == class_2246.field_10375) {
                        tntBlocks.add(pos);
                    }
                }
            }
        }

        boolean hasTntMinecart = minecarts.stream().anyMatch(c -> c.method_5864() == class_1299.field_6053);
        // With nothing nearby, the original power is returned and no entity or block is touched.
        if (tntEntities.isEmpty() && tntBlocks.isEmpty() && creepers.isEmpty() && !hasTntMinecart) {
            return initialPower;
        }

        List<ExplosionSource> sources = new ArrayList<>();
        sources.add(new ExplosionSource(explosionPos, initialPower));

        for (class_1541 tnt : tntEntities) {
            // Sources are excluded only by exact position equality with the blast. Anything at
            // precisely explosionPos is neither counted nor removed, while every other position
            // counts at a fixed power of 3 or 4.
            if (!tnt.method_19538().equals(explosionPos)) {
                sources.add(new ExplosionSource(tnt.method_19538(), 4.0f));
            }
        }

        for (class_1548 creeper : creepers) {
            if (!creeper.method_19538().equals(explosionPos)) {
                sources.add(new ExplosionSource(creeper.method_19538(), 3.0f));
            }
        }

        for (class_1688 cart : minecarts) {
            if (cart.method_5864() == class_1299.field_6053 && !cart.method_19538().equals(explosionPos)) {
                sources.add(new ExplosionSource(cart.method_19538(), 4.0f));
            }
        }

        for (class_2338 pos : tntBlocks) {
             class_243 blockPos = class_243.method_24953(pos);
             if (!blockPos.equals(explosionPos)) {
                 sources.add(new ExplosionSource(blockPos, 4.0f));
             }
        }

        // The strongest source becomes the base, which may be a neighbour. For example, a blast of
        // 3 next to one TNT entity uses 4 as the base and adds 2 for the blast itself, giving 6.
        // orElse cannot be reached because the blast's own source is always in the list.
        ExplosionSource mainSource = sources.stream().max((a, b) -> Float.compare(a.power, b.power)).orElse(sources.get(0));
        float totalPower = mainSource.power;

        for (ExplosionSource source : sources) {
            if (source != mainSource) {
                // Bonuses depend only on each source's power, not on its distance. For example, a
                // blast of 4 with three TNT entities nearby gives 4 + 3 × 2 = 10.
                float addition = getPowerAddition(source.power);
                totalPower += addition;
            }
        }

        // Removal runs after summing, using the same equality and minecart-type checks as
        // counting, so exactly the counted sources are consumed.
        for (class_1541 tnt : tntEntities) {
            if (!tnt.method_19538().equals(explosionPos)) {
                tnt.method_31472();
            }
        }

        for (class_1548 creeper : creepers) {
            if (!creeper.method_19538().equals(explosionPos)) {
                creeper.method_31472();
            }
        }

        for (class_1688 cart : minecarts) {
            if (cart.method_5864() == class_1299.field_6053 && !cart.method_19538().equals(explosionPos)) {
                cart.method_31472();
            }
        }

        for (class_2338 pos : tntBlocks) {
            class_243 blockPos = class_243.method_24953(pos);
            if (!blockPos.equals(explosionPos)) {
                // Only blocks whose position vector differs from the blast are overwritten,
                // matching the counting rule.
                level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            }
        }

        float maxPower = Config.COMMON.maxClusterPower.get().floatValue();
        // For example, a summed 40 with a configured cap of 30 returns 30.
        return Math.min(totalPower, maxPower);
    }

    /**
     * The upper bounds of the power bands match getPowerAddition, so one power maps to the same
     * tier in both methods.
     */
    private static double getSearchRadius(float power) {
        if (power <= 4) return 3;
        if (power <= 10) return 5;
        if (power <= 25) return 10;
        if (power <= 35) return 14;
        return 20;
    }

    /**
     * Bonus for a non-base source. Power above 25 gives 15 whether or not it exceeds 35.
     */
    private static float getPowerAddition(float power) {
        if (power <= 4) return 2.0f;
        if (power <= 10) return 5.0f;
        if (power <= 25) return 10.0f;
        if (power <= 35) return 15.0f;
        return 15.0f;
    }

    /**
     * Holds one contributor's position and power while the total is computed.
     */
    private static class ExplosionSource {
        class_243 position;
        float power;

        ExplosionSource(class_243 position, float power) {
            this.position = position;
            this.power = power;
        }
    }
}
