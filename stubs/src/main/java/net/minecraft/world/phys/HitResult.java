// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.HitResult: a plain replacement written from this mod's callers.
package net.minecraft.world.phys;

public abstract class HitResult {
}
