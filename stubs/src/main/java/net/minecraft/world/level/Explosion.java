// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Explosion: a plain replacement written from this mod's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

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

    /** Who is to blame: the one who lit the TNT, or the living entity that exploded itself; else null. */
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof PrimedTnt tnt) {
            return tnt.getOwner();
        }
        if (source instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    /** The blocks this explosion breaks; callers may add to it, remove from it or clear it. */
    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    /**
     * The first half of an explosion: works out the blocks it reaches and the entities near it, fires
     * {@link ExplosionEvent.Detonate} with both lists (listeners may edit them), then pushes the entities still listed.
     */
    public void explode() {
        toBlow.clear();
        toBlow.addAll(computeBlocksToBlow());
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach - 1.0, y - reach - 1.0, z - reach - 1.0, x + reach + 1.0, y + reach + 1.0, z + reach + 1.0);
        List<Entity> entities = new ArrayList<>(level.getEntities(source, area));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, toBlow, entities));
        for (Entity entity : entities) {
            pushAway(entity, reach);
        }
    }

    /**
     * Rays from the centre towards the 1352 surface points of a 16x16x16 grid of directions. Each ray starts with
     * radius * (0.7 .. 1.3) and walks in steps of 0.3 blocks; each step costs 0.225, and each block it is in costs
     * (blast resistance + 0.3) * 0.3. A block is reached when the ray still has strength after paying for it.
     */
    private Set<BlockPos> computeBlocksToBlow() {
        Set<BlockPos> reached = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) {
                        continue;
                    }
                    double dx = i / 15.0 * 2.0 - 1.0;
                    double dy = j / 15.0 * 2.0 - 1.0;
                    double dz = k / 15.0 * 2.0 - 1.0;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx = dx / length * 0.3;
                    dy = dy / length * 0.3;
                    dz = dz / length * 0.3;
                    float strength = radius * (0.7F + level.getRandom().nextFloat() * 0.6F);
                    double px = x;
                    double py = y;
                    double pz = z;
                    while (strength > 0.0F) {
                        BlockPos pos = BlockPos.containing(px, py, pz);
                        if (!level.isInWorldBounds(pos)) {
                            break;
                        }
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir()) {
                            strength -= (state.getExplosionResistance(level, pos, this) + 0.3F) * 0.3F;
                            if (strength > 0.0F) {
                                reached.add(pos);
                            }
                        }
                        px += dx;
                        py += dy;
                        pz += dz;
                        strength -= 0.225F;
                    }
                }
            }
        }
        return reached;
    }

    /** Pushes an entity away from the centre, harder the closer it is (nothing beyond twice the radius). */
    private void pushAway(Entity entity, double reach) {
        if (entity.isRemoved() || entity.isSpectator() || reach <= 0.0) {
            return;
        }
        double distance = Math.sqrt(entity.distanceToSqr(x, y, z)) / reach;
        if (distance > 1.0) {
            return;
        }
        double ex = entity.getX() - x;
        double ey = (entity instanceof PrimedTnt ? entity.getY() : entity.getEyeY()) - y;
        double ez = entity.getZ() - z;
        double length = Math.sqrt(ex * ex + ey * ey + ez * ez);
        if (length == 0.0) {
            return;
        }
        double impact = 1.0 - distance;
        entity.setDeltaMovement(entity.getDeltaMovement().add(ex / length * impact, ey / length * impact, ez / length * impact));
    }

    /**
     * The second half: the boom and the explosion particle for the players near (server side), then every block still
     * listed in {@link #getToBlow()} becomes air (through {@code setBlock} with flags 3, so players see it); TNT hit by
     * the blast is lit with a short fuse. Nothing is broken when the explosion keeps blocks.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        if (level.isClientSide) {
            return;
        }
        float pitch = (1.0F + (level.getRandom().nextFloat() - level.getRandom().nextFloat()) * 0.2F) * 0.7F;
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, pitch);
        if (spawnParticles && level instanceof ServerLevel serverLevel) {
            SimpleParticleType particle = radius >= 2.0F && interactsWithBlocks()
                    ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.EXPLOSION;
            for (ServerPlayer player : serverLevel.players()) {
                if (player.distanceToSqr(x, y, z) < 64.0 * 64.0) {
                    serverLevel.sendParticles(player, particle, true, x, y, z, 1, 0.0, 0.0, 0.0, 1.0);
                }
            }
        }
        if (!interactsWithBlocks()) {
            return;
        }
        for (BlockPos pos : new ArrayList<>(toBlow)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            if (state.is(Blocks.TNT)) {
                PrimedTnt tnt = new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, getIndirectSourceEntity());
                int fuse = tnt.getFuse();
                tnt.setFuse(level.getRandom().nextInt(fuse / 4) + fuse / 8);
                level.addFreshEntity(tnt);
            }
        }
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
