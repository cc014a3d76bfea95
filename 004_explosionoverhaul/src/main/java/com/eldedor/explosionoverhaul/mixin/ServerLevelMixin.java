package com.eldedor.explosionoverhaul.mixin;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_3218.class)
public class ServerLevelMixin {
}
