package com.eldedor.explosionoverhaul.mixin;

import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin accessor for {@link Channel}'s private OpenAL source handle.
 */
@Mixin(value = Channel.class, remap = false)
public interface ChannelAccessor {
    /**
     * Exposes the private OpenAL source id so filters can be applied per channel.
     */
    @Accessor(value = "source", remap = false)
    int explosionoverhaul$getSource();
}
