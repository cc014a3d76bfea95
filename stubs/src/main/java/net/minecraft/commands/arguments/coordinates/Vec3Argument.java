// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.coordinates.Vec3Argument: a plain replacement written from this mod's callers.
package net.minecraft.commands.arguments.coordinates;

public class Vec3Argument {
}
