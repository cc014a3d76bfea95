/*
 * Accessor mixin reading the private key field of class_304, so the bypass mixin can compare bound
 * keys.
 */
package com.eldedor.explosionoverhaul.mixin;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_304.class)
public interface KeyMappingAccessor {

    @Accessor("key")
    class_3675.class_306 getKey();
}
