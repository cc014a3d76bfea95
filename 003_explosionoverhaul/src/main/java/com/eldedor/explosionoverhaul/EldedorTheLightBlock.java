package com.eldedor.explosionoverhaul;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Eldedor the Light block. Its look is the GeckoLib model drawn by the renderer of its
 * block entity ({@link EldedorTheLightBlockEntity}, type {@link ModBlockEntities#ELDEDOR_THE_LIGHT}).
 */
public class EldedorTheLightBlock extends Block implements EntityBlock {

    public EldedorTheLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Stone-like hardness; not a full cube, so it hides no neighbouring faces. */
    public static BlockBehaviour.Properties defaultProperties() {
        return BlockBehaviour.Properties.of()
                .strength(1.5f)
                .noOcclusion();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EldedorTheLightBlockEntity(pos, state);
    }
}
