// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
}
