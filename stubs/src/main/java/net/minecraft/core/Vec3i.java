// Stand-in for Minecraft 1.21.1's net.minecraft.core.Vec3i: a plain replacement written from this mod's callers.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    @Override
    public int compareTo(Vec3i other) {
        return 0;
    }
}
