// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.Property: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
}
