/*
 * Makes lit redstone lamps around a player flicker after an explosion and then restores them.
 * triggerLampFlicker asks BlockIndexManager for lamp positions within a configured radius,
 * rechecks which are loaded and lit, and flood-fills face-adjacent lit lamps into groups. It sorts
 * the groups nearest-first and queues one DelayedLampEffect per group under the player's UUID, up
 * to a per-player cap. onServerTick gives each player a fresh budget of block changes and ticks
 * that player's effects in order, dropping finished ones. Each effect runs a start delay, 2 to 5
 * off/on flickers, a long dark period, four on/off flickers, and then sets its lamps back to the
 * stored lit state.
 */
package com.eldedor.explosionoverhaul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RedstoneLampEffects {

    /**
     * Pending effects per player UUID. triggerLampFlicker appends and onServerTick ticks and
     * removes, each holding the player's list lock, so the two can overlap without corrupting a
     * list.
     */
    private static final Map<UUID, List<DelayedLampEffect>> perPlayerDelayedLampEffects = new ConcurrentHashMap<>();

    private static final int MIN_INITIAL_FLICKERS = 2;  // Minimum number of ON/OFF cycles before the long pause.
    private static final int MAX_INITIAL_FLICKERS = 5;  // Maximum number of ON/OFF cycles.
    private static final int MIN_FLICKER_PHASE_TICKS = 1; // Min duration of a single part of a flicker (e.g., on or off).
    private static final int MAX_FLICKER_PHASE_TICKS = 4; // Max duration. 20 ticks = 1 second.
    private static final int BASE_MIN_LONG_OFF_TICKS = 20;  // Minimum duration of the "dead" period.
    private static final int FINAL_FLICKER_COUNT = 4;       // Always 4 flickers.
    /**
     * Counts every position visited, including lamps already in the target state and blocks that
     * are no longer lamps, so a large group spreads one phase over several ticks.
     */
    private static final int LAMP_UPDATE_BATCH_SIZE_PER_EFFECT = 25; // How many lamps in a group can be updated in one go if budget allows

    /**
     * Shared by all of one player's effects within a single onServerTick pass; only real setBlock
     * changes use it up.
     */
    private static final int LAMP_UPDATE_BUDGET_PER_PLAYER_PER_TICK = 200; // Max state changes player can handle for lamps in a single server tick.
    /**
     * Once a player has this many pending effects, triggerLampFlicker queues no further groups for
     * them.
     */
    private static final int MAX_CONCURRENT_LAMP_GROUPS_PER_PLAYER = 250; // Max different lamp groups that can be "pending" for the same player.

    /**
     * Each visible phase has three stages: PREPARE sets the target state, resets the batch cursor
     * and may play a sound; UPDATING applies batched changes and repeats every tick until every
     * position is visited; WAITING holds for a delay. Only DelayedLampEffect.tick moves between
     * stages.
     */
    private enum LampEffectStage {
        AWAITING_INITIAL_DELAY,
        INITIAL_FLICKER_PREPARE_OFF, INITIAL_FLICKER_UPDATING_TO_OFF, INITIAL_FLICKER_WAITING_OFF,
        INITIAL_FLICKER_PREPARE_ON, INITIAL_FLICKER_UPDATING_TO_ON, INITIAL_FLICKER_WAITING_ON,
        LONG_OFF_PREPARE, LONG_OFF_UPDATING_TO_OFF, LONG_OFF_WAITING,
        FINAL_FLICKER_PREPARE_ON, FINAL_FLICKER_UPDATING_TO_ON, FINAL_FLICKER_WAITING_ON,
        FINAL_FLICKER_PREPARE_OFF, FINAL_FLICKER_UPDATING_TO_OFF, FINAL_FLICKER_WAITING_OFF,
        RESTORING_PREPARE, RESTORING_UPDATING_TO_ORIGINAL, FINISHED
    }

    /**
     * Effect for one lamp group. It keeps the current phase's target state and a batch cursor that
     * survive between ticks, and it is only touched under its player's list lock.
     */
    private static class DelayedLampEffect {
        public ServerLevel level; public BlockPos representativeLampPos; public List<BlockPos> groupLampPositions;
        public boolean originallyLit; private final RandomSource random;
        private LampEffectStage currentStage; private long ticksUntilNextStageAction;
        private int flickersRemainingInCycle; private long actualLongOffDuration;
        private int lampUpdateProgressIndex = 0; // For batching updates
        private boolean currentPhaseTargetLitState; // Desired state for lamps in the current phase

        public DelayedLampEffect(ServerLevel level, BlockPos representativeLampPos, List<BlockPos> allGroupPositions, long initialDelayTicks, boolean lit, long predeterminedLongOffDuration, RandomSource randomSource) {
            // The position list is copied into a new ArrayList, so the effect keeps its own list.
            // The countdown starts at the initial delay, so AWAITING_INITIAL_DELAY acts once that
            // many ticks have passed.
            this.level = level; this.representativeLampPos = representativeLampPos; this.groupLampPositions = new ArrayList<>(allGroupPositions); this.originallyLit = lit; this.actualLongOffDuration = predeterminedLongOffDuration; this.random = randomSource; this.currentStage = LampEffectStage.AWAITING_INITIAL_DELAY; this.ticksUntilNextStageAction = initialDelayTicks;
        }
        /**
         * Picks a random sound from the mod's list and plays it once at the group's representative
         * lamp with volume 0.5. The pitch is 1.0 plus (nextFloat - 0.5) * 0.3, which falls in
         * [0.85, 1.15). Nothing plays if the sound list or the group is empty.
         */
        private void playFlickerSound() { if (!ModSounds.LAMP_FLICKER_SOUNDS.isEmpty() && !groupLampPositions.isEmpty()) { SoundEvent flickerSound = ModSounds.LAMP_FLICKER_SOUNDS.get(random.nextInt(ModSounds.LAMP_FLICKER_SOUNDS.size())).get(); level.playSound(null, representativeLampPos, flickerSound, SoundSource.BLOCKS, 0.5f, 1.0f + (random.nextFloat() - 0.5f) * 0.3f); } }
        /**
         * The range is inclusive: min 1 and max 4 give nextInt(4) + 1, which is 1 to 4. If min is
         * not below max, min is returned.
         */
        private int getRandomPhaseDuration(int minTicks, int maxTicks) { if (minTicks >= maxTicks) return minTicks; return random.nextInt(maxTicks - minTicks + 1) + minTicks; }

        /**
         * Resumes at lampUpdateProgressIndex and visits up to 25 positions while budget remains.
         * It sets LIT to the target only on blocks that are still redstone lamps and differ from
         * it. Returns true and resets the cursor once every position is visited; false means the
         * caller must call again. Example: 60 lamps with enough budget take visits of 25, 25 and
         * 10, and only the third call returns true.
         */
        private boolean processLampUpdateBatch(int[] budget) { // budget is passed by ref via array
            if (groupLampPositions.isEmpty()) { lampUpdateProgressIndex = 0; return true; } // Nothing to update, phase complete
            int processedInThisEffectCall = 0;
            // Stops as soon as the shared budget reaches 0, even partway through a batch; the
            // cursor keeps the place for the next tick.
            while (lampUpdateProgressIndex < groupLampPositions.size() && processedInThisEffectCall < LAMP_UPDATE_BATCH_SIZE_PER_EFFECT && budget[0] > 0) {
                BlockPos posInGroup = groupLampPositions.get(lampUpdateProgressIndex);
                BlockState currentBlockState = level.getBlockState(posInGroup);
                if (currentBlockState.is(Blocks.REDSTONE_LAMP)) {
                    boolean currentlyLit = currentBlockState.getValue(BlockStateProperties.LIT);
                    if (currentlyLit != currentPhaseTargetLitState) {
                        level.setBlock(posInGroup, currentBlockState.setValue(BlockStateProperties.LIT, currentPhaseTargetLitState), Block.UPDATE_CLIENTS);
                        // The single-element array lets this decrement reach the caller and the
                        // effects ticked after this one.
                        budget[0]--;
                    }
                }
                lampUpdateProgressIndex++;
                processedInThisEffectCall++;
            }
            if (lampUpdateProgressIndex >= groupLampPositions.size()) { lampUpdateProgressIndex = 0; return true; } // Phase complete
            return false; // Phase not yet complete
        }

        /**
         * Counts down first and acts only when the count reaches 0, so a delay of 1 acts on the
         * very next call. Each case sets the next stage and its delay. UPDATING stages re-arm to 1
         * until their batch completes, so they repeat every tick. Returns true once FINISHED so
         * the caller can remove the effect.
         */
        public boolean tick(int[] budget) {
            if (currentStage == LampEffectStage.FINISHED) return true;
            ticksUntilNextStageAction--;
            if (ticksUntilNextStageAction > 0) return false;

            LampEffectStage nextStageDecision = this.currentStage;
            boolean phaseUpdateCompleted = false;

            switch (currentStage) {
                // nextInt(4) gives 0 to 3, plus 2, so 2 to 5 off/on flickers.
                case AWAITING_INITIAL_DELAY: flickersRemainingInCycle = MIN_INITIAL_FLICKERS + random.nextInt(MAX_INITIAL_FLICKERS - MIN_INITIAL_FLICKERS + 1); nextStageDecision = LampEffectStage.INITIAL_FLICKER_PREPARE_OFF; ticksUntilNextStageAction = 1; break;
                case INITIAL_FLICKER_PREPARE_OFF: currentPhaseTargetLitState = false; lampUpdateProgressIndex = 0; playFlickerSound(); nextStageDecision = LampEffectStage.INITIAL_FLICKER_UPDATING_TO_OFF; ticksUntilNextStageAction = 1; break;
                case INITIAL_FLICKER_UPDATING_TO_OFF: phaseUpdateCompleted = processLampUpdateBatch(budget); if (phaseUpdateCompleted) { nextStageDecision = LampEffectStage.INITIAL_FLICKER_WAITING_OFF; ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS); } else { ticksUntilNextStageAction = 1; } break;
                case INITIAL_FLICKER_WAITING_OFF: nextStageDecision = LampEffectStage.INITIAL_FLICKER_PREPARE_ON; ticksUntilNextStageAction = 1; break;
                case INITIAL_FLICKER_PREPARE_ON: currentPhaseTargetLitState = true; lampUpdateProgressIndex = 0; playFlickerSound(); nextStageDecision = LampEffectStage.INITIAL_FLICKER_UPDATING_TO_ON; ticksUntilNextStageAction = 1; break;
                // A flicker counts as done when its on-phase completes. With 3 flickers, off/on
                // runs three times and then moves to the long off with the lamps lit.
                case INITIAL_FLICKER_UPDATING_TO_ON: phaseUpdateCompleted = processLampUpdateBatch(budget); if (phaseUpdateCompleted) { flickersRemainingInCycle--; if (flickersRemainingInCycle > 0) { nextStageDecision = LampEffectStage.INITIAL_FLICKER_WAITING_ON; ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS); } else { nextStageDecision = LampEffectStage.LONG_OFF_PREPARE; ticksUntilNextStageAction = 1; } } else { ticksUntilNextStageAction = 1; } break;
                case INITIAL_FLICKER_WAITING_ON: nextStageDecision = LampEffectStage.INITIAL_FLICKER_PREPARE_OFF; ticksUntilNextStageAction = 1; break;

                case LONG_OFF_PREPARE: currentPhaseTargetLitState = false; lampUpdateProgressIndex = 0; nextStageDecision = LampEffectStage.LONG_OFF_UPDATING_TO_OFF; ticksUntilNextStageAction = 1; break;
                // The hold time is the explosion-wide duration chosen in triggerLampFlicker, so
                // every group from one blast stays dark equally long.
                case LONG_OFF_UPDATING_TO_OFF: phaseUpdateCompleted = processLampUpdateBatch(budget); if (phaseUpdateCompleted) { nextStageDecision = LampEffectStage.LONG_OFF_WAITING; ticksUntilNextStageAction = actualLongOffDuration; } else { ticksUntilNextStageAction = 1; } break;
                // Arms the final cycle with exactly 4 flickers before the first on-phase.
                case LONG_OFF_WAITING: flickersRemainingInCycle = FINAL_FLICKER_COUNT; nextStageDecision = LampEffectStage.FINAL_FLICKER_PREPARE_ON; ticksUntilNextStageAction = 1; break;

                case FINAL_FLICKER_PREPARE_ON: currentPhaseTargetLitState = true; lampUpdateProgressIndex = 0; playFlickerSound(); nextStageDecision = LampEffectStage.FINAL_FLICKER_UPDATING_TO_ON; ticksUntilNextStageAction = 1; break;
                case FINAL_FLICKER_UPDATING_TO_ON: phaseUpdateCompleted = processLampUpdateBatch(budget); if (phaseUpdateCompleted) { nextStageDecision = LampEffectStage.FINAL_FLICKER_WAITING_ON; ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS); } else { ticksUntilNextStageAction = 1; } break;
                case FINAL_FLICKER_WAITING_ON: nextStageDecision = LampEffectStage.FINAL_FLICKER_PREPARE_OFF; ticksUntilNextStageAction = 1; break;
                case FINAL_FLICKER_PREPARE_OFF: currentPhaseTargetLitState = false; lampUpdateProgressIndex = 0; playFlickerSound(); nextStageDecision = LampEffectStage.FINAL_FLICKER_UPDATING_TO_OFF; ticksUntilNextStageAction = 1; break;
                // Each completed off-phase uses one of the 4 final flickers; after the fourth the
                // lamps are dark and restoring begins.
                case FINAL_FLICKER_UPDATING_TO_OFF: phaseUpdateCompleted = processLampUpdateBatch(budget); if (phaseUpdateCompleted) { flickersRemainingInCycle--; if (flickersRemainingInCycle > 0) { nextStageDecision = LampEffectStage.FINAL_FLICKER_WAITING_OFF; ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS); } else { nextStageDecision = LampEffectStage.RESTORING_PREPARE; ticksUntilNextStageAction = 1; } } else { ticksUntilNextStageAction = 1; } break;
                case FINAL_FLICKER_WAITING_OFF: nextStageDecision = LampEffectStage.FINAL_FLICKER_PREPARE_ON; ticksUntilNextStageAction = 1; break;

                // Groups are built only from lit lamps, so originallyLit is true and this phase
                // relights the group.
                case RESTORING_PREPARE: currentPhaseTargetLitState = originallyLit; lampUpdateProgressIndex = 0; nextStageDecision = LampEffectStage.RESTORING_UPDATING_TO_ORIGINAL; ticksUntilNextStageAction = 1; break;
                // No new delay is set on completion; once FINISHED, tick returns true right away.
                case RESTORING_UPDATING_TO_ORIGINAL: phaseUpdateCompleted = processLampUpdateBatch(budget); if (phaseUpdateCompleted) { nextStageDecision = LampEffectStage.FINISHED; } else { ticksUntilNextStageAction = 1; } break;
                case FINISHED: break;
            }
            currentStage = nextStageDecision;
            return currentStage == LampEffectStage.FINISHED;
        }
    }

    /**
     * A found group before it is queued; distanceSqToPlayer orders the groups so the cap keeps the
     * nearest.
     */
    private record PotentialLampGroup(BlockPos representativePos, List<BlockPos> groupPositions, boolean originallyLit, long predeterminedLongOffDuration, double distanceSqToPlayer, long initialDelay) {}

    /**
     * Returns at once when the config disables flickering, when the index has no lamps nearby, or
     * when none of them are loaded and lit.
     */
    public static void triggerLampFlicker(ServerLevel level, ServerPlayer player, float explosionPower, long initialDelayTicks, double distanceToExplosionOrigin) {
        if (!Config.COMMON.enableLampFlicker.get()) return;

        RandomSource random = level.getRandom();
        BlockPos playerPos = player.blockPosition();
        UUID playerId = player.getUUID();

        int lampEffectRadius = Config.COMMON.lampFlickerSearchRadius.get();
        long currentMinLongOffTicks;
        long currentMaxLongOffTicks;
        // Farther blasts get a shorter maximum dark period: under 500 blocks up to 200 ticks,
        // under 1000 up to 100, otherwise up to 60.
        if (distanceToExplosionOrigin < 500.0) { currentMaxLongOffTicks = 200L; }
        else if (distanceToExplosionOrigin < 1000.0) { currentMaxLongOffTicks = 100L; }
        else { currentMaxLongOffTicks = 60L; }
        currentMinLongOffTicks = BASE_MIN_LONG_OFF_TICKS;
        // Keeps the minimum no larger than the maximum by cutting it to half the maximum, at least
        // 1.
        if (currentMinLongOffTicks > currentMaxLongOffTicks) {
            currentMinLongOffTicks = Math.max(1, currentMaxLongOffTicks / 2);
        }
        if (currentMaxLongOffTicks <= 0) currentMaxLongOffTicks = 1;

        long sharedLongOffDuration;
        if (currentMaxLongOffTicks <= currentMinLongOffTicks) {
            sharedLongOffDuration = currentMinLongOffTicks;
        } else {
            // Example: distance 700 gives max 100 and min 20, so 20 + nextInt(81) yields 20 to 100
            // ticks.
            sharedLongOffDuration = currentMinLongOffTicks + random.nextInt((int)(currentMaxLongOffTicks - currentMinLongOffTicks + 1));
        }

        List<PotentialLampGroup> potentialLampGroupsFoundThisExplosion = new ArrayList<>();

        // Index entries can be stale, so each position is checked again for being loaded and a lit
        // lamp.
        List<BlockPos> allCandidates = BlockIndexManager.getNearby(level, playerPos, lampEffectRadius, BlockIndexManager.BlockType.LAMP);
        if (allCandidates.isEmpty()) return;

        List<BlockPos> litLampCandidates = new ArrayList<>();
        for (BlockPos pos : allCandidates) {
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.REDSTONE_LAMP) && state.getValue(BlockStateProperties.LIT)) {
                litLampCandidates.add(pos);
            }
        }
        if (litLampCandidates.isEmpty()) return;

        Set<BlockPos> lampsAlreadyInAGroup = new HashSet<>();
        // Set form gives fast membership checks for neighbours during the flood fill.
        Set<BlockPos> candidateSet = new HashSet<>(litLampCandidates);

        // Breadth-first flood fill over the six face neighbours, limited to lit lamp candidates. A
        // lamp is marked when it is queued, so it joins exactly one group.
        for (BlockPos startPos : litLampCandidates) {
            if (lampsAlreadyInAGroup.contains(startPos) || !level.isLoaded(startPos)) continue;
            BlockState startState = level.getBlockState(startPos);
            if (!startState.is(Blocks.REDSTONE_LAMP)) continue;

            List<BlockPos> currentLampGroupPositions = new ArrayList<>();
            Queue<BlockPos> toProcess = new LinkedList<>();
            toProcess.add(startPos);
            lampsAlreadyInAGroup.add(startPos);

            while (!toProcess.isEmpty()) {
                BlockPos lampInQueue = toProcess.poll();
                currentLampGroupPositions.add(lampInQueue);
                for (Direction direction : Direction.values()) {
                    BlockPos neighborPos = lampInQueue.relative(direction, 1);
                    if (candidateSet.contains(neighborPos) && !lampsAlreadyInAGroup.contains(neighborPos) && level.isLoaded(neighborPos)) {
                        BlockState neighborState = level.getBlockState(neighborPos);
                        if (neighborState.is(Blocks.REDSTONE_LAMP) && neighborState.getValue(BlockStateProperties.LIT)) {
                            lampsAlreadyInAGroup.add(neighborPos);
                            toProcess.add(neighborPos);
                        }
                    }
                }
            }
            if (!currentLampGroupPositions.isEmpty()) {
                // Distance is taken from the group's starting lamp, not from its nearest lamp.
                double distanceSq = startPos.distSqr(playerPos);
                // Adds 0 to 9 ticks per group so groups from one blast do not all start on the
                // same tick.
                long lampSpecificInitialDelay = initialDelayTicks + random.nextInt(10);
                potentialLampGroupsFoundThisExplosion.add(new PotentialLampGroup(startPos, currentLampGroupPositions, true,
                        sharedLongOffDuration, distanceSq, lampSpecificInitialDelay));
            }
        }

        if (potentialLampGroupsFoundThisExplosion.isEmpty()) return;
        // Nearest first, so when slots run short the closest groups are the ones queued.
        potentialLampGroupsFoundThisExplosion.sort(Comparator.comparingDouble(PotentialLampGroup::distanceSqToPlayer));

        List<DelayedLampEffect> playerSpecificEffects = perPlayerDelayedLampEffects.computeIfAbsent(playerId, k -> Collections.synchronizedList(new ArrayList<>()));
        // The lock covers both the size check and the adds, so a concurrent tick cannot change the
        // count in between.
        synchronized (playerSpecificEffects) {
            int currentEffectCountForPlayer = playerSpecificEffects.size();
            int availableSlotsForThisPlayer = MAX_CONCURRENT_LAMP_GROUPS_PER_PLAYER - currentEffectCountForPlayer;
            if (availableSlotsForThisPlayer <= 0) return;
            // Example: 240 pending and 30 found leaves 10 slots, so the 10 nearest groups are
            // added.
            int numToAdd = Math.min(potentialLampGroupsFoundThisExplosion.size(), availableSlotsForThisPlayer);
            for (int i = 0; i < numToAdd; i++) {
                PotentialLampGroup chosenGroup = potentialLampGroupsFoundThisExplosion.get(i);
                playerSpecificEffects.add(new DelayedLampEffect(level, chosenGroup.representativePos(), chosenGroup.groupPositions(), chosenGroup.initialDelay(), chosenGroup.originallyLit(), chosenGroup.predeterminedLongOffDuration(), random));
            }
        }
    }

    /**
     * Each player's list is processed under its own lock with a fresh budget of 200 block changes.
     */
    public static void onServerTick() {
        for (Map.Entry<UUID, List<DelayedLampEffect>> entry : perPlayerDelayedLampEffects.entrySet()) {
            List<DelayedLampEffect> playerEffects = entry.getValue();
            int[] playerBudget = {LAMP_UPDATE_BUDGET_PER_PLAYER_PER_TICK};

            synchronized (playerEffects) {
                Iterator<DelayedLampEffect> effectIterator = playerEffects.iterator();
                // Once the budget is spent, the remaining effects are not ticked in this pass, so
                // their countdowns also pause for that tick.
                while (effectIterator.hasNext() && playerBudget[0] > 0) {
                    DelayedLampEffect effect = effectIterator.next();
                    if (effect.tick(playerBudget)) {
                        effectIterator.remove();
                    }
                }
            }
            if (playerEffects.isEmpty()) {
                // The two-argument remove drops the entry only if it still maps to this same list.
                perPlayerDelayedLampEffects.remove(entry.getKey(), playerEffects); // Basic cleanup
            }
        }
    }
}
