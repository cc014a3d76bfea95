/*
 * Plays explosion sounds on the client by picking an entry at random from one of five fixed pools,
 * and for pools of two or more it never picks the same entry twice in a row. A static initializer
 * fills the pools with registry objects once. Each public play method returns early if its pool is
 * empty. Otherwise it asks getNextRandomIndex for an index that differs from that pool's stored
 * last index, stores the new index, resolves the registry object to a SoundEvent and passes it,
 * wrapped by SimpleSoundInstance.m_119752_ with 1.0F, to m_120367_ on the object reached through
 * Minecraft.m_91087_().m_91106_().
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.RegistryObject;

/**
 * Управление воспроизведением случайных звуков для анимаций взрывов.
 */
public class AnimationSoundManager {
    /**
     * One generator is shared by all five pools, so a draw for one pool advances the sequence that
     * the others see.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    
    // Пулы звуков для каждой анимации
    private static final List<RegistryObject<SoundEvent>> ANIMATION_SOUNDS = new ArrayList<>();
    private static final List<RegistryObject<SoundEvent>> FAR_POWER_2_SOUNDS = new ArrayList<>();
    private static final List<RegistryObject<SoundEvent>> FAR_POWER_3_SOUNDS = new ArrayList<>();
    private static final List<RegistryObject<SoundEvent>> MEDIUM_CAVE_POWER_4_SOUNDS = new ArrayList<>();
    private static final List<RegistryObject<SoundEvent>> SUPERFAR_POWER_4_SOUNDS = new ArrayList<>();
    
    // Индексы последних воспроизведенных звуков, чтобы избежать повторений
    private static int lastAnimationSoundIndex = -1;
    private static int lastFarPower2SoundIndex = -1;
    private static int lastFarPower3SoundIndex = -1;
    private static int lastMediumCavePower4SoundIndex = -1;
    private static int lastSuperfar4SoundIndex = -1;
    
    static {
        // Инициализация пулов звуков
        
        // superfar_power_2: 2 звука
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_2_1);
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_2_2);
        
        // superfar_power_3: 1 звук
        ANIMATION_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_3_1);
        
        // far_power_2: 3 звука
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_1);
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_2);
        FAR_POWER_2_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_2_3);
        
        // far_power_3: 3 звука
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_1);
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_2);
        FAR_POWER_3_SOUNDS.add(ModSounds.EXPLODE_FAR_POWER_3_3);
        
        // medium_cave_power_4: 3 звука
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_1);
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_2);
        MEDIUM_CAVE_POWER_4_SOUNDS.add(ModSounds.EXPLODE_MEDIUM_CAVE_POWER_4_3);
        
        // superfar_power_4: 3 звука
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_1);
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_2);
        SUPERFAR_POWER_4_SOUNDS.add(ModSounds.EXPLODE_SUPERFAR_POWER_4_3);
    }
    
    /**
     * Возвращает случайный индекс из списка, избегая повторения последнего.
     */
    private static int getNextRandomIndex(List<?> list, int lastIndex) {
        // A pool of one must return 0 here: after its first play the stored last index is 0, so
        // the loop below could never draw a different index. An empty list also yields 0, which is
        // why every caller checks isEmpty first.
        if (list.size() <= 1) {
            return 0;
        }
        int nextIndex;
        // Draws again until the index differs from lastIndex. For example, with three sounds and
        // lastIndex 1, any draw of 1 is discarded, so the result is 0 or 2.
        do {
            nextIndex = RANDOM.m_188503_(list.size());
        } while (nextIndex == lastIndex);
        return nextIndex;
    }
    
    /**
     * Воспроизводит случайный звук для анимации.
     * Используются звуки superfar_power_2 и superfar_power_3.
     */
    public static void playRandomAnimationSound() {
        if (ANIMATION_SOUNDS.isEmpty()) {
            return;
        }
        
        // The index is stored before the sound is resolved or played, so the next call excludes it
        // even if a later step here throws.
        lastAnimationSoundIndex = getNextRandomIndex(ANIMATION_SOUNDS, lastAnimationSoundIndex);
        // The registry object is resolved on every call, not when the static block fills the pool.
        SoundEvent sound = ANIMATION_SOUNDS.get(lastAnimationSoundIndex).get();
        
        // Nothing is kept from playback, so a caller cannot later stop or track this sound.
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(sound, 1.0F)
        );
    }
    
    /**
     * Воспроизводит случайный звук far_power_2.
     */
    public static void playRandomFarPower2Sound() {
        if (FAR_POWER_2_SOUNDS.isEmpty()) {
            return;
        }
        
        // The same pattern as playRandomAnimationSound, but each play method reads and writes only
        // its own pool and last-index field. Calls that alternate between methods therefore never
        // affect each other's repeat checks.
        lastFarPower2SoundIndex = getNextRandomIndex(FAR_POWER_2_SOUNDS, lastFarPower2SoundIndex);
        SoundEvent sound = FAR_POWER_2_SOUNDS.get(lastFarPower2SoundIndex).get();
        
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(sound, 1.0F)
        );
    }
    
    /**
     * Воспроизводит случайный звук far_power_3.
     */
    public static void playRandomFarPower3Sound() {
        if (FAR_POWER_3_SOUNDS.isEmpty()) {
            return;
        }
        
        lastFarPower3SoundIndex = getNextRandomIndex(FAR_POWER_3_SOUNDS, lastFarPower3SoundIndex);
        SoundEvent sound = FAR_POWER_3_SOUNDS.get(lastFarPower3SoundIndex).get();
        
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(sound, 1.0F)
        );
    }
    
    /**
     * Воспроизводит случайный звук medium_cave_power_4.
     */
    public static void playRandomMediumCavePower4Sound() {
        if (MEDIUM_CAVE_POWER_4_SOUNDS.isEmpty()) {
            return;
        }
        
        lastMediumCavePower4SoundIndex = getNextRandomIndex(MEDIUM_CAVE_POWER_4_SOUNDS, lastMediumCavePower4SoundIndex);
        SoundEvent sound = MEDIUM_CAVE_POWER_4_SOUNDS.get(lastMediumCavePower4SoundIndex).get();
        
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(sound, 1.0F)
        );
    }
    
    /**
     * Воспроизводит случайный звук superfar_power_4.
     */
    public static void playRandomSuperfar4Sound() {
        if (SUPERFAR_POWER_4_SOUNDS.isEmpty()) {
            return;
        }
        
        lastSuperfar4SoundIndex = getNextRandomIndex(SUPERFAR_POWER_4_SOUNDS, lastSuperfar4SoundIndex);
        SoundEvent sound = SUPERFAR_POWER_4_SOUNDS.get(lastSuperfar4SoundIndex).get();
        
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(sound, 1.0F)
        );
    }
}
