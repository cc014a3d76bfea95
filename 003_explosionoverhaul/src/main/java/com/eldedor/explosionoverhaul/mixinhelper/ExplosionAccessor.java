package com.eldedor.explosionoverhaul.mixinhelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Duck interface exposing an explosion's center and source entity.
 */
public interface ExplosionAccessor {
    /**
     * Prefixed names keep these from colliding with the target class's own methods.
     */
    Vec3 explosionoverhaul$getCenter();
    Entity explosionoverhaul$getSource();
}
