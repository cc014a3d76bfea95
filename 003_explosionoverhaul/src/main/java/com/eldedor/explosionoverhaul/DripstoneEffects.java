/*
 * Makes pointed dripstone near an explosion fall after a short random delay. handleDripstoneFall
 * picks a power-dependent share of the indexed dripstone positions around the blast and queues one
 * timed task per position. All levels share one static queue. onServerTick is called per level and
 * works through the head of that queue, turning each due dripstone tip into a falling block entity
 * and clearing its spot. Tasks that belong to another level are moved to the back of the queue.
 */
package com.eldedor.explosionoverhaul;

import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;

public class DripstoneEffects {

    /**
     * A concurrent queue shared by every level. Entries stay in insertion order, not in
     * trigger-tick order.
     */
    private static final Queue<DripstoneFallTask> dripstoneQueue = new ConcurrentLinkedQueue<>();
    /**
     * The budget counts both tasks that fire and tasks rotated away because they belong to another
     * level.
     */
    private static final int MAX_DRIPSTONE_TASKS_PER_LEVEL_PER_TICK = 25;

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

    /**
     * Looks only at the head each time. When the head task belongs to this level but is not yet
     * due, the loop stops, so tasks behind it wait even if they are already due.
     */
    public static void onServerTick(ServerLevel level) {
        long currentTick = level.getServer().getTickCount();
        int processedTasks = 0;
        while (processedTasks < MAX_DRIPSTONE_TASKS_PER_LEVEL_PER_TICK) {
            DripstoneFallTask task = dripstoneQueue.peek();
            if (task == null) {
                break;
            }
            // A task from another level is moved to the tail, but only while the server still maps
            // its dimension to the same level object; otherwise it is dropped.
            if (task.level != level) {
                dripstoneQueue.poll();
                if (level.getServer().getLevel(task.level.dimension()) == task.level) {
                    dripstoneQueue.add(task);
                }
                processedTasks++;
                continue;
            }
            if (task.triggerTick > currentTick) {
                break;
            }
            dripstoneQueue.poll();
            processedTasks++;
            BlockState state = level.getBlockState(task.pos);
            // Only a segment whose thickness value prints as "tip" falls. Other segments of the
            // same dripstone column stay in place.
            if (state.is(Blocks.POINTED_DRIPSTONE) && state.hasProperty(PointedDripstoneBlock.THICKNESS)) {
                Object thicknessVal = state.getValue(PointedDripstoneBlock.THICKNESS);
                if (thicknessVal != null && "tip".equalsIgnoreCase(String.valueOf(thicknessVal))) {
                    FallingBlockEntity.fall(level, task.pos, state);
                    // Flag 2 sends the change to clients without neighbour updates. The falling
                    // entity was created from the block state before that state is cleared.
                    level.setBlock(task.pos, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    public static void handleDripstoneFall(ServerLevel level, BlockPos center, int explosionPower, RandomSource random) {
        // The search radius comes from the common config.
        int radius = Config.COMMON.dripstoneFallingSearchRadius.get();
        List<BlockPos> dripstones = BlockIndexManager.getNearby(level, center, radius, BlockIndexManager.BlockType.DRIPSTONE);
        if (dripstones.isEmpty()) return;

        // Samples at most the first eight positions. If none of them is a loaded pointed dripstone
        // block, nothing is queued.
        int sampleLimit = 8;
        boolean anyPresent = false;
        for (int i = 0; i < Math.min(sampleLimit, dripstones.size()); i++) {
            BlockPos p = dripstones.get(i);
            if (level.isLoaded(p)) {
                BlockState s = level.getBlockState(p);
                if (s.is(Blocks.POINTED_DRIPSTONE)) { anyPresent = true; break; }
            }
        }
        if (!anyPresent) return;

        // Example: with 30 indexed positions and power 35 the share is 60%, so 30*60/100 = 18
        // dripstones fall. The integer division rounds down, and the count is capped at 200.
        int percent = getFallPercent(explosionPower);
        int toFall = (dripstones.size() * percent) / 100;
        int maxFall = 200;
        // Shuffles the list returned by getNearby in place, using a Random seeded from the given
        // RandomSource, so the chosen subset comes from that source.
        Collections.shuffle(dripstones, new Random(random.nextLong()));
        List<BlockPos> selected = dripstones.subList(0, Math.min(Math.min(toFall, dripstones.size()), maxFall));
        long currentTick = level.getServer().getTickCount();

        for (BlockPos pos : selected) {
            // nextInt(16) gives 0 to 15, so each task fires 5 to 20 ticks after now.
            int delayTicks = 5 + random.nextInt(16);
            dripstoneQueue.add(new DripstoneFallTask(level, pos, currentTick + delayTicks));
        }
    }

    /**
     * Below power 10 nothing falls. From 10 the share starts at 40% and rises 10 points per band
     * of 10 power, and at 70 or more every indexed dripstone falls.
     */
    private static int getFallPercent(int power) {
        if (power < 10) return 0; if (power < 20) return 40; if (power < 30) return 50;
        if (power < 40) return 60; if (power < 50) return 70; if (power < 60) return 80;
        if (power < 70) return 90; return 100;
    }

    private static List<BlockPos> findDripstones(ServerLevel level, BlockPos center, int radius) {
        return BlockIndexManager.getNearby(level, center, radius, BlockIndexManager.BlockType.DRIPSTONE);
    }
}
