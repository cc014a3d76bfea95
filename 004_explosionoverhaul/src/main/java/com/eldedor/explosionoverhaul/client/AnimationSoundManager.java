/*
 * Plays explosion sounds picked at random from five fixed pools of ModSounds entries, never the
 * same entry twice in a row within one pool. Each pool is filled once in the static initializer
 * and paired with its own last-played index field. A play method asks getNextRandomIndex for a new
 * index, stores it, resolves that holder to a sound and starts it through the client instance with
 * a fixed 1.0F argument. All pools share one random source, and every field is static.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_5819;

public class AnimationSoundManager {
    /**
     * Shared by all five pools, so a draw for one pool advances the same sequence the others use.
     */
    private static final class_5819 RANDOM = class_5819.method_43047();
    
    // List of animation sounds
    private static final List<ModSounds.RegistryHolder<class_3414>> ANIMATION_SOUNDS = new ArrayList<>();
    
    // Lists of explosion sounds by range and power
    private static final List<ModSounds.RegistryHolder<class_3414>> FAR_POWER_2_SOUNDS = new ArrayList<>();
    private static final List<ModSounds.RegistryHolder<class_3414>> FAR_POWER_3_SOUNDS = new ArrayList<>();
    private static final List<ModSounds.RegistryHolder<class_3414>> MEDIUM_CAVE_POWER_4_SOUNDS = new ArrayList<>();
    private static final List<ModSounds.RegistryHolder<class_3414>> SUPERFAR_POWER_4_SOUNDS = new ArrayList<>();
    
    // Track the last played index to avoid repetition
    private static int lastAnimationSoundIndex = -1;
    /**
     * -1 matches no index, so the first pick from each pool may be any entry.
     */
    private static int lastFarPower2SoundIndex = -1;
    private static int lastFarPower3SoundIndex = -1;
    private static int lastMediumCavePower4SoundIndex = -1;
    private static int lastSuperfar4SoundIndex = -1;
    
    static {
        // Add animation sounds to the list
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_2_1);
        // The animation pool reuses two superfar power 2 entries and one superfar power 3 entry
        // rather than sounds of its own.
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_2_2);
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_3_1);
        
        // Add far explosion sounds to their respective lists
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_1);
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_2);
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_3);
        
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_1);
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_2);
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_3);
        
        // Add medium cave power 4 sounds
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1);
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2);
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3);
        
        // Add superfar power 4 sounds
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_1);
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_2);
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_3);
    }
    
    /**
     * Helper method to get a random sound index that's different from the last one played
     */
    private static int getNextRandomIndex(List<?> list, int lastIndex) {
        // Returns 0 for an empty or single-entry list; without this early return, a one-entry list
        // whose last index is 0 would loop forever below.
        if (list.size() <= 1) return 0;
        
        int newIndex;
        // Redraws until the pick differs from lastIndex; with three sounds and lastIndex 1, any
        // draw of 1 is retried, so only 0 or 2 comes back.
        do {
            newIndex = RANDOM.method_43048(list.size());
        } while (newIndex == lastIndex);
        
        return newIndex;
    }
    
    /**
     * Plays a random animation sound
     */
    public static void playRandomAnimationSound() {
        // Needed because getNextRandomIndex returns 0 even for an empty list, and get(0) on it
        // would throw.
        if (ANIMATION_SOUNDS.isEmpty()) return;
        
        // Stored before playing, so the next call excludes this index.
        lastAnimationSoundIndex = getNextRandomIndex(ANIMATION_SOUNDS, lastAnimationSoundIndex);
        class_3414 sound = ANIMATION_SOUNDS.get(lastAnimationSoundIndex).get();
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 1.0F));
    }
    
    /**
     * Plays a random far power 2 sound
     */
    public static void playRandomFarPower2Sound() {
        if (FAR_POWER_2_SOUNDS.isEmpty()) return;
        
        // Uses its own last index, so picks in other pools never affect which far power 2 sound
        // can follow.
        lastFarPower2SoundIndex = getNextRandomIndex(FAR_POWER_2_SOUNDS, lastFarPower2SoundIndex);
        class_3414 sound = FAR_POWER_2_SOUNDS.get(lastFarPower2SoundIndex).get();
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 1.0F));
    }
    
    /**
     * Plays a random far power 3 sound
     */
    public static void playRandomFarPower3Sound() {
        if (FAR_POWER_3_SOUNDS.isEmpty()) return;
        
        lastFarPower3SoundIndex = getNextRandomIndex(FAR_POWER_3_SOUNDS, lastFarPower3SoundIndex);
        class_3414 sound = FAR_POWER_3_SOUNDS.get(lastFarPower3SoundIndex).get();
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 1.0F));
    }
    
    /**
     * Plays a random medium cave power 4 sound
     */
    public static void playRandomMediumCavePower4Sound() {
        if (MEDIUM_CAVE_POWER_4_SOUNDS.isEmpty()) return;
        
        // Same pick, store and play steps as the other pools, keyed to the medium cave power 4
        // index.
        lastMediumCavePower4SoundIndex = getNextRandomIndex(MEDIUM_CAVE_POWER_4_SOUNDS, lastMediumCavePower4SoundIndex);
        class_3414 sound = MEDIUM_CAVE_POWER_4_SOUNDS.get(lastMediumCavePower4SoundIndex).get();
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 1.0F));
    }
    
    /**
     * Plays a random superfar power 4 sound
     */
    public static void playRandomSuperfar4Sound() {
        if (SUPERFAR_POWER_4_SOUNDS.isEmpty()) return;
        
        // The superfar power 4 pool keeps its history in lastSuperfar4SoundIndex, separate from
        // the animation pool, which also holds superfar entries.
        lastSuperfar4SoundIndex = getNextRandomIndex(SUPERFAR_POWER_4_SOUNDS, lastSuperfar4SoundIndex);
        class_3414 sound = SUPERFAR_POWER_4_SOUNDS.get(lastSuperfar4SoundIndex).get();
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, 1.0F));
    }
}
