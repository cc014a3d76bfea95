// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome: a plain replacement written from this mod's callers.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome, reduced to whether it rains and how warm it is (snow falls where it is cold enough). */
public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;

    public Biome(boolean hasPrecipitation, float temperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
    }

    /** What falls at {@code pos} when it rains: nothing, rain or snow (colder high up). */
    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) {
            return Precipitation.NONE;
        }
        float heightChill = pos.getY() > 80 ? (pos.getY() - 80) * 0.00125F : 0.0F;
        return temperature - heightChill < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
