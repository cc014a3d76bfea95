// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.BlockParticleOption: a plain replacement written from this mod's callers.
package net.minecraft.core.particles;

import java.util.Objects;

import net.minecraft.world.level.block.state.BlockState;

/** Particle options naming a block state (block crumbs, falling dust). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }

    public BlockState getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockParticleOption other && type == other.type && Objects.equals(state, other.state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, state);
    }

    @Override
    public String toString() {
        return "BlockParticleOption[" + state + "]";
    }
}
