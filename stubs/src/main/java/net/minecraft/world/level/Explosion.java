// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Explosion: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One explosion: where, how strong, what set it off, and the blocks it is going to break (a list callers edit). */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this(level, source, x, y, z, radius, false, BlockInteraction.DESTROY);
    }

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
                     BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Level level() {
        return level;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    /** The power of the explosion (4 for TNT). */
    public float radius() {
        return radius;
    }

    /** The entity that exploded (primed TNT, a creeper ...), or null. */
    public Entity getDirectSourceEntity() {
        return source;
    }

    public boolean isFire() {
        return fire;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    /** The blocks this explosion breaks; callers may add to it, remove from it or clear it. */
    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public void clearToBlow() {
        toBlow.clear();
    }

    @Override
    public String toString() {
        return "Explosion{power=" + radius + " at " + center() + " by " + source + "}";
    }

    /** What an explosion does to blocks. */
    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
