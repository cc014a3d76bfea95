// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.vehicle.AbstractMinecart: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;

public abstract class AbstractMinecart extends Entity {
}
