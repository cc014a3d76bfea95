// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.PrimedTnt: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Lit TNT: falls, counts its fuse down and then explodes through {@link Level#explode} (on the server). */
public class PrimedTnt extends Entity {
    public static final int DEFAULT_FUSE_TIME = 80;
    public static final float DEFAULT_EXPLOSION_POWER = 4.0F;

    private int fuse = DEFAULT_FUSE_TIME;
    private float explosionPower = DEFAULT_EXPLOSION_POWER;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
        double angle = level.getRandom().nextDouble() * (Math.PI * 2.0);
        setDeltaMovement(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.owner = owner;
    }

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public float getExplosionPower() {
        return explosionPower;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        boolean landed = applyMotionAndLand();
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (landed) {
            setDeltaMovement(getDeltaMovement().multiply(0.7, 0.0, 0.7));
        }
        fuse--;
        if (fuse <= 0) {
            discard();
            if (!level().isClientSide) {
                explode();
            }
        }
    }

    /** A blast of {@link #getExplosionPower()} (4) a sixteenth of a block above the TNT's feet. */
    protected void explode() {
        level().explode(this, getX(), getY() + 0.0625, getZ(), explosionPower, Level.ExplosionInteraction.TNT);
    }
}
