// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvents: a plain replacement written from this mod's callers.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod and the host play (BuiltInRegistries.SOUND_EVENT registers them by their ids). */
public class SoundEvents {
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final SoundEvent GLASS_BREAK = variable("block.glass.break");
    public static final SoundEvent TNT_PRIMED = variable("entity.tnt.primed");
    public static final SoundEvent CREEPER_PRIMED = variable("entity.creeper.primed");
    public static final SoundEvent STONE_BREAK = variable("block.stone.break");
    public static final SoundEvent STONE_PLACE = variable("block.stone.place");

    private static SoundEvent variable(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    private static Holder.Reference<SoundEvent> holder(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return new Holder.Reference<>(ResourceKey.create(Registries.SOUND_EVENT, id), SoundEvent.createVariableRangeEvent(id));
    }
}
