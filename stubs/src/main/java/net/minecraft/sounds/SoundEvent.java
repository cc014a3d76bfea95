// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvent: a plain replacement written from this mod's callers.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id, heard either within a range that grows with the volume (variable) or within a fixed range. */
public class SoundEvent {
    private static final float DEFAULT_RANGE = 16.0F;

    private final ResourceLocation location;
    private final float range;
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
        this.newSystem = newSystem;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, DEFAULT_RANGE, false);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** How far the sound carries when played at the given volume. */
    public float getRange(float volume) {
        return newSystem ? range : (volume > 1.0F ? DEFAULT_RANGE * volume : DEFAULT_RANGE);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
