// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block: a plain replacement written from this mod's callers.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A kind of block. Blocks are identity objects; their id is given by the block registry
 * ({@code BuiltInRegistries.BLOCK}). Each block makes all its states when it is built.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    /** Every block state made so far, in order; a state's index is its numeric id. */
    public static final List<BlockState> BLOCK_STATE_REGISTRY = new CopyOnWriteArrayList<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        List<Property<?>> declared = builder.getProperties();
        Map<Map<Property<?>, Comparable<?>>, BlockState> table = new LinkedHashMap<>();
        collectStates(declared, 0, new LinkedHashMap<>(), table);
        this.stateDefinition = new StateDefinition<>(this, declared, table);
        BLOCK_STATE_REGISTRY.addAll(table.values());
        registerDefaultState(stateDefinition.any());
    }

    private void collectStates(List<Property<?>> declared, int index, Map<Property<?>, Comparable<?>> values,
                               Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
        if (index == declared.size()) {
            Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
            table.put(key, new BlockState(this, key));
            return;
        }
        Property<?> property = declared.get(index);
        for (Comparable<?> value : new ArrayList<Comparable<?>>(property.getPossibleValues())) {
            values.put(property, value);
            collectStates(declared, index + 1, values, table);
        }
        values.remove(property);
    }

    /** Declares this block's properties; blocks with properties override it. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    /** The holder of this block in the block registry (its tags are asked through it). */
    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
