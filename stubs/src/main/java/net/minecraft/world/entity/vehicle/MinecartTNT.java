// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.vehicle.MinecartTNT: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.vehicle;

public class MinecartTNT extends AbstractMinecart {
}
