/*
 * Drives a staged flicker of lit lamp-type blocks near a player after an explosion, spread over
 * server ticks. triggerLampFlicker gets candidate positions around the player from
 * BlockIndexManager and flood-fills them into connected groups. It then queues one
 * DelayedLampEffect per group in a per-player list, nearest groups first and capped per player.
 * Each onServerTick call advances the queued effects through LampEffectStage: random opening
 * flickers, one long dark spell, fixed closing flickers, then restoring the original state. Block
 * writes are rationed per effect and per player on each call, so a large group changes across
 * several ticks.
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

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

public class RedstoneLampEffects {
    /**
     * Keyed by player UUID. Each value is a synchronized list that triggerLampFlicker and
     * onServerTick also lock explicitly, because iterating such a list is not guarded by its own
     * methods. onServerTick removes an entry once its list is empty.
     */
    private static final Map<UUID, List<DelayedLampEffect>> perPlayerDelayedLampEffects =
            new ConcurrentHashMap<>();

    /**
     * Bounds for the number of off-on cycles in the opening flicker: the count is 2 plus
     * method_43048(4), where the argument is MAX - MIN + 1.
     */
    private static final int MIN_INITIAL_FLICKERS = 2;
    private static final int MAX_INITIAL_FLICKERS = 5;

    /**
     * Bounds passed to getRandomPhaseDuration for how many ticks a group holds each flicker state
     * before the next toggle.
     */
    private static final int MIN_FLICKER_PHASE_TICKS = 1;
    private static final int MAX_FLICKER_PHASE_TICKS = 4;

    /**
     * Lower bound of the long dark spell; triggerLampFlicker draws the shared duration between
     * this and a distance-dependent ceiling.
     */
    private static final int BASE_MIN_LONG_OFF_TICKS = 20; // 1 second

    /**
     * Number of on-off cycles in the closing flicker; unlike the opening count, it is fixed.
     */
    private static final int FINAL_FLICKER_COUNT = 4;

    /**
     * At most 25 positions are examined per effect per call, while 200 actual block changes are
     * allowed across all of one player's effects per call. Positions that need no change use up
     * batch slots but no budget.
     */
    private static final int LAMP_UPDATE_BATCH_SIZE_PER_EFFECT = 25;
    private static final int LAMP_UPDATE_BUDGET_PER_PLAYER_PER_TICK = 200;

    /**
     * Cap on queued effects per player; once it is reached, new explosions queue no more groups
     * for that player.
     */
    private static final int MAX_CONCURRENT_LAMP_GROUPS_PER_PLAYER = 250;

    /**
     * Intermediate result of the flood fill, kept so that groups can be sorted by distance before
     * any of them is queued.
     */
    private record PotentialLampGroup(
            class_2338 representativePos,
            List<class_2338> groupPositions,
            boolean originallyLit,
            long predeterminedLongOffDuration,
            double distanceSqToPlayer,
            long initialDelay
    ) {}

    /**
     * State machine for one connected lamp group; tick advances it and reports when it reaches
     * FINISHED.
     */
    private static class DelayedLampEffect {
        public class_3218 level;
        public class_2338 representativeLampPos;
        public List<class_2338> groupLampPositions;
        public boolean originallyLit;
        /**
         * The same instance, taken from the level, is passed to every effect created by one
         * triggerLampFlicker call.
         */
        private final class_5819 random;
        private LampEffectStage currentStage;
        /**
         * Countdown that tick decrements first; the current stage's action runs once it reaches
         * zero or below.
         */
        private long ticksUntilNextStageAction;
        /**
         * Shared by both flicker phases: it counts off-on cycles at the start and on-off cycles at
         * the end.
         */
        private int flickersRemainingInCycle;
        private long actualLongOffDuration;

        /**
         * Index in groupLampPositions where the next batch resumes. Each PREPARE stage and each
         * finished batch resets it to 0.
         */
        private int lampUpdateProgressIndex = 0;
        /**
         * The lit state that the current UPDATING stage writes to the lamps in the group.
         */
        private boolean currentPhaseTargetLitState;

        public DelayedLampEffect(class_3218 level, class_2338 representativeLampPos, List<class_2338> allGroupPositions, long initialDelayTicks, boolean lit, long predeterminedLongOffDuration, class_5819 randomSource) {
            this.level = level;
            this.representativeLampPos = representativeLampPos;
            // Copied, so later changes to the caller's list do not alter this group.
            this.groupLampPositions = new ArrayList<>(allGroupPositions);
            this.originallyLit = lit;
            this.actualLongOffDuration = predeterminedLongOffDuration;
            this.random = randomSource;
            this.currentStage = LampEffectStage.AWAITING_INITIAL_DELAY;
            // Every effect begins by waiting out its initial delay. With a delay of 0 or 1, the
            // first tick already fires the first action, because tick decrements before it checks.
            this.ticksUntilNextStageAction = initialDelayTicks;
        }

        private void playFlickerSound() {
            // Returns without a sound when no flicker sounds are registered or the group is empty.
            if (ModSounds.LAMP_FLICKER_SOUNDS.isEmpty() || this.groupLampPositions.isEmpty()) return;
            class_3414 flickerSound = ModSounds.LAMP_FLICKER_SOUNDS.get(this.random.method_43048(ModSounds.LAMP_FLICKER_SOUNDS.size())).get();
            // One sound plays at the representative lamp, not one per lamp. Pitch varies around
            // 1.0 by 0.3 times the offset of method_43057 from 0.5; a draw of 0.9 gives 1.0 + 0.4
            // * 0.3 = 1.12.
            level.method_8396(null, this.representativeLampPos, flickerSound, class_3419.field_15245, 0.5F, 1.0F + (this.random.method_43057() - 0.5F) * 0.3F);
        }

        private int getRandomPhaseDuration(int minTicks, int maxTicks) {
            // A degenerate or inverted range returns min directly instead of passing a bound of
            // zero or less to method_43048.
            if (minTicks >= maxTicks) return minTicks;
            // With the flicker bounds 1 and 4, this is 1 plus method_43048(4).
            return random.method_43048(maxTicks - minTicks + 1) + minTicks;
        }

        /**
         * Writes currentPhaseTargetLitState to the next slice of the group and returns true once
         * the whole list has been walked. budget is a one-element array, so its decrements are
         * seen by the caller and by every later effect of the same player in this call.
         */
        private boolean processLampUpdateBatch(int[] budget) {
            if (this.groupLampPositions.isEmpty()) {
                this.lampUpdateProgressIndex = 0;
                return true;
            }

            int processedInThisEffectCall = 0;
            while (lampUpdateProgressIndex < groupLampPositions.size() &&
                    processedInThisEffectCall < LAMP_UPDATE_BATCH_SIZE_PER_EFFECT &&
                    budget[0] > 0) {

                class_2338 posInGroup = groupLampPositions.get(lampUpdateProgressIndex);
                class_2680 currentBlockState = level.method_8320(posInGroup);
                // Positions that no longer hold the class_2246.field_10524 block, such as a lamp
                // broken after grouping, are stepped over without a write.
                if (currentBlockState.method_27852(class_2246.field_10524)) {
                    boolean currentlyLit = currentBlockState.method_11654(class_2741.field_12548);
                    // Only a differing state is written and charged to budget, so a lamp already
                    // in the target state costs only a batch slot.
                    if (currentlyLit != currentPhaseTargetLitState) {
                        level.method_8652(posInGroup,
                                currentBlockState.method_11657(class_2741.field_12548, currentPhaseTargetLitState), 2);
                        budget[0]--;
                    }
                }
                lampUpdateProgressIndex++;
                processedInThisEffectCall++;
            }

            // When the loop stopped on batch size or budget, returning false makes the stage retry
            // from lampUpdateProgressIndex on the next tick.
            if (lampUpdateProgressIndex >= groupLampPositions.size()) {
                lampUpdateProgressIndex = 0;
                return true;
            }
            return false;
        }

        /**
         * Runs one step of the stage machine and returns true at FINISHED. Stages come in groups
         * of three. PREPARE sets the target and resets the index. UPDATING repeats one tick at a
         * time until processLampUpdateBatch covers the whole group. WAITING holds for a drawn
         * duration before the next PREPARE. An effect that onServerTick skips because the budget
         * ran out is not ticked, so its countdown pauses.
         */
        public boolean tick(int[] budget) {
            if (this.currentStage == LampEffectStage.FINISHED) return true;
            this.ticksUntilNextStageAction--;

            if (this.ticksUntilNextStageAction <= 0) {
                // Defaults to the current stage, so an UPDATING stage that has not finished stays
                // where it is.
                LampEffectStage nextStageDecision = this.currentStage;
                boolean phaseUpdateCompleted = false;

                switch (this.currentStage) {
                    case AWAITING_INITIAL_DELAY:
                        // Draws 2 plus method_43048(4) off-on cycles for the opening flicker.
                        this.flickersRemainingInCycle = MIN_INITIAL_FLICKERS + random.method_43048(MAX_INITIAL_FLICKERS - MIN_INITIAL_FLICKERS + 1);
                        nextStageDecision = LampEffectStage.INITIAL_FLICKER_PREPARE_OFF;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case INITIAL_FLICKER_PREPARE_OFF:
                        this.currentPhaseTargetLitState = false;
                        this.lampUpdateProgressIndex = 0;
                        playFlickerSound();
                        nextStageDecision = LampEffectStage.INITIAL_FLICKER_UPDATING_TO_OFF;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case INITIAL_FLICKER_UPDATING_TO_OFF:
                        phaseUpdateCompleted = processLampUpdateBatch(budget);
                        if (phaseUpdateCompleted) {
                            nextStageDecision = LampEffectStage.INITIAL_FLICKER_WAITING_OFF;
                            this.ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS);
                        } else {
                            this.ticksUntilNextStageAction = 1;
                        }
                        break;

                    case INITIAL_FLICKER_WAITING_OFF:
                        nextStageDecision = LampEffectStage.INITIAL_FLICKER_PREPARE_ON;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case INITIAL_FLICKER_PREPARE_ON:
                        this.currentPhaseTargetLitState = true;
                        this.lampUpdateProgressIndex = 0;
                        playFlickerSound();
                        nextStageDecision = LampEffectStage.INITIAL_FLICKER_UPDATING_TO_ON;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case INITIAL_FLICKER_UPDATING_TO_ON:
                        phaseUpdateCompleted = processLampUpdateBatch(budget);
                        if (phaseUpdateCompleted) {
                            // A cycle counts only once the on write completes. With 3 drawn, the
                            // group goes off and on three times, and LONG_OFF_PREPARE follows
                            // without another wait.
                            this.flickersRemainingInCycle--;
                            if (this.flickersRemainingInCycle > 0) {
                                nextStageDecision = LampEffectStage.INITIAL_FLICKER_WAITING_ON;
                                this.ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS);
                            } else {
                                nextStageDecision = LampEffectStage.LONG_OFF_PREPARE;
                                this.ticksUntilNextStageAction = 1;
                            }
                        } else {
                            this.ticksUntilNextStageAction = 1;
                        }
                        break;

                    case INITIAL_FLICKER_WAITING_ON:
                        nextStageDecision = LampEffectStage.INITIAL_FLICKER_PREPARE_OFF;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    // Unlike the flicker PREPARE stages, this stage plays no sound.
                    case LONG_OFF_PREPARE:
                        this.currentPhaseTargetLitState = false;
                        this.lampUpdateProgressIndex = 0;
                        nextStageDecision = LampEffectStage.LONG_OFF_UPDATING_TO_OFF;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case LONG_OFF_UPDATING_TO_OFF:
                        phaseUpdateCompleted = processLampUpdateBatch(budget);
                        if (phaseUpdateCompleted) {
                            nextStageDecision = LampEffectStage.LONG_OFF_WAITING;
                            // The dark spell lasts the duration shared by every group from the
                            // same trigger; with 85 it stays off for 85 ticks before
                            // LONG_OFF_WAITING fires.
                            this.ticksUntilNextStageAction = this.actualLongOffDuration;
                        } else {
                            this.ticksUntilNextStageAction = 1;
                        }
                        break;

                    case LONG_OFF_WAITING:
                        // The closing flicker starts from off, so it turns the group on first and
                        // counts each completed on-off cycle. All 4 cycles end in the off state,
                        // just before restoring.
                        this.flickersRemainingInCycle = FINAL_FLICKER_COUNT;
                        nextStageDecision = LampEffectStage.FINAL_FLICKER_PREPARE_ON;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case FINAL_FLICKER_PREPARE_ON:
                        this.currentPhaseTargetLitState = true;
                        this.lampUpdateProgressIndex = 0;
                        playFlickerSound();
                        nextStageDecision = LampEffectStage.FINAL_FLICKER_UPDATING_TO_ON;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case FINAL_FLICKER_UPDATING_TO_ON:
                        phaseUpdateCompleted = processLampUpdateBatch(budget);
                        if (phaseUpdateCompleted) {
                            nextStageDecision = LampEffectStage.FINAL_FLICKER_WAITING_ON;
                            this.ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS);
                        } else {
                            this.ticksUntilNextStageAction = 1;
                        }
                        break;

                    case FINAL_FLICKER_WAITING_ON:
                        nextStageDecision = LampEffectStage.FINAL_FLICKER_PREPARE_OFF;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case FINAL_FLICKER_PREPARE_OFF:
                        this.currentPhaseTargetLitState = false;
                        this.lampUpdateProgressIndex = 0;
                        playFlickerSound();
                        nextStageDecision = LampEffectStage.FINAL_FLICKER_UPDATING_TO_OFF;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case FINAL_FLICKER_UPDATING_TO_OFF:
                        phaseUpdateCompleted = processLampUpdateBatch(budget);
                        if (phaseUpdateCompleted) {
                            this.flickersRemainingInCycle--;
                            if (this.flickersRemainingInCycle > 0) {
                                nextStageDecision = LampEffectStage.FINAL_FLICKER_WAITING_OFF;
                                this.ticksUntilNextStageAction = getRandomPhaseDuration(MIN_FLICKER_PHASE_TICKS, MAX_FLICKER_PHASE_TICKS);
                            } else {
                                nextStageDecision = LampEffectStage.RESTORING_PREPARE;
                                this.ticksUntilNextStageAction = 1;
                            }
                        } else {
                            this.ticksUntilNextStageAction = 1;
                        }
                        break;

                    case FINAL_FLICKER_WAITING_OFF:
                        nextStageDecision = LampEffectStage.FINAL_FLICKER_PREPARE_ON;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case RESTORING_PREPARE:
                        // Restores the state captured at trigger time. triggerLampFlicker passes
                        // true here, so this turns the group back on.
                        this.currentPhaseTargetLitState = originallyLit;
                        this.lampUpdateProgressIndex = 0;
                        nextStageDecision = LampEffectStage.RESTORING_UPDATING_TO_ORIGINAL;
                        this.ticksUntilNextStageAction = 1;
                        break;

                    case RESTORING_UPDATING_TO_ORIGINAL:
                        phaseUpdateCompleted = processLampUpdateBatch(budget);
                        if (phaseUpdateCompleted) {
                            // No countdown is set, because FINISHED stops all further stage
                            // actions; the return below tells onServerTick to drop this effect.
                            nextStageDecision = LampEffectStage.FINISHED;
                        } else {
                            this.ticksUntilNextStageAction = 1;
                        }
                        break;
                    default:
                        break;
                }
                this.currentStage = nextStageDecision;
            }
            return this.currentStage == LampEffectStage.FINISHED;
        }
    }

    /**
     * Builds and queues lamp effects around one player after an explosion. It returns early if the
     * config disables the feature or no lit lamps are found. initialDelayTicks is the base delay
     * before each group starts, and distanceToExplosionOrigin only chooses the ceiling of the dark
     * spell.
     */
    public static void triggerLampFlicker(class_3218 level, class_3222 player, float explosionPower, long initialDelayTicks, double distanceToExplosionOrigin) {
        if (!Config.COMMON.enableLampFlicker.get()) return;

        class_5819 random = level.method_8409();
        class_2338 playerPos = player.method_24515();
        UUID playerId = player.method_5667();
        int lampEffectRadius = Config.COMMON.lampFlickerSearchRadius.get();
        long currentMinLongOffTicks = BASE_MIN_LONG_OFF_TICKS;
        long currentMaxLongOffTicks;

        // Calculate max off time based on distance allowing long off time of up to 10 seconds
        if (distanceToExplosionOrigin < 500.0) {
            currentMaxLongOffTicks = 200L;  // 10s max.
        } else if (distanceToExplosionOrigin < 1000.0) {
            currentMaxLongOffTicks = 100L;  // 5s max.
        } else {
            currentMaxLongOffTicks = 60L;   // 3s max.
        }

        // Keeps the minimum no larger than the ceiling by taking half the ceiling, but never less
        // than 1.
        if (currentMinLongOffTicks > currentMaxLongOffTicks) {
            currentMinLongOffTicks = Math.max(1, currentMaxLongOffTicks / 2);
        }
        if (currentMaxLongOffTicks <= 0) currentMaxLongOffTicks = 1;

        // One duration is drawn per call, so every group from this explosion stays dark equally
        // long. At distance 700 the ceiling is 100, so the duration is 20 plus method_43048(81).
        long sharedLongOffDuration;
        if (currentMaxLongOffTicks <= currentMinLongOffTicks) {
            sharedLongOffDuration = currentMinLongOffTicks;
        } else {
            sharedLongOffDuration = currentMinLongOffTicks +
                    random.method_43048((int) (currentMaxLongOffTicks - currentMinLongOffTicks + 1));
        }

        List<PotentialLampGroup> potentialLampGroupsFoundThisExplosion = new ArrayList<>();

        // The search radius comes from config. BlockIndexManager supplies the candidate positions,
        // and the loop below re-checks each one against its current block state.
        List<class_2338> allCandidates = BlockIndexManager.getNearby(level, playerPos, lampEffectRadius, BlockIndexManager.BlockType.LAMP);
        if (allCandidates.isEmpty()) return;

        List<class_2338> litLampCandidates = new ArrayList<>();
        for (class_2338 pos : allCandidates) {
            if (!level.method_8477(pos)) continue;
            class_2680 state = level.method_8320(pos);
            // Keeps a position only if it holds class_2246.field_10524 with class_2741.field_12548
            // true.
            if (state.method_27852(class_2246.field_10524) && state.method_11654(class_2741.field_12548)) {
                litLampCandidates.add(pos);
            }
        }

        if (litLampCandidates.isEmpty()) return;

        Set<class_2338> lampsAlreadyInAGroup = new HashSet<>();
        // The set copy gives quick membership tests during the flood fill. lampsAlreadyInAGroup
        // makes each lamp join only one group, even though every lit lamp is tried as a start.
        Set<class_2338> candidateSet = new HashSet<>(litLampCandidates);

        // Breadth-first flood fill. Each unclaimed lamp starts a group, and a neighbour one step
        // away in any class_2350 direction joins if it is a candidate, unclaimed, passes
        // method_8477 and is still lit. A 3x3 panel becomes one group of 9, represented by its
        // first lamp found.
        for (class_2338 startPos : litLampCandidates) {
            if (lampsAlreadyInAGroup.contains(startPos) || !level.method_8477(startPos)) continue;

            class_2680 startState = level.method_8320(startPos);
            if (!startState.method_27852(class_2246.field_10524)) continue;

            List<class_2338> currentLampGroupPositions = new ArrayList<>();
            Queue<class_2338> toProcess = new LinkedList<>();

            toProcess.add(startPos);
            // A lamp is marked when it is enqueued, not when it is polled, so a lamp next to two
            // queued lamps is added only once.
            lampsAlreadyInAGroup.add(startPos);

            while (!toProcess.isEmpty()) {
                class_2338 lampInQueue = toProcess.poll();
                currentLampGroupPositions.add(lampInQueue);

                for (class_2350 direction : class_2350.values()) {
                    class_2338 neighborPos = lampInQueue.method_10079(direction, 1);
                    if (candidateSet.contains(neighborPos) && !lampsAlreadyInAGroup.contains(neighborPos) && level.method_8477(neighborPos)) {
                        class_2680 neighborState = level.method_8320(neighborPos);
                        if (neighborState.method_27852(class_2246.field_10524) && neighborState.method_11654(class_2741.field_12548)) {
                            lampsAlreadyInAGroup.add(neighborPos);
                            toProcess.add(neighborPos);
                        }
                    }
                }
            }

            if (!currentLampGroupPositions.isEmpty()) {
                // Distance is measured from the representative lamp only, so a long group is
                // ranked by where its fill began.
                double distanceSq = startPos.method_10262(playerPos);
                // Groups start at staggered times, the base delay plus method_43048(10), so they
                // do not all begin on the same tick.
                long lampSpecificInitialDelay = initialDelayTicks + random.method_43048(10);
                potentialLampGroupsFoundThisExplosion.add(new PotentialLampGroup(
                        startPos,
                        currentLampGroupPositions,
                        true,
                        sharedLongOffDuration,
                        distanceSq,
                        lampSpecificInitialDelay
                ));
            }
        }

        if (potentialLampGroupsFoundThisExplosion.isEmpty()) {
            return;
        }

        // Nearest groups come first, so when the per-player cap cuts the list, the most distant
        // groups are the ones dropped.
        potentialLampGroupsFoundThisExplosion.sort(Comparator.comparingDouble(PotentialLampGroup::distanceSqToPlayer));

        // computeIfAbsent creates the list on first use. Locking it below makes the size check and
        // the additions one step with respect to onServerTick.
        List<DelayedLampEffect> playerSpecificEffects = perPlayerDelayedLampEffects.computeIfAbsent(playerId, k -> Collections.synchronizedList(new ArrayList<>()));

        synchronized (playerSpecificEffects) {
            int currentEffectCountForPlayer = playerSpecificEffects.size();
            int availableSlotsForThisPlayer = MAX_CONCURRENT_LAMP_GROUPS_PER_PLAYER - currentEffectCountForPlayer;

            if (availableSlotsForThisPlayer <= 0) {
                return;
            }

            // With 240 effects already queued and 30 groups found, 10 slots are free, so only the
            // 10 nearest groups are added.
            int numToAdd = Math.min(potentialLampGroupsFoundThisExplosion.size(), availableSlotsForThisPlayer);

            for (int i = 0; i < numToAdd; i++) {
                PotentialLampGroup chosenGroup = potentialLampGroupsFoundThisExplosion.get(i);
                playerSpecificEffects.add(new DelayedLampEffect(level, chosenGroup.representativePos(), chosenGroup.groupPositions(), chosenGroup.initialDelay(), chosenGroup.originallyLit(), chosenGroup.predeterminedLongOffDuration(), random));
            }
        }
    }

    /**
     * Advances each player's queued effects by one tick. Every player gets a fresh budget of 200
     * block changes, which their effects share in list order.
     */
    public static void onServerTick() {
        for (var entry : perPlayerDelayedLampEffects.entrySet()) {
            List<DelayedLampEffect> playerEffects = entry.getValue();
            int[] playerBudget = {LAMP_UPDATE_BUDGET_PER_PLAYER_PER_TICK};

            synchronized (playerEffects) {
                Iterator<DelayedLampEffect> effectIterator = playerEffects.iterator();
                // The loop stops as soon as the budget hits zero. Effects later in the list wait
                // untouched until the next call, so effects queued earlier take priority.
                while (effectIterator.hasNext() && playerBudget[0] > 0) {
                    DelayedLampEffect effect = effectIterator.next();
                    // Finished effects are removed through the iterator, which allows deletion
                    // while the list is being iterated.
                    if (effect.tick(playerBudget)) {
                        effectIterator.remove();
                    }
                }
            }
            if (playerEffects.isEmpty()) {
                // The two-argument remove deletes the entry only if the key still maps to this
                // same list instance.
                perPlayerDelayedLampEffects.remove(entry.getKey(), playerEffects);
            }
        }
    }

    /**
     * The order of a lamp effect's life. tick moves through it in sequence, except for the loops
     * back from the flicker WAITING stages to the PREPARE stages.
     */
    private enum LampEffectStage {
        AWAITING_INITIAL_DELAY,
        INITIAL_FLICKER_PREPARE_OFF, INITIAL_FLICKER_UPDATING_TO_OFF, INITIAL_FLICKER_WAITING_OFF,
        INITIAL_FLICKER_PREPARE_ON, INITIAL_FLICKER_UPDATING_TO_ON, INITIAL_FLICKER_WAITING_ON,
        LONG_OFF_PREPARE, LONG_OFF_UPDATING_TO_OFF, LONG_OFF_WAITING,
        FINAL_FLICKER_PREPARE_ON, FINAL_FLICKER_UPDATING_TO_ON, FINAL_FLICKER_WAITING_ON,
        FINAL_FLICKER_PREPARE_OFF, FINAL_FLICKER_UPDATING_TO_OFF, FINAL_FLICKER_WAITING_OFF,
        RESTORING_PREPARE, RESTORING_UPDATING_TO_ORIGINAL,
        FINISHED
    }
}
