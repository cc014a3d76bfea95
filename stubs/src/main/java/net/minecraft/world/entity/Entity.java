// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: a plain replacement written from this mod's callers.
package net.minecraft.world.entity;

public abstract class Entity {
}
