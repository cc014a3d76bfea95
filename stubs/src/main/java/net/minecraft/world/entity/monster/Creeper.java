// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Creeper: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public class Creeper extends LivingEntity {
}
