// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ClipContext: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** A ray from one point to another, with what counts as a hit (see {@link BlockGetter#clip}). */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext == null ? CollisionContext.empty() : collisionContext;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Whether the ray stops at this block state (every shape is the full cube here). */
    public boolean stopsAt(BlockState state) {
        if (state.isAir()) {
            return false;
        }
        switch (block) {
            case COLLIDER:
            case VISUAL:
                return state.getBlock().hasCollision();
            default:
                return true;
        }
    }

    /** Which block shapes a ray hits. */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    /** Which fluids a ray hits (this host has no fluid blocks). */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
