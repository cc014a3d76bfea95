// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.BlockGetter: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Something blocks can be read from, with a ray cast through them. */
public interface BlockGetter extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }

    /**
     * Walks the ray of {@code context} block by block (every block that stops it counts as a full cube) and
     * answers the first face it enters, or a miss at the end point.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        Direction travel = nearest(dx, dy, dz);
        if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz)
                || !Double.isFinite(from.x) || !Double.isFinite(from.y) || !Double.isFinite(from.z)
                || (dx == 0.0 && dy == 0.0 && dz == 0.0)) {
            return BlockHitResult.miss(to, travel.getOpposite(), BlockPos.containing(to));
        }
        BlockPos start = new BlockPos(x, y, z);
        if (context.stopsAt(getBlockState(start))) {
            return new BlockHitResult(from, travel.getOpposite(), start, true);
        }
        int stepX = dx > 0 ? 1 : (dx < 0 ? -1 : 0);
        int stepY = dy > 0 ? 1 : (dy < 0 ? -1 : 0);
        int stepZ = dz > 0 ? 1 : (dz < 0 ? -1 : 0);
        double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double deltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double maxX = stepX > 0 ? (x + 1 - from.x) * deltaX : (stepX < 0 ? (from.x - x) * deltaX : Double.POSITIVE_INFINITY);
        double maxY = stepY > 0 ? (y + 1 - from.y) * deltaY : (stepY < 0 ? (from.y - y) * deltaY : Double.POSITIVE_INFINITY);
        double maxZ = stepZ > 0 ? (z + 1 - from.z) * deltaZ : (stepZ < 0 ? (from.z - z) * deltaZ : Double.POSITIVE_INFINITY);
        while (true) {
            double t;
            Direction face;
            if (maxX <= maxY && maxX <= maxZ) {
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                return BlockHitResult.miss(to, travel.getOpposite(), BlockPos.containing(to));
            }
            BlockPos pos = new BlockPos(x, y, z);
            // Every block that stops the ray is treated as a full cube, and fluids are never
            // tested, unlike Minecraft, which clips against each block's shape from the context
            // and, unless the fluid mode is NONE, against the fluid's shape too. Hit points and
            // faces can therefore differ for slabs, stairs and water.
            if (context.stopsAt(getBlockState(pos))) {
                Vec3 hit = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                return new BlockHitResult(hit, face, pos, false);
            }
        }
    }

    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        double az = Math.abs(dz);
        if (ax >= ay && ax >= az) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return dy >= 0 ? Direction.UP : Direction.DOWN;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
