// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.HitResult: a plain replacement written from this mod's callers.
package net.minecraft.world.phys;

/** Where a ray ended, and what it hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
