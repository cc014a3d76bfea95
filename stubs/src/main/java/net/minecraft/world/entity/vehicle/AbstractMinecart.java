// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.vehicle.AbstractMinecart: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A minecart of any kind. */
public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
        this(type, level);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }
}
