// Stand-in for Minecraft 1.21.1's net.minecraft.resources.ResourceLocation: a plain replacement written from this mod's callers.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    @Override
    public int compareTo(ResourceLocation other) {
        return 0;
    }
}
