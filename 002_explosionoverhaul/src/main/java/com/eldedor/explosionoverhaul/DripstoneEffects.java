/*
 * Makes pointed dripstone fall some time after an explosion. handleDripstoneFall scans a sphere
 * around the blast, shuffles the matches, picks a power-dependent share and queues each one with a
 * trigger tick a few ticks ahead. onServerTick, called once per level, later drops the queued
 * blocks that are still tips, then removes their tasks. The queue is one static list shared by all
 * levels, so each call consumes only the tasks belonging to the level it is given.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;

public class DripstoneEffects {

    private static final List<DripstoneFallTask> dripstoneQueue = new ArrayList<>();

    private static final int DRIPSTONE_UPDATE_BATCH_SIZE_PER_EFFECT = 25;
    private static final int GLOBAL_DRIPSTONE_UPDATE_BUDGET_PER_TICK = 75;
    private static final int MAX_CONCURRENT_DRIPSTONE_GROUPS_PER_PLAYER = 50;

    private static class DripstoneFallTask {
        public final ServerLevel level;
        public final BlockPos pos;
        public final long triggerTick;

        public DripstoneFallTask(ServerLevel level, BlockPos pos, long triggerTick) {
            this.level = level;
            this.pos = pos;
            this.triggerTick = triggerTick;
        }
    }

    public static void onServerTick(ServerLevel level) {
        long currentTick = level.m_7654_().m_129921_();
        Iterator<DripstoneFallTask> iterator = dripstoneQueue.iterator();

        while (iterator.hasNext()) {
            DripstoneFallTask task = iterator.next();
            // A task whose tick is due but belongs to another level stays queued until
            // onServerTick runs for that level.
            if (task.level == level && task.triggerTick <= currentTick) {
                BlockState state = level.m_8055_(task.pos);
                // The block is checked again when the task fires, because it may have changed
                // during the delay. Only a block of f_152588_ whose f_154010_ property reads "tip"
                // falls; anything else is dropped without a retry.
                if (state.m_60713_(Blocks.f_152588_) && state.m_61138_(PointedDripstoneBlock.f_154010_) && "tip".equals(state.m_61143_(PointedDripstoneBlock.f_154010_).toString())) {
                    FallingBlockEntity.m_201971_(level, task.pos, state);
                    level.m_7731_(task.pos, Blocks.f_50016_.m_49966_(), 2);
                }
                // A task is removed whether or not its block fell, so each queued position fires
                // at most once.
                iterator.remove();
            }
        }
    }

    public static void handleDripstoneFall(ServerLevel level, BlockPos center, int explosionPower, RandomSource random) {
        int radius = Config.COMMON.dripstoneFallingSearchRadius.get();
        List<BlockPos> dripstones = findDripstones(level, center, radius);

        if (dripstones.isEmpty()) return;

        int percent = getFallPercent(explosionPower);
        // Integer division rounds down. For example, 37 dripstones at power 25 give 50%, so 18 of
        // them fall.
        int toFall = dripstones.size() * percent / 100;
        int maxFall = 200; // Limite fixo de dripstones por explosão
        // Seeding java.util.Random from the level's RandomSource lets the shuffle follow that
        // source's stream.
        Collections.shuffle(dripstones, new Random(random.m_188505_()));
        // selected is a view of the shuffled list, holding the first min(toFall, 200) entries.
        List<BlockPos> selected = dripstones.subList(0, Math.min(Math.min(toFall, dripstones.size()), maxFall));
        long currentTick = level.m_7654_().m_129921_();
        for (BlockPos pos : selected) {
            int delayTicks = 5 + random.m_188503_(16); // 0.25 a 1 segundo
            dripstoneQueue.add(new DripstoneFallTask(level, pos, currentTick + delayTicks));
        }
    }

    /**
     * The share rises in bands of 10 power. Below 10 it is 0, so weak explosions queue nothing.
     */
    private static int getFallPercent(int power) {
        if (power < 10) return 0;
        if (power < 20) return 40;
        if (power < 30) return 50;
        if (power < 40) return 60;
        if (power < 50) return 70;
        if (power < 60) return 80;
        if (power < 70) return 90;
        return 100;
    }

    /**
     * Procura blocos Pointed Dripstone dentro de um raio esférico.
     */
    private static List<BlockPos> findDripstones(ServerLevel level, BlockPos center, int radius) {
        List<BlockPos> result = new ArrayList<>();
        // The scan visits (2r+1)³ offsets, 4913 for r = 8, and keeps those inside the sphere. It
        // matches any f_152588_ block; the tip check waits until fall time.
        int r2 = radius * radius;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= r2) {
                        BlockPos pos = center.m_7918_(dx, dy, dz);
                        BlockState state = level.m_8055_(pos);
                        if (state.m_60713_(Blocks.f_152588_)) {
                            result.add(pos);
                        }
                    }
                }
            }
        }
        return result;
    }

}
