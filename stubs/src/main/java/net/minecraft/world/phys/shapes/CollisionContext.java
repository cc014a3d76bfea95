// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.CollisionContext: a plain replacement written from this mod's callers.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who a shape query is for: an entity, or nobody ({@link #empty()}). */
public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    static CollisionContext empty() {
        return EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return entity == null ? EMPTY : () -> entity;
    }

    /** The entity this context is for, or null. */
    Entity entity();
}
