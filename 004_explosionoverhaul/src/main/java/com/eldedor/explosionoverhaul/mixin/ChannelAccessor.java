/*
 * Accessor mixin exposing the private int field source of class_4224, read in
 * SoundEngineAudioQueueMixin.
 */
package com.eldedor.explosionoverhaul.mixin;

import net.minecraft.class_4224;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4224.class)
public interface ChannelAccessor {
    @Accessor("source")
    int explosionoverhaul$getSource();
}
