// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.FallingBlockEntity: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block falling as an entity; it lands as its block again on top of a non-air block. */
public class FallingBlockEntity extends Entity {
    private static final int MAX_LIFETIME_TICKS = 600;

    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    /** Takes the block at pos out of the level (leaving air) and adds it as a falling entity. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        time++;
        setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        boolean landed = applyMotionAndLand();
        setDeltaMovement(getDeltaMovement().scale(0.98));
        Level level = level();
        BlockPos pos = blockPosition();
        if (pos.getY() < level.getMinBuildHeight() || time > MAX_LIFETIME_TICKS) {
            discard();
            return;
        }
        if (landed) {
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, blockState, 3);
            }
            discard();
        }
    }
}
