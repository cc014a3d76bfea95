// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.Vec3: a plain replacement written from this mod's callers.
package net.minecraft.world.phys;

public class Vec3 {
}
