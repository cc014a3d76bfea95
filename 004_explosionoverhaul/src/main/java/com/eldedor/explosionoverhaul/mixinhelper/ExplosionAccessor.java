/*
 * Interface exposing two getters: a class_243 center and a class_1297 source.
 */
package com.eldedor.explosionoverhaul.mixinhelper;

import net.minecraft.class_1297;
import net.minecraft.class_243;

public interface ExplosionAccessor {

    class_243 explosionoverhaul$getCenter();

    class_1297 explosionoverhaul$getSource();
}
