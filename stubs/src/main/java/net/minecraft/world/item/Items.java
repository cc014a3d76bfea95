// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: a plain replacement written from this mod's callers.
package net.minecraft.world.item;

public class Items {
}
