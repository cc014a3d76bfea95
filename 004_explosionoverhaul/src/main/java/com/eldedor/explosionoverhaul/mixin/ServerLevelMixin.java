/*
 * Mixin on ServerLevel that declares no fields, methods or injections.
 */
package com.eldedor.explosionoverhaul.mixin;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerLevel.class)
public class ServerLevelMixin {
}
