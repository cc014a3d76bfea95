/*
 * Makes dripstone fall after explosions, with a delay. handleDripstoneFall looks up indexed
 * dripstone positions near a blast, picks a share of them based on explosion power, and schedules
 * each one a few ticks ahead. onServerTick then works through those tasks for one level at a time.
 * One static concurrent queue is shared by every level, and each call to onServerTick handles at
 * most 25 entries, whether it fires them or moves them to the back.
 */
package com.eldedor.explosionoverhaul;

import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1540;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5689;
import net.minecraft.class_5819;

public class DripstoneEffects {
    /**
     * Tasks are appended in scheduling order, not in trigger order, because each task gets its own
     * random delay.
     */
    private static final Queue<DripstoneFallTask> dripstoneQueue = new ConcurrentLinkedQueue<>();
    private static final int MAX_DRIPSTONE_TASKS_PER_LEVEL_PER_TICK = 25;

    private static class DripstoneFallTask {
        public final class_3218 level;
        public final class_2338 pos;
        /**
         * Compared with the same server tick counter that was read when the task was scheduled.
         */
        public final long triggerTick;

        public DripstoneFallTask(class_3218 level, class_2338 pos, long triggerTick) {
            this.level = level;
            this.pos = pos;
            this.triggerTick = triggerTick;
        }
    }

    public static void onServerTick(class_3218 level) {
        long currentTick = level.method_8503().method_3780();
        int processedTasks = 0;
        while (processedTasks < MAX_DRIPSTONE_TASKS_PER_LEVEL_PER_TICK) {
            DripstoneFallTask task = dripstoneQueue.peek();
            if (task == null) {
                break;
            }
            // A task that belongs to a different level is moved to the back of the queue and
            // counts against the budget. When the queue holds only foreign tasks, this loop cycles
            // at most 25 of them and then stops.
            if (task.level != level) {
                dripstoneQueue.poll();
                dripstoneQueue.add(task);
                processedTasks++;
                continue;
            }
            // The loop stops at the first task that is not yet due. Due tasks queued behind it
            // wait until a later tick.
            if (task.triggerTick > currentTick) {
                break;
            }
            dripstoneQueue.poll();
            processedTasks++;

            class_2680 state = level.method_8320(task.pos);
            // The block may have changed since it was scheduled, so it only falls if it is still
            // the same block type and its thickness property reads "tip" as text. Otherwise the
            // task is dropped without effect.
            if (state.method_27852(class_2246.field_28048) && state.method_28498(class_5689.field_28051)) {
                Object thicknessVal = state.method_11654(class_5689.field_28051);
                if (thicknessVal != null && "tip".equalsIgnoreCase(String.valueOf(thicknessVal))) {
                    class_1540.method_40005(level, task.pos, state);
                    // The falling copy is created from the current state before the position is
                    // overwritten with field_10124's default state.
                    level.method_8652(task.pos, class_2246.field_10124.method_9564(), 2);
                }
            }
        }
    }

    public static void handleDripstoneFall(class_3218 level, class_2338 center, int explosionPower, class_5819 random) {
        int radius = Config.COMMON.dripstoneFallingSearchRadius.get();
        List<class_2338> dripstones = BlockIndexManager.getNearby(level, center, radius, BlockIndexManager.BlockType.DRIPSTONE);
        if (dripstones.isEmpty()) {
            return;
        }

        // Check a few indexed positions to make sure dripstone is actually still there
        int sampleLimit = 8;
        boolean anyPresent = false;
        for (int i = 0; i < Math.min(sampleLimit, dripstones.size()); i++) {
            class_2338 p = dripstones.get(i);
            if (!level.method_8477(p)) continue;
            class_2680 s = level.method_8320(p);
            if (s.method_27852(class_2246.field_28048)) {
                anyPresent = true;
                break;
            }
        }
        if (!anyPresent) return;

        int percent = getFallPercent(explosionPower);
        // Integer division rounds the count down. For example, 150 positions at power 25 give 50%,
        // so 75 fall. Power below 10 gives 0, so nothing is queued.
        int toFall = (dripstones.size() * percent) / 100;
        final int maxFall = 200;

        // Shuffling with a seed taken from the world random gives a spread-out selection instead
        // of the first entries in index order.
        Collections.shuffle(dripstones, new Random(random.method_43055()));
        // The count is also capped at 200, so 1000 positions at power 70 (100%) still queue only
        // 200.
        List<class_2338> selected = dripstones.subList(0, Math.min(Math.min(toFall, dripstones.size()), maxFall));
        long currentTick = level.method_8503().method_3780();
        for (class_2338 pos : selected) {
            // The delay is 5 ticks plus a random value drawn with bound 16, which spaces the falls
            // across several ticks.
            int delayTicks = 5 + random.method_43048(16);
            dripstoneQueue.add(new DripstoneFallTask(level, pos, currentTick + delayTicks));
        }
    }

    // Power 10+ => 40%, 20+ => 50% etc.
    private static int getFallPercent(int power) {
        // Each band of 10 power raises the share by 10 points. For example, power 35 gives 60%,
        // and power 70 or more gives every found position.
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
     * Performs the same index lookup that handleDripstoneFall runs inline.
     */
    private static List<class_2338> findDripstones(class_3218 level, class_2338 center, int radius) {
        return BlockIndexManager.getNearby(level, center, radius, BlockIndexManager.BlockType.DRIPSTONE);
    }
}
