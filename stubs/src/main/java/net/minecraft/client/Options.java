// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options: a plain replacement written from this mod's callers.
package net.minecraft.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

/**
 * Client options: the key mappings and the volume slider of each sound source.
 */
public class Options {
    public KeyMapping[] keyMappings = new KeyMapping[0];
    private final Map<SoundSource, OptionInstance<Double>> soundSourceVolumes = new HashMap<>();

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return this.soundSourceVolumes.computeIfAbsent(source,
                s -> new OptionInstance<>("soundCategory." + s.name().toLowerCase(Locale.ROOT), 1.0));
    }

    /** Adds mappings (the key-mapping registration does this). */
    public void addKeyMappings(KeyMapping... mappings) {
        // Not in the game's Options, whose keyMappings array is final.
        KeyMapping[] grown = Arrays.copyOf(this.keyMappings, this.keyMappings.length + mappings.length);
        System.arraycopy(mappings, 0, grown, this.keyMappings.length, mappings.length);
        this.keyMappings = grown;
    }
}
