/*
 * Plays a randomly chosen explosion sound through the client's sound manager as a UI sound,
 * drawing from one of five fixed pools and never repeating that pool's previous pick. The static
 * initializer fills every pool with sound suppliers once, when the class loads. Each public play
 * method keeps its own last-index field and passes it to getNextRandomIndex, which draws from one
 * RandomSource shared by all pools.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

public class AnimationSoundManager {

    /**
     * One generator serves all five pools, so a draw for one pool shifts the sequence the others
     * see.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * The pools hold suppliers rather than SoundEvents, so each event is resolved by get() only
     * when it is played, not when this class loads.
     */
    private static final List<Supplier<SoundEvent>> ANIMATION_SOUNDS = new ArrayList<>();
    private static final List<Supplier<SoundEvent>> FAR_POWER_2_SOUNDS = new ArrayList<>();
    private static final List<Supplier<SoundEvent>> FAR_POWER_3_SOUNDS = new ArrayList<>();
    private static final List<Supplier<SoundEvent>> MEDIUM_CAVE_POWER_4_SOUNDS = new ArrayList<>();
    private static final List<Supplier<SoundEvent>> SUPERFAR_POWER_4_SOUNDS = new ArrayList<>();

    /**
     * -1 means nothing has been played yet; no index equals -1, so the first pick from a pool may
     * land on any entry.
     */
    private static int lastAnimationSoundIndex = -1;
    private static int lastFarPower2SoundIndex = -1;
    private static int lastFarPower3SoundIndex = -1;
    private static int lastMediumCavePower4SoundIndex = -1;
    private static int lastSuperfar4SoundIndex = -1;

    static {

        // The generic animation pool reuses the superfar power-2 and power-3 events instead of
        // having events of its own.
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_2_1);
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_2_2);
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_3_1);


        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_1);
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_2);
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_3);


        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_1);
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_2);
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_3);


        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1);
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2);
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3);


        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_1);
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_2);
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_3);
    }

    // Picks a random index that differs from the previous one, so the same sound is not played twice in a row
    private static int getNextRandomIndex(List<?> list, int lastIndex) {
        // With one entry there is nothing else to pick, and the loop below would never end, so 0
        // is returned; for an empty list the callers' isEmpty checks stop this 0 from being used.
        if (list.size() <= 1) return 0;

        int nextIndex;
        do {

            // Re-draws until the index differs from the last one: with size 3 and lastIndex 1,
            // only a draw of 0 or 2 ends the loop.
            nextIndex = RANDOM.nextInt(list.size());

        } while (nextIndex == lastIndex);
        return nextIndex;
    }

    public static void playRandomAnimationSound() {
        // An empty pool returns without playing, since get on an empty list would throw.
        if (ANIMATION_SOUNDS.isEmpty()) return;

        // The pick is stored back so that the next call excludes it.
        lastAnimationSoundIndex = getNextRandomIndex(ANIMATION_SOUNDS, lastAnimationSoundIndex);
        SoundEvent sound = ANIMATION_SOUNDS.get(lastAnimationSoundIndex).get();
        // forUI makes a non-positional sound at pitch 1.0, so it plays at the same level wherever
        // the player stands.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
    }

    /**
     * Follows the same steps as playRandomAnimationSound. Repeats are tracked per pool only, so
     * the same index can come up back to back in two different pools.
     */
    public static void playRandomFarPower2Sound() {
        if (FAR_POWER_2_SOUNDS.isEmpty()) return;

        lastFarPower2SoundIndex = getNextRandomIndex(FAR_POWER_2_SOUNDS, lastFarPower2SoundIndex);
        SoundEvent sound = FAR_POWER_2_SOUNDS.get(lastFarPower2SoundIndex).get();
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
    }

    public static void playRandomFarPower3Sound() {
        if (FAR_POWER_3_SOUNDS.isEmpty()) return;

        lastFarPower3SoundIndex = getNextRandomIndex(FAR_POWER_3_SOUNDS, lastFarPower3SoundIndex);
        SoundEvent sound = FAR_POWER_3_SOUNDS.get(lastFarPower3SoundIndex).get();
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
    }

    public static void playRandomMediumCavePower4Sound() {
        if (MEDIUM_CAVE_POWER_4_SOUNDS.isEmpty()) return;

        lastMediumCavePower4SoundIndex = getNextRandomIndex(MEDIUM_CAVE_POWER_4_SOUNDS, lastMediumCavePower4SoundIndex);
        SoundEvent sound = MEDIUM_CAVE_POWER_4_SOUNDS.get(lastMediumCavePower4SoundIndex).get();
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
    }

    /**
     * Its repeat memory is lastSuperfar4SoundIndex, which no other method touches.
     */
    public static void playRandomSuperfar4Sound() {
        if (SUPERFAR_POWER_4_SOUNDS.isEmpty()) return;

        lastSuperfar4SoundIndex = getNextRandomIndex(SUPERFAR_POWER_4_SOUNDS, lastSuperfar4SoundIndex);
        SoundEvent sound = SUPERFAR_POWER_4_SOUNDS.get(lastSuperfar4SoundIndex).get();
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
    }
}
