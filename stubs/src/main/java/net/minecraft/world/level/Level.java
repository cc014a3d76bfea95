// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter {
}
