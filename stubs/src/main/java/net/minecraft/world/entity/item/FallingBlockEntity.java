// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.FallingBlockEntity: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class FallingBlockEntity extends Entity {
}
