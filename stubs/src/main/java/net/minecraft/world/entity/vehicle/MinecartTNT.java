// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.vehicle.MinecartTNT: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A minecart carrying TNT (fuse -1 while not primed). */
public class MinecartTNT extends AbstractMinecart {
    private int fuse = -1;

    public MinecartTNT(EntityType<? extends MinecartTNT> type, Level level) {
        super(type, level);
    }

    public MinecartTNT(Level level, double x, double y, double z) {
        super(EntityType.TNT_MINECART, level, x, y, z);
    }

    public int getFuse() {
        return fuse;
    }

    @Override
    public void tick() {
        super.tick();
        if (fuse > 0) {
            fuse--;
        }
    }
}
